/*
 * Runs a countdown on a button. Each tick greys the button out, disables clicks and shows the
 * whole seconds left. On finish it restores the orange background and the resend text and makes
 * the button clickable again.
 */
package com.dravinex.gamesdk.view;

import android.content.Context;
import android.os.CountDownTimer;
import android.widget.Button;

import com.dravinex.gamesdk.utils.ResourceUtil;

public class TimeCount extends CountDownTimer
{
	private Button button;
	private Context context;
	
	public TimeCount(long millisInFuture, long countDownInterval, Button button, Context context) {
		super(millisInFuture, countDownInterval);
		this.button = button;
		this.context = context;
	}

	@Override
	public void onFinish() {
		button.setBackgroundResource(ResourceUtil.getDrawble(context, "zq_btn_orange"));
		button.setText(ResourceUtil.getString(context, "btn_resend"));
		button.setClickable(true);
	}

	@Override
	public void onTick(long millisUntilFinished) {
		button.setBackgroundResource(ResourceUtil.getDrawble(context, "zq_btn_grey_normal"));
		// Integer division truncates, so 4,999 ms left shows "4s".
		button.setText(millisUntilFinished/1000 + "s");  
		button.setClickable(false);
	}
}
