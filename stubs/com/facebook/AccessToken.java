// Stand-in for the Facebook SDK's AccessToken: the token a successful sign-in hands over; it
// carries the signed-in user's id.
package com.facebook;

public final class AccessToken {
	private final String userId;

	/**
	 * Holds only the user id, unlike the SDK's token, which also carries the token string.
	 */
	public AccessToken(String userId) {
		this.userId = userId;
	}

	public String getUserId() {
		return userId;
	}

	@Override
	public String toString() {
		return "AccessToken{userId=" + userId + "}";
	}
}
