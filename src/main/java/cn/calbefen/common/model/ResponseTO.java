package cn.calbefen.common.model;

/**
 * The calbefen server's answer: success, the business result, or the error.
 */
public class ResponseTO<T> {
	private boolean success;
	private T businessResult;
	private ErrorCode errorCode;

	public boolean isSuccess() {
		return success;
	}

	public T getBusinessResult() {
		return businessResult;
	}

	public ErrorCode getErrorCode() {
		return errorCode;
	}

	public static class ErrorCode {
		private String msg;

		public String getMsg() {
			return msg;
		}
	}
}
