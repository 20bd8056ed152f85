/*
 * Shows a progress dialog that a touch outside cannot dismiss, with an optional text message and,
 * only when a click listener is supplied, an extra button wired to that listener. The message can
 * be set before or after the dialog is created. setContentRes always stores the value but updates
 * the text view only once onCreate has looked it up, and onCreate applies whatever was stored. The
 * value -1 means no message and hides the text view.
 */
package com.dravinex.gamesdk.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dravinex.gamesdk.utils.ResourceUtil;

public class ProgressDialog extends Dialog
{
	private TextView contentView;
	/**
	 * String resource id for the message; -1 means none, and the text view is then set to GONE.
	 */
	private int contentRes;
	private Button btnChange;
	private View.OnClickListener listener;
	
	public ProgressDialog(Context context)
	{
		super(context, ResourceUtil.getStyle(context, "zq_ProgressDialog"));
		// Start with no message, so onCreate hides the text view unless setContentRes was called
		// first.
		contentRes = -1;
		setCanceledOnTouchOutside(false);
	}
	
	public ProgressDialog(Context context, View.OnClickListener listener) {
		this(context);
		this.listener = listener;
	}

	/**
	 * Before onCreate has inflated the layout only the value is stored; onCreate applies it.
	 */
	public void setContentRes(int res)
	{
		contentRes = res;
		if (contentView == null)
		{
			return;
		}
		if (res != -1)
		{
			contentView.setVisibility(View.VISIBLE);
			contentView.setText(res);
		}
		else
		{
			contentView.setVisibility(View.GONE);
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourceUtil.getLayout(getContext(), "zq_dialog_progress"));
		contentView = (TextView)findViewById(ResourceUtil.getId(getContext(), "zq_tv_progress"));
		// The change button is looked up and shown only when a listener was supplied; otherwise it
		// is left as the layout defines it.
		if (listener != null) {
			btnChange = (Button) findViewById(ResourceUtil.getId(getContext(), "zq_btn_progress_change"));
			btnChange.setVisibility(View.VISIBLE);
			btnChange.setOnClickListener(listener);
		}
		// Applies a value stored by a setContentRes call made before the dialog was created.
		if (contentRes != -1)
		{
			contentView.setVisibility(View.VISIBLE);
			contentView.setText(contentRes);
		}
		else
		{
			contentView.setVisibility(View.GONE);
		}
	}
}
