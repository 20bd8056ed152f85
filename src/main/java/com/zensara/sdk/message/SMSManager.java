/*
 * Sends a text message through the platform SmsManager and reports the outcome to a JavaScript
 * function in the SDK's web view. getInstance keeps one shared manager and replaces it,
 * unregistering the old one's receivers, when a different CodaSDK object is passed. sendSMS hands
 * the message to the system with sent and delivered pending intents, then registers fresh
 * broadcast receivers bound to the caller's callback name. Each receiver turns the broadcast
 * result code into true or false, and callbackM runs the JavaScript call on the UI thread, so one
 * send can invoke the callback twice.
 */
package com.zensara.sdk.message;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.telephony.SmsManager;
import android.util.Log;

import com.zensara.sdk.CodaSDK;
import com.zensara.sdk.util.Global;

public class SMSManager {
	private Context mContext;
	private static SMSManager smsManager;
	private CodaSDK sdk;

	public static SMSManager getInstance(CodaSDK sdk){
		// The SDK check is by reference, so passing any other CodaSDK instance builds a new
		// manager on that SDK's host context.
		if(SMSManager.smsManager == null || SMSManager.smsManager.sdk != sdk){
			// a new SDK object (e.g. a recreated activity) gets a manager on its own context
			if(SMSManager.smsManager != null)
				SMSManager.smsManager.removeAllReceivers();
			SMSManager.smsManager = new SMSManager(sdk);
		}
		return SMSManager.smsManager;
	}
	public void setCodaSDK(CodaSDK sdk){
		this.sdk = sdk;
	}
	private SMSManager(CodaSDK sdk){
		this.sdk = sdk;
		// callbackM casts this context to Activity for runOnUiThread, so the host context must be
		// an Activity.
		this.mContext = sdk.getHostContext();
	}

	public void sendSMS( String phoneNumber, String message, final String callback) {
		try{
		// These intents broadcast the Global.SENT and Global.DELIVERED actions that the two
		// receivers below filter on.
		PendingIntent sentPI = PendingIntent.getBroadcast(mContext, 0, new Intent(Global.SENT), 0);
		PendingIntent deliveredPI = PendingIntent.getBroadcast(mContext, 0, new Intent(Global.DELIVERED), 0);
		SmsManager smsManager = SmsManager.getDefault();

		smsManager.sendTextMessage(phoneNumber, null, message, sentPI, deliveredPI);

		// Receivers from an earlier send are removed before new ones are registered, so only the
		// latest callback name gets answered.
		removeAllReceivers();

        registerAllReceivers(callback);

		}catch(Exception ex){
			ex.printStackTrace();
			// A failure while building the intents or sending reports false at once.
			callbackM(callback, false);
		}
	}

	/**
	 * The currently registered receivers, kept so they can be unregistered; null means none is
	 * registered.
	 */
	public BroadcastReceiver mSendBroadcastReceiver, mDeliveryBroadcastReceiver, mGetBroadcastReceiver = null;

	private void sendBroadcastReceiver(final String callback){
		mSendBroadcastReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				Log.i(Global.SMSManager, "sendBroadcastReceiver: "+ getResultCode());
				// RESULT_OK gives true, while every error code, including ones not listed, gives
				// false.
				switch (getResultCode()){
					case Activity.RESULT_OK:
						Log.i(Global.SMSManager, "Send SMS");
						callbackM(callback, true);
						break;
					case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
						Log.i(Global.SMSManager, "Generic failure");
						callbackM(callback, false);
						break;
					case SmsManager.RESULT_ERROR_NO_SERVICE:
						Log.i(Global.SMSManager, "No service");
						callbackM(callback, false);
						break;
					case SmsManager.RESULT_ERROR_NULL_PDU:
						Log.i(Global.SMSManager, "Null PDU");
						callbackM(callback, false);
						break;
					case SmsManager.RESULT_ERROR_RADIO_OFF:
						Log.i(Global.SMSManager, "Radio off");
						callbackM(callback, false);
						break;
					default:
						callbackM(callback, false);
						break;
				}
			}
		};
		mContext.registerReceiver(mSendBroadcastReceiver, new IntentFilter(Global.SENT));
	}

	private void callbackM(final String callback, final boolean success){
		Log.i(Global.SMSManager, "callback : " + callback);
		// A null or blank callback name skips the web call; only the log line above runs.
		if(callback  == null || callback.trim().length() == 0)
			return;
		((Activity)mContext).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Nothing is loaded into a web view whose activity is closing.
				if(sdk.getWebActivity().isFinishing())
					return;
				if (sdk.getWebview() != null) {
					try {
						Log.i(Global.SMSManager, "javascript:"+callback+"("+success+")");
						// With callback "onSms" and success true this loads
						// "javascript:onSms(true)".
						sdk.getWebview().loadUrl("javascript:" + callback + "(" + success + ")");
					} catch (Exception ex) {
						ex.printStackTrace();
					} catch (Throwable ext) {
						ext.printStackTrace();
					}
				}
			}
		});

	}

	private void deliveryBroadcastReceiver(final String callback){
		mDeliveryBroadcastReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				Log.i(Global.SMSManager, "deliveryBroadcastReceiver: "+ getResultCode());
				// Result codes other than OK and CANCELED produce no callback.
				switch (getResultCode()){
					case Activity.RESULT_OK:
						callbackM(callback, true);
						break;
					case Activity.RESULT_CANCELED:
						callbackM(callback, false);
						break;
				}
			}
		};

		mContext.registerReceiver(mDeliveryBroadcastReceiver, new IntentFilter(Global.DELIVERED));
	}


	public void removeSendReceiver(){
        try {
            if (mSendBroadcastReceiver != null) {
                mContext.unregisterReceiver(mSendBroadcastReceiver);
                // Clearing the field lets removeAllReceivers skip it later; if unregistering
                // throws IllegalArgumentException, the field stays set.
                mSendBroadcastReceiver = null;
            }
        }catch (IllegalArgumentException ex){
            ex.printStackTrace();
            Log.e(Global.SMSManager, "Failed to unregister mSendBroadcastReceiver "+ ex.toString());
        }
	}

	public void removeDeliverReceiver(){
        try {
            if (mDeliveryBroadcastReceiver != null) {
                mContext.unregisterReceiver(mDeliveryBroadcastReceiver);
                mDeliveryBroadcastReceiver = null;
            }
        } catch (IllegalArgumentException ex){
            ex.printStackTrace();
            Log.e(Global.SMSManager, "Failed to unregister mDeliveryBroadcastReceiver "+ ex.toString());
        }
	}
	public void registerAllReceivers(final String callback){
        // Each call creates new receivers and overwrites both fields, so any receivers still
        // registered must be removed first or they lose their only reference.
        sendBroadcastReceiver(callback);

        deliveryBroadcastReceiver(callback);
	}

	public void removeAllReceivers(){
        Log.i(Global.SMSManager, "removeAllReceivers");
        if(mSendBroadcastReceiver != null)
            removeSendReceiver();

        if(mDeliveryBroadcastReceiver != null)
            removeDeliverReceiver();
	}
}
