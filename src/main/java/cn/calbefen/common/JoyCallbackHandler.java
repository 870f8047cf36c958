package cn.calbefen.common;

/**
 * The answer of a call to the calbefen server, on the main thread.
 */
public abstract class JoyCallbackHandler {
	public abstract void onSuccess(String rspContent, int statusCode);

	public abstract void onFailure(JoyCallbackException exp);
}
