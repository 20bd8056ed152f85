/*
 * Tests the promoted contact the server returns after the float icon appears, reusing the
 * FloatViewTest helpers. setGirl sets the server's answer; the icon then turns into the circle
 * view, which holds the contact's picture. A tap on the circle starts ZqGirlInforActivity, which
 * shows the contact's title, name and distance, puts the code on the clipboard and loads the
 * photo. Its open button shows a toast, inserts code.png into MediaStore, and after a delay starts
 * the launcher activity of the installed package and finishes.
 */
package com.dravinex.gamesdk.view;

import static android.os.Looper.getMainLooper;
import static com.dravinex.gamesdk.view.FloatViewTest.added;
import static com.dravinex.gamesdk.view.FloatViewTest.touch;
import static com.dravinex.gamesdk.view.FloatViewTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.drawable.BitmapDrawable;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravinex.gamesdk.R;
import com.dravinex.gamesdk.TestActivity;
import com.dravinex.gamesdk.activity.ZqGirlInforActivity;
import com.dravinex.gamesdk.server.AccountServer;
import com.dravinex.gamesdk.utils.DensityUtil;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** The promoted contact the server answers once the icon shows: circle, info screen, WeChat. */
@RunWith(RobolectricTestRunner.class)
public class ZqGirlInforTest {
	/**
	 * Started once for the class; setGirl changes what it answers for this test.
	 */
	private static AccountServer server;
	/**
	 * tearDown hands this to FloatViewTest.endService, which also waits out the hide tasks on
	 * AsyncTask's serial executor.
	 */
	private ServiceController<FloatWindowService> service;

	@BeforeClass
	public static void startServer() throws Exception {
		server = AccountServer.start();
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	@After
	public void tearDown() throws Exception {
		FloatViewTest.endService(service);
	}

	@Test
	public void contactShownInCircleAndInfoCopiesCodeSavesImageOpensWeChat() throws Exception {
		TestActivity activity = FloatViewTest.loggedInHost();
		// The app's own player-title string is sent to the server, so the info screen's title can
		// be compared with it.
		String player = activity.getString(R.string.zq_girl_player_title);
		server.setGirl(player, "Lily", "1.2 km", "lily_wx", 7, 5);
		service = FloatViewTest.showFloatView(activity);
		FloatViewManager manager = FloatViewManager.getInstance(activity);
		// With Duration.ZERO only wall time passes; the circle appears once the server's answer
		// has been delivered.
		waitFor(() -> manager.getCurrentFloat() == FloatViewManager.float_circle, Duration.ZERO);
		ZqGirlCircleFloatView circle = added(activity, ZqGirlCircleFloatView.class);
		assertEquals(View.VISIBLE, circle.getVisibility());
		assertEquals(View.GONE, added(activity, FloatView.class).getVisibility());
		CircularImageView pic = circle.findViewById(R.id.circlePic);
		// The circle picture is scaled to 50 dp in pixels, as DensityUtil converts it.
		assertEquals(DensityUtil.dip2px(activity, 50), pic.getCurrentIcon().getWidth());

		touch(circle, MotionEvent.ACTION_DOWN, 5, 100);
		touch(circle, MotionEvent.ACTION_UP, 5, 100);
		// The info screen is started from the application context, so its intent is read from the
		// application's shadow.
		Intent intent = shadowOf(activity.getApplication()).getNextStartedActivity();
		assertEquals(ZqGirlInforActivity.class.getName(), intent.getComponent().getClassName());
		ZqGirlInforActivity info = Robolectric.buildActivity(ZqGirlInforActivity.class, intent).setup().get();
		assertEquals(player, ((TextView) info.findViewById(R.id.zq_girl_infor_title)).getText().toString());
		TextView name = info.findViewById(R.id.zq_girl_infor_name);
		assertEquals("Lily", name.getText().toString());
		assertEquals(info.getColor(R.color.zq_girl_player_name), name.getCurrentTextColor());
		TextView distance = info.findViewById(R.id.zq_girl_infor_distance);
		assertEquals(View.VISIBLE, distance.getVisibility());
		assertEquals("1.2 km", distance.getText().toString());
		ClipboardManager clipboard = (ClipboardManager) info.getSystemService(Context.CLIPBOARD_SERVICE);
		// The code is on the clipboard as soon as the screen is set up, with no click needed.
		assertEquals("lily_wx", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
		ImageView photo = info.findViewById(R.id.zq_girl_infor_pic);
		int placeholder = ((BitmapDrawable) info.getDrawable(R.drawable.zq_girl_pic_default)).getBitmap().getWidth();
		// Waits until the photo's width differs from the placeholder's, which means the downloaded
		// photo has replaced it.
		waitFor(() -> ((BitmapDrawable) photo.getDrawable()).getBitmap().getWidth() != placeholder, Duration.ZERO);

		// Installs a package with this name and registers its launcher activity, so the open
		// button finds something to start.
		PackageInfo weChat = new PackageInfo();
		weChat.packageName = "com.tencent.mm";
		weChat.applicationInfo = new ApplicationInfo();
		weChat.applicationInfo.packageName = weChat.packageName;
		shadowOf(info.getPackageManager()).installPackage(weChat);
		ComponentName launcher = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
		shadowOf(info.getPackageManager()).addActivityIfNotPresent(launcher);
		info.findViewById(R.id.zq_girl_infor_open_weixin).performClick();
		// The toast shows at once, while the image insert happens later and is awaited through the
		// resolver's recorded inserts.
		assertEquals(info.getString(R.string.toast_add_weinxin_pic), ShadowToast.getTextOfLatestToast());
		ShadowContentResolver resolver = shadowOf(info.getContentResolver());
		waitFor(() -> !resolver.getInsertStatements().isEmpty(), Duration.ZERO);
		assertEquals("code.png", resolver.getInsertStatements().get(0).getContentValues()
				.getAsString(MediaStore.Images.Media.DISPLAY_NAME));

		// No launch after 1900 ms of looper time; after 100 ms more the launcher has been started
		// and the info screen is finishing.
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1900));
		assertFalse(info.isFinishing());
		assertNull(shadowOf(info).getNextStartedActivity());
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
		assertEquals(launcher, shadowOf(info).getNextStartedActivity().getComponent());
		assertTrue(info.isFinishing());
	}
}
