/*
 * User id and message for the login callback; the id is null on failure.
 */
package cn.calbefen.middleware.model;

public class LoginResult {
	private Long userId;
	private String msg;

	public LoginResult(Long userId, String msg) {
		this.userId = userId;
		this.msg = msg;
	}

	public Long getUserId() {
		return userId;
	}

	public String getMsg() {
		return msg;
	}
}
