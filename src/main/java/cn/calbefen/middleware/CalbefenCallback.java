/*
 * Delivers a result with a flag telling success or failure.
 */
package cn.calbefen.middleware;

public interface CalbefenCallback<T> {
	void callback(T result, boolean success);
}
