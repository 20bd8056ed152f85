/*
 * Drives SMSManager under Robolectric. The message lands in the shadow SmsManager, and the test
 * plays the telephony service by broadcasting the saved sent and delivery intents with a result
 * code. Each report must become a javascript:<callback>(true|false) load in the WebView of the
 * CodaSDK passed to getInstance. A send the service refuses must answer false. After getInstance
 * receives a CodaSDK for a new activity, reports must reach that activity's WebView.
 */
package com.zensara.sdk.message;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.PendingIntent;
import android.os.Looper;
import android.telephony.SmsManager;
import android.webkit.WebView;

import com.zensara.sdk.CodaSDK;
import com.zensara.sdk.util.CustomRelativeLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSmsManager;

/** SMSManager sends the payment SMS and answers the page in CustomRelativeLayout's WebView. */
@RunWith(RobolectricTestRunner.class)
public class SMSManagerTest {
	// plays the telephony service: the sent and delivery reports come back with a result code
	private static void report(Activity host, PendingIntent sent, int resultCode) {
		// The result code is passed as the ordered broadcast's initial code, so receivers read it
		// through getResultCode. Idling the main looper runs them, and any loadUrl they post,
		// before the caller asserts.
		host.sendOrderedBroadcast(shadowOf(sent).getSavedIntent(), null, null, null, resultCode, null, null);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void sendSmsAndAnswerPage() {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		CustomRelativeLayout layout = new CustomRelativeLayout(host);
		host.setContentView(layout);
		WebView web = layout.getTheWebView();
		SMSManager sms = SMSManager.getInstance(new CodaSDK(host, host, web));

		sms.sendSMS("5550100", "PAY 10", "onSms");
		ShadowSmsManager.TextSmsParams sent = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
		assertEquals("5550100", sent.getDestinationAddress());
		assertEquals("PAY 10", sent.getText());

		// RESULT_OK from the sent report must give true, and RESULT_ERROR_NO_SERVICE from the same
		// intent must give false.
		report(host, sent.getSentIntent(), Activity.RESULT_OK);
		assertEquals("javascript:onSms(true)", shadowOf(web).getLastLoadedUrl());
		report(host, sent.getSentIntent(), SmsManager.RESULT_ERROR_NO_SERVICE);
		assertEquals("javascript:onSms(false)", shadowOf(web).getLastLoadedUrl());
		// A successful delivery report must also answer true.
		report(host, sent.getDeliveryIntent(), Activity.RESULT_OK);
		assertEquals("javascript:onSms(true)", shadowOf(web).getLastLoadedUrl());

		// a message the SMS service refuses answers false at once
		sms.sendSMS("", "PAY 10", "onRefused");
		// Idling first lets the false answer run if it is posted to the main looper rather than
		// loaded at once.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("javascript:onRefused(false)", shadowOf(web).getLastLoadedUrl());

		// the page's activity is recreated: the reports reach the new page
		Activity host2 = Robolectric.buildActivity(Activity.class).setup().get();
		CustomRelativeLayout layout2 = new CustomRelativeLayout(host2);
		host2.setContentView(layout2);
		WebView web2 = layout2.getTheWebView();
		// The second getInstance call carries the new CodaSDK, and the result check shows that
		// reports now reach web2 and not the first page.
		SMSManager.getInstance(new CodaSDK(host2, host2, web2)).sendSMS("5550100", "PAY 20", "onSms2");
		sent = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
		report(host2, sent.getSentIntent(), Activity.RESULT_OK);
		assertEquals("javascript:onSms2(true)", shadowOf(web2).getLastLoadedUrl());
	}
}
