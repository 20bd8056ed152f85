/*
 * Shows a themed dialog from a fixed layout whose confirm button forwards its clicks to the
 * listener passed to the constructor.
 */
package com.dravinex.gamesdk.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import com.dravinex.gamesdk.utils.ResourceUtil;

public class QuickRegDialog extends Dialog
{
	private android.view.View.OnClickListener clickListener;
	
	public QuickRegDialog(Context context,
			android.view.View.OnClickListener clickListener) {
		super(context, ResourceUtil.getStyle(context, "zq_DialogTheme"));
		this.clickListener = clickListener;
	}
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourceUtil.getLayout(getContext(), "zq_dialog_reg_quick"));
		// The listener is attached in onCreate, so it takes effect once the dialog is first
		// created.
		findViewById(ResourceUtil.getId(getContext(), "zq_btn_reg_quick_ok")).setOnClickListener(clickListener);
	};
}
