/*
 * Carries a failed server call's path and error text to JoyCallbackHandler.onFailure.
 */
package cn.calbefen.common;

public class JoyCallbackException extends Exception {
	public JoyCallbackException(String message) {
		super(message);
	}
}
