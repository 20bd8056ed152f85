/*
 * Shows a contact card built from the ZqGirlData held by the FloatViewManager singleton, which
 * also receives this activity instance and keeps a "new data" flag. The card's title picks the
 * layout. The player title shows distance, user image and name, and copies the data's code to the
 * clipboard; any other title hides distance and shows the game image. Tapping the open image may
 * fetch the code image once per new data and shows a toast. Two seconds later it launches another
 * app's launcher activity and finishes this one.
 */
package com.dravinex.gamesdk.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravinex.gamesdk.ZQGameSDK;
import com.dravinex.gamesdk.bean.ZqGirlData;
import com.dravinex.gamesdk.utils.HttpUtil;
import com.dravinex.gamesdk.utils.ResourceUtil;
import com.dravinex.gamesdk.view.FloatViewManager;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.UnsupportedEncodingException;
import java.util.List;

public class ZqGirlInforActivity extends ZQDialogActivity {

	private TextView title;
	private TextView distance;
	private ImageView pic;
	private TextView name;
	private ImageView openWeinxin;
	private Handler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FloatViewManager.getInstance(getApplicationContext()).setGirlInforActivity(ZqGirlInforActivity.this);
		setContentView(ResourceUtil.getLayout(ZqGirlInforActivity.this, "zq_girl_infor"));
		// Set after setContentView so that the window wraps the layout's content in both
		// directions.
		getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		initView();
		setInfor();
	}

	private void setInfor() {
		ZqGirlData data = FloatViewManager.getInstance(getApplicationContext()).getZqGirlData();
		// With no data in the manager, every view keeps its layout content and the open image does
		// nothing.
		if (data != null) {
			setTitle(data.getStitle());
			// The title is trimmed before the comparison here, so " Title " with spaces still
			// selects the player layout.
			if (data.getStitle().trim().equals(getResources().getString(ResourceUtil.getString(getApplicationContext(), "zq_girl_player_title")))) {
				distance.setVisibility(View.VISIBLE);			
				name.setTextColor(getResources().getColor(ResourceUtil.getColorResource(getApplicationContext(), "zq_girl_player_name")));
				setDistance(data.getDistance());
				setPic(data.getUimg());
				setName(data.getSname());
				// ClipboardManager in android.content and ClipData exist only from API 11, so
				// older devices skip the copy.
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
					setClipBord(data.getWxcode());
				}
			}else{
				distance.setVisibility(View.INVISIBLE);
				name.setTextColor(getResources().getColor(ResourceUtil.getColorResource(getApplicationContext(), "zq_girl_group_name")));
				setPic(data.getGameimg());
				setName(data.getSname());			
			}
		}
	}

	private void initView() {
		// Created once on the main looper; zqGirlOpen and groupOpen post their delayed launch to
		// it.
		if (handler == null) {
			handler = new Handler(Looper.getMainLooper());
		}
		title = (TextView) findViewById(ResourceUtil.getId(this, "zq_girl_infor_title"));
		distance = (TextView) findViewById(ResourceUtil.getId(this, "zq_girl_infor_distance"));
		pic = (ImageView) findViewById(ResourceUtil.getId(this, "zq_girl_infor_pic"));
		name = (TextView) findViewById(ResourceUtil.getId(this, "zq_girl_infor_name"));
		openWeinxin = (ImageView) findViewById(ResourceUtil.getId(this, "zq_girl_infor_open_weixin"));
		openWeinxin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ZqGirlData data = FloatViewManager.getInstance(getApplicationContext()).getZqGirlData();
				if(data != null){
					// Here the title is compared without trimming. A title matching neither
					// resource string makes the tap do nothing.
					if(data.getStitle().equals(getResources().getString(ResourceUtil.getString(getApplicationContext(), "zq_girl_player_title")))){
					    zqGirlOpen(data);
					}else if (data.getStitle().equals(getResources().getString(ResourceUtil.getString(getApplicationContext(), "zq_girl_group_title")))){
						groupOpen(data);
					}
				}
			}
		});
	}
	private void zqGirlOpen(ZqGirlData data){
		String weixinImg = data.getCodeimg();
		// The flag lives in the manager, so once the first tap clears it, later taps in either
		// branch skip the download until the flag is true again.
		boolean hasNewZqGirl = FloatViewManager.getInstance(getApplicationContext()).hasNewZqGirl();
		// A null or empty code-image address makes the tap do nothing at all.
		if (weixinImg != null && weixinImg.length() > 0) {
			try {
				if(hasNewZqGirl){
					// If this call throws UnsupportedEncodingException, the rest of the try block
					// is skipped: the flag stays set, and no toast or launch follows.
					HttpUtil.getInstance().getImageFromServer(ZqGirlInforActivity.this, weixinImg);
					FloatViewManager.getInstance(getApplicationContext()).setHasNewZqGirl(false);
				} 
					ZQGameSDK.getInstance().zqGameSDKToast(getResources().getString(ResourceUtil.getString(ZqGirlInforActivity.this, "toast_add_weinxin_pic")));
					// After 2000 ms the other app is opened and this activity finished; until then
					// the card stays on screen.
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							openWeixin();			    	
							ZqGirlInforActivity.this.finish();
						}
					}, 2000);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}			
		}
	}
	/**
	 * Runs the same steps as zqGirlOpen when the title matches the group title resource.
	 */
	private void groupOpen(ZqGirlData data){
		String weixinImg = data.getCodeimg();
		boolean hasNewZqGirl = FloatViewManager.getInstance(getApplicationContext()).hasNewZqGirl();
		if (weixinImg != null && weixinImg.length() > 0) {
			try {
				if(hasNewZqGirl){
					HttpUtil.getInstance().getImageFromServer(ZqGirlInforActivity.this, weixinImg);
					FloatViewManager.getInstance(getApplicationContext()).setHasNewZqGirl(false);
				}  
					ZQGameSDK.getInstance().zqGameSDKToast(getResources().getString(ResourceUtil.getString(ZqGirlInforActivity.this, "toast_add_weinxin_pic")));
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							openWeixin();
							ZqGirlInforActivity.this.finish();
						}
					}, 2000);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
	}

	private void setTitle(String str) {
		title.setText(str);
	}

	private void setDistance(String str) {
		distance.setText(str);
	}

	private void setPic(String url) {
		// Universal Image Loader fetches and sets the image asynchronously, so the view can stay
		// blank until the load completes.
		ImageLoader.getInstance().displayImage(url, pic);
	}

	private void setName(String str) {
		name.setText(str);
	}

	private void openWeixin() {
		PackageManager packageManager = getPackageManager();
		// getInstalledApplications(0) lists the applications visible to this app. The loop keeps
		// scanning after a match, which leaves the result unchanged.
		List<ApplicationInfo> packages = packageManager.getInstalledApplications(0);
		boolean isInstalled = false;
		for (ApplicationInfo app : packages) {
			if (app.packageName.equals("com.tencent.mm")) {
				isInstalled = true;
			}
		}
		// If the package is absent, nothing launches, but the caller still finishes the activity.
		if (isInstalled) {
			Intent intent = new Intent();
			ComponentName cmp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
			intent.setAction("android.intent.action.MAIN");
			intent.addCategory("android.intent.category.LAUNCHER");
			// FLAG_ACTIVITY_NEW_TASK starts the other app in its own task rather than on top of
			// this activity.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setComponent(cmp);
			startActivity(intent);
		}

	}
	private void setClipBord(String str){
		ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
		// The new clip, labelled "clip_text", replaces whatever was on the clipboard.
		ClipData clip = ClipData.newPlainText("clip_text", str);
		clipboard.setPrimaryClip(clip);
	}
}
