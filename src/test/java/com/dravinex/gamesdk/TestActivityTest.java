/*
 * Checks that simply starting TestActivity sets up the SDK: the launcher activity, the project id,
 * the login URL and the map from status code to message.
 */
package com.dravinex.gamesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.Button;

import com.dravinex.gamesdk.api.ServerConstants;
import com.dravinex.gamesdk.api.ZQApiClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TestActivityTest {

	@Test
	public void startInitialisesTheSdk() {
		TestActivity activity = Robolectric.setupActivity(TestActivity.class);
		assertEquals("Login", ((Button) activity.findViewById(R.id.zq_btn_test_login)).getText().toString());

		ZQGameSDK sdk = ZQGameSDK.getInstance();
		assertEquals(activity, sdk.getLuncherActivity());
		assertEquals("test001", ZQApiClient.getInstance().getProjectId());
		assertTrue(ServerConstants.URL_LOGIN.startsWith("https://pass-mid.example/"));
		// message_map holds string resource ids, so the id is resolved through the activity before
		// the text is compared.
		assertEquals("Wrong password", activity.getString(
				ServerConstants.message_map.get(ServerConstants.StateCode.R_PWD_ERROR)));
	}
}
