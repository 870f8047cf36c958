/* Stand-in for the Facebook SDK's error (the SDK is served only as Android libraries that need the Facebook app). */
package com.facebook;

public class FacebookException extends RuntimeException {
	public FacebookException(String message) {
		super(message);
	}
}
