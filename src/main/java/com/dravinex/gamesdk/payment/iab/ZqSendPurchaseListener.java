package com.dravinex.gamesdk.payment.iab;

/**
 * Told the server's answer once a purchase has been sent to it.
 */
public interface ZqSendPurchaseListener {
	/**
	 * result holds the server's answer as received.
	 */
	void onSentPurchaseFinished(String result);
}
