// Stand-in for the Facebook SDK's FacebookCallback: the listener ZQLoginActivity registers for
// sign-in results.
package com.facebook;

public interface FacebookCallback<RESULT> {
	void onSuccess(RESULT result);

	void onCancel();

	void onError(FacebookException error);
}
