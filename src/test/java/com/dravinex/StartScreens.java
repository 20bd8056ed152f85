package com.dravinex;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dravinex.gamesdk.TestActivity;
import com.dravinex.gamesdk.server.AccountServer;
import com.tencent.gcloud.voice.GCloudVoiceEngine;
import com.unity3d.dnl.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: plays the host's part for the two launcher activities under Robolectric, with the
 * account-server stand-in running, and prints what each screen shows. Run it with
 * mvn test -Dtest=StartScreens (surefire's default includes leave it out).
 */
@RunWith(RobolectricTestRunner.class)
public class StartScreens {

	@Test
	public void start() throws Exception {
		// Stopped in the finally block, so a failing setup does not leave the server running.
		AccountServer server = AccountServer.start();
		try {
			// setupActivity drives create, start and resume, so the view tree is laid out before
			// it is printed.
			show(Robolectric.setupActivity(MainActivity.class));
			// Read after MainActivity's setup, so it prints the state that setup left.
			System.out.println("voice engine initialised: " + GCloudVoiceEngine.getInstance().isInited());
			show(Robolectric.setupActivity(TestActivity.class));
		} finally {
			server.stop();
		}
	}

	private static void show(Activity activity) {
		System.out.println("== " + activity.getClass().getName());
		print(activity.getWindow().getDecorView(), "  ");
	}

	private static void print(View view, String indent) {
		// Both INVISIBLE and GONE views are skipped, together with all their children.
		if (view.getVisibility() != View.VISIBLE)
			return;
		String id = view.getId() == View.NO_ID ? "" : view.getResources().getResourceEntryName(view.getId());
		String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
		// A view with neither an id nor text prints no line, but its children are still printed
		// one level deeper.
		if (!id.isEmpty() || !text.isEmpty())
			System.out.println(indent + view.getClass().getSimpleName() + " " + id + text);
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i), indent + "  ");
	}
}
