/*
 * Drives XgPush's static entry points the way the game scripts call them, and reads the results
 * back through the getters of XGPushConfig and XGPushManager. setContext must come first: the
 * second test clears it to null and expects InitXgPush and SetTag to change nothing. The first
 * test is a single sequence whose steps depend on each other, so the key stored by the first
 * InitXgPush is the one that survives the later zero-id call.
 */
package com.dravinex.dnl.xgpush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.tencent.android.tpush.XGPushConfig;
import com.tencent.android.tpush.XGPushManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

/** XgPush as Unity's scripts call it, seen through the push service stand-in. */
@RunWith(RobolectricTestRunner.class)
public class XgPushTest {
	/**
	 * The Robolectric application is the context whose stored push config both tests read back.
	 */
	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void registerUnbindUnregisterAndTags() {
		XgPush.setContext(context);
		XgPush.InitXgPush(2100L, "KEY21", "player1");
		assertEquals(2100L, XGPushConfig.getAccessId(context));
		assertEquals("KEY21", XGPushConfig.getAccessKey(context));
		assertTrue(XGPushManager.isRegistered());
		assertEquals("player1", XGPushManager.getAccount());

		XgPush.UnRegisterPusgWithAccount();
		// After the account is unbound, the account is expected to read "*", not null.
		// Registration is checked as gone only after UnRegisterPush.
		assertEquals("*", XGPushManager.getAccount());
		XgPush.UnRegisterPush();
		assertFalse(XGPushManager.isRegistered());

		// no account: the device registers; a zero id keeps the stored config
		XgPush.InitXgPush(0, "OTHER", "");
		assertTrue(XGPushManager.isRegistered());
		assertNull(XGPushManager.getAccount());
		assertEquals("KEY21", XGPushConfig.getAccessKey(context));

		XgPush.SetTag("vip");
		XgPush.SetTag("sea");
		XgPush.DeleteTag("vip");
		// Tags behave as a set here: two adds and one delete leave exactly "sea".
		assertEquals(Collections.singleton("sea"), XGPushManager.getTags());
		XgPush.DeleteTag("sea");
	}

	@Test
	public void everyCallSkippedBeforeSetContext() {
		XgPush.setContext(null);
		XgPush.InitXgPush(999L, "SKIPPED", "nobody");
		XgPush.SetTag("skipped");
		// These are negative checks only. They pass whatever an earlier test stored, as long as
		// none of the skipped values reached the config, the account or the tags.
		assertNotEquals(999L, XGPushConfig.getAccessId(context));
		assertNotEquals("nobody", XGPushManager.getAccount());
		assertFalse(XGPushManager.getTags().contains("skipped"));
	}
}
