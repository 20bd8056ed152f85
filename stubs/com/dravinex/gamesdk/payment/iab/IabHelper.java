// Stand-in for the Google Play billing helper IabHelper: the calls IabActivity makes. Setup
// succeeds; nothing is owned unless a test has called addOwnedPurchase(sku); consuming an owned
// product removes it. Listeners are called on the main thread.
package com.dravinex.gamesdk.payment.iab;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;

public class IabHelper {
	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8;

	private static final Set<String> OWNED = new LinkedHashSet<String>();

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inv);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private boolean debugLog;
	private String debugTag = "IabHelper";
	private boolean disposed;

	/**
	 * The context and key are ignored here, unlike the real helper.
	 */
	public IabHelper(Context ctx, String base64PublicKey) {
	}

	/**
	 * Test hook (not in the real helper): makes the product with this SKU owned, i.e. bought and
	 * not yet consumed, for every helper until it is consumed.
	 */
	public static void addOwnedPurchase(String sku) {
		synchronized (OWNED) {
			OWNED.add(sku);
		}
	}

	public void enableDebugLogging(boolean enable, String tag) {
		debugLog = enable;
		debugTag = tag;
	}

	public void startSetup(final OnIabSetupFinishedListener listener) {
		checkNotDisposed();
		logDebug("Setup");
		final IabResult result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful.");
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				listener.onIabSetupFinished(result);
			}
		});
	}

	/**
	 * Unlike the real helper, which throws IllegalStateException until setup has finished, this
	 * and consumeAsync work without startSetup.
	 */
	public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
		checkNotDisposed();
		final Inventory inventory;
		synchronized (OWNED) {
			inventory = new Inventory(new ArrayList<String>(OWNED));
		}
		logDebug("Inventory queried");
		final IabResult result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				listener.onQueryInventoryFinished(result, inventory);
			}
		});
	}

	public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
		checkNotDisposed();
		boolean removed;
		synchronized (OWNED) {
			removed = OWNED.remove(purchase.getSku());
		}
		logDebug("Consume " + purchase.getSku() + (removed ? " done" : " not owned"));
		final IabResult result = removed
				? new IabResult(BILLING_RESPONSE_RESULT_OK, "Successful consume of sku " + purchase.getSku())
				: new IabResult(BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED,
						"Error consuming sku " + purchase.getSku() + ": item not owned");
		if (listener == null) {
			return;
		}
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				listener.onConsumeFinished(purchase, result);
			}
		});
	}

	/** No purchase flow is ever started here, so no activity result is a billing reply. */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}

	public void dispose() {
		disposed = true;
		logDebug("Disposed");
	}

	private void checkNotDisposed() {
		if (disposed) {
			throw new IllegalStateException("IabHelper was disposed of, so it cannot be used.");
		}
	}

	private void logDebug(String msg) {
		if (debugLog) {
			Log.d(debugTag, msg);
		}
	}
}
