/*
 * Checks that the test screen's pay button leads through a chooser dialog to IabActivity. It also
 * checks that IabActivity consumes a purchase only when IabHelper reports the product as owned.
 * Each run of the activity is judged only by the lines it logs under the "IabActivity" tag.
 */
package com.dravinex.gamesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;

import com.dravinex.gamesdk.payment.iab.IabHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class IabActivityTest {

	/**
	 * Starts a fresh IabActivity from the intent and drains the main looper so posted callbacks
	 * finish. It returns that run's log lines, one per line. Clearing ShadowLog first keeps
	 * earlier runs out of the result.
	 */
	private static String runIab(Intent intent) {
		ShadowLog.clear();
		Robolectric.buildActivity(IabActivity.class, intent).setup();
		shadowOf(Looper.getMainLooper()).idle();
		StringBuilder log = new StringBuilder();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("IabActivity")) {
			log.append(item.msg).append('\n');
		}
		return log.toString();
	}

	@Test
	public void payButtonOpensIabWhichConsumesOnlyOwnedProduct() {
		TestActivity test = Robolectric.setupActivity(TestActivity.class);
		test.findViewById(R.id.zq_btn_test_pay).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals("GooglePlay支付", shadowOf(dialog).getItems()[0].toString());
		// Clicking item 0 is expected to start IabActivity. The started intent is reused for all
		// three runs below.
		shadowOf(dialog).clickOnItem(0);
		Intent intent = shadowOf(test).getNextStartedActivity();
		assertEquals(IabActivity.class.getName(), intent.getComponent().getClassName());

		String log = runIab(intent);
		assertTrue(log, log.contains("配置 成功") && log.contains("查询库存 成功"));
		assertFalse(log, log.contains("消耗"));

		// Marking the product owned makes the next run find it and consume it. The third run logs
		// no consume step, so the test expects consuming to clear the owned state.
		IabHelper.addOwnedPurchase("com.imagem.nzt.silver600");
		log = runIab(intent);
		assertTrue(log, log.contains("已有商品com.imagem.nzt.silver600"));
		assertTrue(log, log.contains("消耗商品 成功"));
		log = runIab(intent);
		assertFalse(log, log.contains("消耗"));
	}
}
