/*
 * Shows a themed dialog with an album button and a camera button, both looked up by resource name
 * at run time; both report to the one click listener passed in, so that listener must tell them
 * apart by the clicked view's id.
 */
package com.dravinex.gamesdk.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.dravinex.gamesdk.utils.ResourceUtil;

public class ChoosePhotoDialog extends Dialog {
	
	private View.OnClickListener clickListener;

	public ChoosePhotoDialog(Context context,
			View.OnClickListener clickListener) {
		super(context, ResourceUtil.getStyle(context,"zq_DialogTheme"));
		this.clickListener = clickListener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout has to be set before the two lookups below, otherwise findViewById finds
		// nothing and setting the listener throws.
		setContentView(ResourceUtil.getLayout(getContext(),"zq_dialog_setting_head"));
		findViewById(ResourceUtil.getId(getContext(),"zq_btn_setting_img_photo"))
				.setOnClickListener(clickListener);// 相册
		findViewById(ResourceUtil.getId(getContext(),"zq_btn_setting_img_camera"))
				.setOnClickListener(clickListener);// 拍照
	}
}
