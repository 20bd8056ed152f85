// Stand-in for the Facebook SDK's FacebookRequestError: what GraphResponse.getError() returns when
// a graph request fails (ZQLoginActivity only checks it against null).
package com.facebook;

public final class FacebookRequestError {
	private final String errorMessage;

	FacebookRequestError(String errorMessage) {
		this.errorMessage = errorMessage;
	}

	@Override
	public String toString() {
		return "FacebookRequestError{" + errorMessage + "}";
	}
}
