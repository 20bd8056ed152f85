/*
 * Result callback from SDK calls to the game, with T as extra data.
 */
package com.dravinex.gamesdk.callback;

/**
 * SDK回调：resultCode 为 0 表示成功
 */
public interface IResponse<T> {
	void onResponse(int resultCode, String resultDesc, T extraData);
}
