/*
 * Tests the floating icon that FloatWindowService shows for a logged-in user, against a shared
 * AccountServer. loggedInHost sets up a fresh FloatViewManager singleton, overlay permission, a
 * running task of this package and a quick-account session. showFloatView clicks the host button
 * and drives the recorded service through create and startCommand, which Robolectric does not do
 * by itself. added finds views among the windows on the shadow window manager, and touch feeds
 * single MotionEvents to them. Some steps are timed by the main looper's clock and others by the
 * wall clock, so waitFor advances one while sleeping on the other. endService must run after each
 * test so the next test finds AsyncTask's serial executor free; ZqGirlInforTest reuses these
 * static helpers.
 */
package com.dravinex.gamesdk.view;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import com.dravinex.gamesdk.R;
import com.dravinex.gamesdk.TestActivity;
import com.dravinex.gamesdk.ZQConfig;
import com.dravinex.gamesdk.activity.ZQUserActivity;
import com.dravinex.gamesdk.api.Account;
import com.dravinex.gamesdk.api.ZQApiClient;
import com.dravinex.gamesdk.server.AccountServer;
import com.dravinex.gamesdk.utils.MD5;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Collections;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** The floating icon of a logged-in user, shown by TestActivity's button; the test is the host. */
@RunWith(RobolectricTestRunner.class)
public class FloatViewTest {
	private static AccountServer server;
	private TestActivity activity;
	/**
	 * Stays null in tests that never call showFloatView; endService accepts null.
	 */
	private ServiceController<FloatWindowService> service;
	private FloatViewManager manager;

	@BeforeClass
	public static void startServer() throws Exception {
		server = AccountServer.start();
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	@Before
	public void setUp() throws Exception {
		activity = loggedInHost();
	}

	@After
	public void tearDown() throws Exception {
		endService(service);
	}

	/** Overlay right, a running task of this package, the SDK started and a user logged in */
	static TestActivity loggedInHost() throws Exception {
		// the manager keeps the context of its first caller: each test starts with a new one
		Field instance = FloatViewManager.class.getDeclaredField("defaultInstance");
		// Clears the private static defaultInstance, so the next getInstance builds a manager with
		// this test's context; the string has to match the field's name.
		instance.setAccessible(true);
		instance.set(null, null);
		Application app = RuntimeEnvironment.getApplication();
		ShadowSettings.setCanDrawOverlays(true);
		// With an empty task list nothing is shown (see the last test), so a task whose top
		// activity belongs to this package lets the icon appear.
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = new ComponentName(app, TestActivity.class);
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
				.setTasks(Collections.singletonList(task));
		TestActivity activity = Robolectric.buildActivity(TestActivity.class).setup().get();
		ZQApiClient client = ZQApiClient.getInstance();
		// Logs out, then logs in a new quick account with the MD5 of its generated password;
		// status 0 means success.
		client.logout();
		Account a = client.regQuick("");
		assertEquals(0, client.login(a.getAccId(), MD5.md5(a.getPwd())).getStatus());
		return activity;
	}

	/** Clicks "show float icon" and runs the service it starts, as the system would */
	static ServiceController<FloatWindowService> showFloatView(TestActivity activity) {
		activity.findViewById(R.id.zq_btn_test_show_float).performClick();
		// Robolectric only records a started service, so its intent is taken from the
		// application's shadow.
		Intent intent = shadowOf(activity.getApplication()).getNextStartedService();
		assertEquals(FloatWindowService.class.getName(), intent.getComponent().getClassName());
		ServiceController<FloatWindowService> service = Robolectric.buildService(FloatWindowService.class, intent)
				.create().startCommand(0, 1);
		shadowOf(getMainLooper()).idle();
		return service;
	}

	/** Destroys the service and lets the hide tasks, which busy-wait for seconds on AsyncTask's
	 * serial executor, end before the next test needs that executor */
	static void endService(ServiceController<FloatWindowService> service) throws Exception {
		if (service != null)
			service.destroy();
		shadowOf(getMainLooper()).idle();
		// The serial executor runs tasks one at a time in submission order, so this countdown can
		// only run after every earlier hide task has ended. The wait is bounded at 30 s, and the
		// idle afterwards delivers their results.
		CountDownLatch done = new CountDownLatch(1);
		AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
		assertTrue(done.await(30, TimeUnit.SECONDS));
		shadowOf(getMainLooper()).idle();
	}

	/** The view of that class among the windows added, or null */
	static <T extends View> T added(Context context, Class<T> type) {
		// Returns the first added window that is an instance of type, subclasses included, in the
		// order the shadow lists them.
		ShadowWindowManagerImpl wm = Shadow.extract(context.getSystemService(Context.WINDOW_SERVICE));
		for (View v : wm.getViews())
			if (type.isInstance(v))
				return type.cast(v);
		return null;
	}

	static void touch(View v, int action, int x, int y) {
		long now = SystemClock.uptimeMillis();
		// An event at (x, y) with both down time and event time set to now and no meta state; it
		// is recycled once it has been dispatched.
		MotionEvent e = MotionEvent.obtain(now, now, action, x, y, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
	}

	/** Idles the main looper (and moves its clock by step) until done, for up to 15 s */
	static void waitFor(BooleanSupplier done, Duration step) throws InterruptedException {
		// At most 750 rounds of 20 ms sleep, about 15 s of wall clock; each round also moves the
		// looper clock by step, and Duration.ZERO only runs work that is already due.
		for (int i = 0; i < 750 && !done.getAsBoolean(); i++) {
			Thread.sleep(20);
			shadowOf(getMainLooper()).idleFor(step);
		}
		// Checked once more, so running out of rounds fails the test.
		assertTrue(done.getAsBoolean());
	}

	@Test
	public void iconShownForLoggedInUserRemovedOnHideAndAfterLogout() throws Exception {
		service = showFloatView(activity);
		FloatView icon = added(activity, FloatView.class);
		assertEquals(View.VISIBLE, icon.getVisibility());
		// All four windows are added when the icon is shown, but only the icon is visible.
		assertEquals(View.GONE, added(activity, ZqGirlCircleFloatView.class).getVisibility());
		assertEquals(View.GONE, added(activity, ZqGirlBirdFloatView.class).getVisibility());
		assertEquals(View.GONE, added(activity, ZqGirlRightFloatView.class).getVisibility());

		activity.findViewById(R.id.zq_btn_test_hide_float).performClick();
		// The hide button stops the service. Since Robolectric only records the stop, the test
		// destroys the service itself and idles until the windows are removed.
		Intent stopped = shadowOf(activity.getApplication()).getNextStoppedService();
		assertEquals(FloatWindowService.class.getName(), stopped.getComponent().getClassName());
		service.destroy();
		shadowOf(getMainLooper()).idle();
		assertEquals(null, added(activity, FloatView.class));
		assertEquals(null, added(activity, ZqGirlRightFloatView.class));

		service = showFloatView(activity);
		assertTrue(FloatViewManager.getInstance(activity).isWindowShowing());
		// Logging out while the icon shows removes all four windows within 600 ms of looper time,
		// without any hide click.
		ZQApiClient.getInstance().logout();
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(600));
		assertEquals(null, added(activity, FloatView.class));
		assertEquals(null, added(activity, ZqGirlCircleFloatView.class));
		assertEquals(null, added(activity, ZqGirlBirdFloatView.class));
		assertEquals(null, added(activity, ZqGirlRightFloatView.class));
	}

	@Test
	public void dragShowsBirdAndReleaseSnapsToNearerEdgeSavedForNextStart() throws Exception {
		service = showFloatView(activity);
		manager = FloatViewManager.getInstance(activity);
		FloatView icon = added(activity, FloatView.class);
		WindowManager.LayoutParams params = manager.getFloatViewLayoutParams();
		// A first start with nothing saved puts the icon at the left edge.
		assertEquals(0, params.x);
		int y = params.y;
		// frames at 60 Hz as on a device: the bird's wings flap for ever, which an unpaused
		// Choreographer would run without the clock moving
		ShadowChoreographer.setPaused(true);
		ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));

		// The move is 200 pixels right and 60 down, which turns the icon into the bird.
		touch(icon, MotionEvent.ACTION_DOWN, 10, 100);
		touch(icon, MotionEvent.ACTION_MOVE, 210, 160);
		ZqGirlBirdFloatView bird = added(activity, ZqGirlBirdFloatView.class);
		assertEquals(View.VISIBLE, bird.getVisibility());
		assertEquals(View.GONE, icon.getVisibility());
		assertEquals(FloatViewManager.float_bird, manager.getCurrentFloat());

		Thread.sleep(200); // a drag takes longer than a tap (150 ms, on the wall clock)
		// Released at the right-hand side, the icon snaps to x = screen width and saves the right
		// side; the saved y is the start y plus the 60-pixel vertical drag (160 - 100).
		touch(icon, MotionEvent.ACTION_UP, 210, 160);
		assertEquals(FloatViewManager.float_idle, manager.getCurrentFloat());
		assertEquals(View.VISIBLE, icon.getVisibility());
		assertEquals(View.GONE, bird.getVisibility());
		assertEquals(View.GONE, added(activity, ZqGirlRightFloatView.class).getVisibility());
		int width = activity.getResources().getDisplayMetrics().widthPixels;
		assertEquals(width, params.x);
		assertFalse(ZQConfig.getAppConfig(activity).isFloatLeft());
		assertEquals(y + 60, ZQConfig.getAppConfig(activity).getFloatY());

		// Recreating the icon reads the saved side and height back from ZQConfig.
		manager.removeFloatView();
		manager.createFloatView();
		assertEquals(width, manager.getFloatViewLayoutParams().x);
		assertEquals(y + 60, manager.getFloatViewLayoutParams().y);
	}

	@Test
	public void idleIconSlidesHalfOffAfterFiveSecondsAndTapBringsItBack() throws Exception {
		service = showFloatView(activity);
		manager = FloatViewManager.getInstance(activity);
		FloatView icon = added(activity, FloatView.class);
		// Wall-clock start, used to check that the hide took at least 5000 ms.
		long start = System.currentTimeMillis();
		// the service's next poll asks for the hide, five seconds (wall clock) later it happens
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
		assertEquals(FloatViewManager.float_idle, manager.getCurrentFloat());
		// Steps of 100 ms move the looper clock forward while the wall clock, which gates the
		// hide, runs on.
		waitFor(() -> manager.getCurrentFloat() == FloatViewManager.float_hide, Duration.ofMillis(100));
		assertTrue(System.currentTimeMillis() - start >= 5000);
		assertEquals(View.VISIBLE, icon.findViewById(R.id.idle_view_icon_close).getVisibility());
		assertEquals(View.INVISIBLE, icon.findViewById(R.id.idle_view_icon_open).getVisibility());
		Animation slide = icon.findViewById(R.id.idle_view_icon_main).getAnimation();
		// Runs the slide animation by hand with a 48x48 view in a 320x470 parent and samples it
		// 1000 ms after the start; -24 is half of the 48-pixel width.
		slide.initialize(48, 48, 320, 470);
		slide.setStartTime(0);
		Transformation end = new Transformation();
		slide.getTransformation(1000, end);
		float[] m = new float[9];
		end.getMatrix().getValues(m);
		assertEquals(-24, m[Matrix.MTRANS_X], 0.5f);

		// Down and up at the same instant count as a tap, which reopens the idle icon and does not
		// open the menu.
		touch(icon, MotionEvent.ACTION_DOWN, 5, 100);
		touch(icon, MotionEvent.ACTION_UP, 5, 100);
		assertEquals(FloatViewManager.float_idle, manager.getCurrentFloat());
		assertEquals(View.VISIBLE, icon.findViewById(R.id.idle_view_icon_open).getVisibility());
		assertEquals(View.GONE, added(activity, ZqGirlRightFloatView.class).getVisibility());
	}

	@Test
	public void quickTapOpensMenuWhoseFirstButtonOpensUserCentre() throws Exception {
		service = showFloatView(activity);
		manager = FloatViewManager.getInstance(activity);
		FloatView icon = added(activity, FloatView.class);
		// A tap on a visible icon swaps it for the menu and sets the state to float_open.
		touch(icon, MotionEvent.ACTION_DOWN, 5, 100);
		touch(icon, MotionEvent.ACTION_UP, 5, 100);
		ZqGirlRightFloatView menu = added(activity, ZqGirlRightFloatView.class);
		assertEquals(View.VISIBLE, menu.getVisibility());
		assertEquals(View.GONE, icon.getVisibility());
		assertEquals(FloatViewManager.float_open, manager.getCurrentFloat());

		// The first menu button starts ZQUserActivity from the host, then hides the menu and shows
		// the icon again.
		menu.findViewById(R.id.zq_girl_btn_1).performClick();
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(ZQUserActivity.class.getName(), started.getComponent().getClassName());
		assertEquals(View.VISIBLE, icon.getVisibility());
		assertEquals(View.GONE, menu.getVisibility());
	}

	@Test
	public void withoutOverlayRightOrOwnTaskNothingIsShownAndPollingGoesOn() throws Exception {
		ShadowSettings.setCanDrawOverlays(false);
		manager = FloatViewManager.getInstance(activity);
		// Called twice without the overlay right: neither call adds a window, and neither throws.
		manager.createFloatView();
		manager.createFloatView();
		assertFalse(manager.isWindowShowing());
		assertEquals(null, added(activity, FloatView.class));

		// the platform lists only the app's own tasks: after a restart there may be none
		ShadowSettings.setCanDrawOverlays(true);
		shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE))
				.setTasks(Collections.<ActivityManager.RunningTaskInfo>emptyList());
		service = showFloatView(activity);
		// With overlay allowed but no running task, 600 ms of service polling still adds no icon.
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(600));
		assertEquals(null, added(activity, FloatView.class));
	}
}
