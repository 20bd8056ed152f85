/*
 * Checks the payment screens: ZQPayActivity's channel list and the web pay pages
 * ZQOnecardPayActivity and ZQMolPayActivity. Each is started directly with one string or
 * string-list extra and made visible, then the main looper is drained. ShadowPostWebView is
 * installed for the whole class so tests can see what was posted to a WebView. Both web pages must
 * cancel a page with a certificate error when the dialog's OK button is pressed.
 */
package com.dravinex.gamesdk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dravinex.gamesdk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ZQPayActivityTest.ShadowPostWebView.class)
public class ZQPayActivityTest {

	/** ShadowWebView keeps no record of postUrl; this one does. */
	@Implements(WebView.class)
	public static class ShadowPostWebView extends ShadowWebView {
		/**
		 * These stay null until postUrl is called, which lets a test tell a posted page from a
		 * loaded one.
		 */
		String postUrl;
		String postData;

		@Implementation
		protected void postUrl(String url, byte[] data) {
			postUrl = url;
			// Decoded with the platform default charset. The tests only post ASCII form data.
			postData = new String(data);
		}
	}

	private static <T extends Activity> T start(Class<T> cls, String key, Object value) {
		Intent intent = new Intent();
		if (value instanceof String) {
			intent.putExtra(key, (String) value);
		} else {
			// Any value that is not a String is cast to an ArrayList of strings, so a value of
			// another type throws ClassCastException.
			intent.putStringArrayListExtra(key, (ArrayList<String>) value);
		}
		// visible() attaches the window, so the ListView lays out its rows and getChildCount
		// counts them.
		T activity = Robolectric.buildActivity(cls, intent).setup().visible().get();
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	/** A page with an invalid certificate is cancelled when the user taps the dialog's OK button. */
	private static void assertSslErrorCancelsPage(WebView webView) {
		final String[] answer = new String[1];
		SslErrorHandler handler = new SslErrorHandler() {
			@Override
			public void proceed() {
				answer[0] = "proceed";
			}

			@Override
			public void cancel() {
				answer[0] = "cancel";
			}
		};
		// The SslError passed is null. Only the handler's answer after the dialog is checked.
		shadowOf(webView).getWebViewClient().onReceivedSslError(webView, handler, null);
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("cancel", answer[0]);
	}

	@Test
	public void listsEachChannelWithNameAndLogo() {
		ZQPayActivity activity = start(ZQPayActivity.class, "pay_channel",
				new ArrayList<String>(Arrays.asList("GooglePlay", "Mol", "MolCard", "Coda")));
		ListView list = (ListView) activity.findViewById(R.id.zq_pay_listview);
		int[] logos = {R.drawable.zq_pay_google, R.drawable.zq_pay_mol, R.drawable.zq_pay_mol_card,
				R.drawable.zq_pay_coda};
		// Rows follow the extra's order, so logos[i] must belong to the channel at position i.
		assertEquals(4, list.getChildCount());
		for (int i = 0; i < 4; i++) {
			TextView name = (TextView) list.getChildAt(i).findViewById(R.id.zq_pay_name);
			ImageView logo = (ImageView) list.getChildAt(i).findViewById(R.id.zq_pay_logo);
			assertEquals(list.getAdapter().getItem(i), name.getText().toString());
			assertEquals(logos[i], shadowOf(logo.getDrawable()).getCreatedFromResId());
		}
	}

	@Test
	public void onecardLoadsPayUrlWithDataAndCancelCloses() {
		ZQOnecardPayActivity activity = start(ZQOnecardPayActivity.class, "click_url", "abc123");
		WebView webView = (WebView) activity.findViewById(R.id.webview);
		// The click_url extra becomes the data query value of a fixed pay page address.
		assertEquals("https://pay-middle.example/onecard/Pay.aspx?data=abc123",
				shadowOf(webView).getLastLoadedUrl());
		assertSslErrorCancelsPage(webView);

		activity.findViewById(R.id.zq_onecard_cancel).performClick();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void molLoadsUrlOrPostsDataAndClosesOnResultOrCancel() {
		ZQMolPayActivity activity = start(ZQMolPayActivity.class, "click_url", "http://pay-east.example/mol?id=7");
		WebView webView = (WebView) activity.findViewById(R.id.webview);
		assertEquals("http://pay-east.example/mol?id=7", shadowOf(webView).getLastLoadedUrl());
		assertSslErrorCancelsPage(webView);
		// A plain URL is loaded, not posted.
		assertNull(((ShadowPostWebView) Shadow.extract(webView)).postUrl);
		activity.findViewById(R.id.zq_mol_cancel).performClick();
		assertTrue(activity.isFinishing());

		// A click_url that is form data is posted to a fixed payment page, and nothing is loaded.
		activity = start(ZQMolPayActivity.class, "click_url", "amount=10&ref=A1");
		webView = (WebView) activity.findViewById(R.id.webview);
		ShadowPostWebView shadow = Shadow.extract(webView);
		assertEquals("https://onecard.n2vsb.com/mobile/intergratedPayment.html", shadow.postUrl);
		assertEquals("amount=10&ref=A1", shadow.postData);
		assertNull(shadow.getLastLoadedUrl());

		// Navigating within the payment site keeps the activity open. Reaching the result.html
		// page on the pay server closes it.
		shadow.getWebViewClient().shouldOverrideUrlLoading(webView, "https://onecard.n2vsb.com/next.html");
		assertFalse(activity.isFinishing());
		shadow.getWebViewClient().shouldOverrideUrlLoading(webView,
				"http://pay-east.example/MOLPay/MOL_Pay/result.html?status=1");
		assertTrue(activity.isFinishing());
	}
}
