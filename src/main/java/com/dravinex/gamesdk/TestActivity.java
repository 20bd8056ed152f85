/*
 * Demo screen that drives ZQGameSDK. onCreate fills a ZQGameSetting with an app id, app key and
 * float-view flag, then initialises the SDK singleton with this activity. The public methods that
 * take a View call login, the float-view toggles, payment and logout. Payment shows a one-item
 * chooser that opens IabActivity. Every SDK response callback here is empty, so result codes are
 * ignored.
 */
package com.dravinex.gamesdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.dravinex.gamesdk.callback.IResponse;

public class TestActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.zq_activity_test);

		ZQGameSetting gameSetting = new ZQGameSetting();
		gameSetting.setAppId("test001");
		gameSetting.setAppKey("1");
		gameSetting.setShowFloatView(true);

		// init receives this activity and the settings. Its response is discarded, so a failed
		// init is not reported on this screen.
		ZQGameSDK.getInstance().init(this, gameSetting,
				new IResponse<Void>() {
					@Override
					public void onResponse(int resultCode, String resultDesc,
							Void extraData) {
					}
				});
	}

	public void showLogin(View v) {
		ZQGameSDK.getInstance().login(new IResponse<Void>() {
			@Override
			public void onResponse(int resultCode, String resultDesc,
					Void extraData) {
			}
		});
	}

	public void pay(View v) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setItems(new String[]{"GooglePlay支付"}, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int which) {
				// Index 0 is the only entry, "GooglePlay支付", so picking it starts IabActivity.
				if(which == 0)
					startActivity(new Intent(TestActivity.this, IabActivity.class));
			}
		});
		builder.show();
	}

	public void showFloatView(View v)
	{
		ZQGameSDK.getInstance().showFloatView();
	}

	public void hideFloatView(View v)
	{
		ZQGameSDK.getInstance().hideFloatView();
	}
	
	public void logout(View v) {
		ZQGameSDK.getInstance().logout(new IResponse<Void>() {
			@Override
			public void onResponse(int resultCode, String resultDesc,
					Void extraData) {
				// Login is started from inside the logout response, so the login flow reopens only
				// after logout reports back, whatever its result code.
				ZQGameSDK.getInstance().login(new IResponse<Void>() {
					@Override
					public void onResponse(int resultCode, String resultDesc,
										   Void extraData) {
					}
				});
			}
		});
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
}
