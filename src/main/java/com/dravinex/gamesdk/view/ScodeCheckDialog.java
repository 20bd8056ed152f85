/*
 * Shows a themed dialog from a fixed layout whose confirm button forwards its clicks to the
 * listener passed to the constructor.
 */
package com.dravinex.gamesdk.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import com.dravinex.gamesdk.utils.ResourceUtil;

public class ScodeCheckDialog extends Dialog
{
	private android.view.View.OnClickListener clickListener;
	
	public ScodeCheckDialog(Context context,
			android.view.View.OnClickListener clickListener) {
		super(context, ResourceUtil.getStyle(context, "zq_DialogTheme"));
		this.clickListener = clickListener;
	}
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourceUtil.getLayout(getContext(), "zq_dialog_scode_check"));
		// The listener is attached in onCreate, so it only works once the dialog has been created.
		findViewById(ResourceUtil.getId(getContext(), "zq_btn_scode_check_confirm")).setOnClickListener(clickListener);
	};
}
