/*
 * Drives the user centre through its screens against a local AccountServer that is started once
 * for the whole class. Each test first gets a session from the ZQApiClient singleton, either a
 * quick account or a newly registered e-mail account. It then calls openUser, which takes the
 * intent that ZQGameSDK.showUser records on the host activity and builds a real ZQUserActivity
 * from it. The click and clickInDialog helpers idle the main looper so that work posted by a click
 * runs before the assertions. waitFor polls, with short sleeps, for results that arrive later from
 * background HTTP calls. The static accounts counter keeps every e-mail address and nickname
 * distinct on the shared server.
 */
package com.dravinex.gamesdk.activity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravinex.gamesdk.R;
import com.dravinex.gamesdk.TestActivity;
import com.dravinex.gamesdk.ZQGameSDK;
import com.dravinex.gamesdk.api.Account;
import com.dravinex.gamesdk.api.ServerConstants;
import com.dravinex.gamesdk.api.ZQApiClient;
import com.dravinex.gamesdk.server.AccountServer;
import com.dravinex.gamesdk.utils.MD5;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;

/** The user centre as ZQGameSDK.showUser opens it for a logged-in session. */
@RunWith(RobolectricTestRunner.class)
public class ZQUserActivityTest {
	/**
	 * Started in startServer before the first test and stopped in stopServer after the last, so
	 * all tests in the class share its accounts.
	 */
	private static AccountServer server;
	/**
	 * Incremented before each new e-mail address is built. Every registration in a class run
	 * therefore gets a new address; changeNickname and bindEmail also reuse its current value in
	 * nicknames.
	 */
	private static int accounts;

	/**
	 * Rebuilt in every setUp; openUser reads the started intent from this activity's shadow.
	 */
	private TestActivity host;
	/**
	 * Replaced by each openUser call, so the view helpers always act on the most recently opened
	 * user centre.
	 */
	private ZQUserActivity activity;

	@BeforeClass
	public static void startServer() throws Exception {
		server = AccountServer.start();
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	@Before
	public void setUp() {
		// The client comes from getInstance, so a session from the previous test would otherwise
		// carry over into this one.
		ZQApiClient.getInstance().logout();
		// changeHeadFromPhotosOrCamera unmounts storage to get the no-SD-card toast; resetting it
		// here keeps that change out of later tests.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		host = Robolectric.buildActivity(TestActivity.class).setup().get();
	}

	@Test
	public void quickAccountOpensNotBoundAndBoundAccountBoundWithHead() {
		// A quick account has nothing bound, so the not-bound panel is shown with the quick
		// account's nickname.
		Account quick = quickLogin();
		openUser();
		assertTrue(shown(R.id.zq_view_user_nbind));
		assertFalse(shown(R.id.zq_view_user_bind));
		assertEquals(string(R.string.title_user), text(R.id.zq_tv_user_main_title));
		assertEquals(quick.getNickName(), text(R.id.zq_tv_user_nbind_nickname));

		// Registering an e-mail account also logs it in, which replaces the quick session without
		// a logout; the activity is then reopened so it reads the new state.
		emailLogin("secret1");
		openUser();
		assertTrue(shown(R.id.zq_view_user_bind));
		assertFalse(shown(R.id.zq_view_user_nbind));
		assertEquals(ZQApiClient.getInstance().getNickName(), text(R.id.zq_tv_user_bind_nickname));
		// the server's 64x64 head replaces the 48x48 default
		waitForServerHead(R.id.zq_iv_user_bind_head);
	}

	@Test
	public void changePassword() {
		String email = emailLogin("secret1");
		openUser();
		click(R.id.zq_btn_user_bind_setting);
		click(R.id.zq_rl_setting_pwd);
		assertTrue(shown(R.id.zq_view_setting_pwd));
		assertEquals(string(R.string.title_change_pwd), text(R.id.zq_tv_user_main_title));

		// A wrong old password can only be rejected by the server, so the toast arrives
		// asynchronously and must be awaited; the password screen stays open.
		changePwd("wrong11", "newpwd2", "newpwd2");
		waitFor(() -> string(R.string.r_pwd_error).equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(shown(R.id.zq_view_setting_pwd));

		// A repeat that does not match is rejected locally: the toast is already there right after
		// the click, with no waiting.
		changePwd("secret1", "newpwd2", "newpwd3");
		assertEquals(string(R.string.toast_check_rpwd), ShadowToast.getTextOfLatestToast());

		// On success the screen returns to settings. The final login with the new password shows
		// that the server, not just the screen, holds the change.
		changePwd("secret1", "newpwd2", "newpwd2");
		waitForToast(R.string.toast_change_success);
		assertTrue(shown(R.id.zq_view_setting));
		assertFalse(shown(R.id.zq_view_setting_pwd));
		assertEquals(0, ZQApiClient.getInstance().login(email, "newpwd2").getStatus());
	}

	@Test
	public void changeNickname() {
		emailLogin("secret1");
		openUser();
		click(R.id.zq_btn_user_bind_setting);
		click(R.id.zq_rl_setting_nick);
		assertTrue(shown(R.id.zq_view_setting_nick));
		assertEquals(ZQApiClient.getInstance().getNickName(), text(R.id.zq_et_setting_nick_nick));

		String nick = "Renamed_" + accounts;
		type(R.id.zq_et_setting_nick_nick, nick);
		click(R.id.zq_btn_setting_nick_confirm);
		waitForToast(R.string.toast_change_success);
		assertTrue(shown(R.id.zq_view_setting));
		assertEquals(nick, text(R.id.zq_tv_setting_nick));
		assertEquals(nick, ZQApiClient.getInstance().getNickName());
	}

	@Test
	public void changeHeadFromPhotosOrCamera() throws Exception {
		// Registers MediaScanner under the MediaStore authority, so content-resolver calls to that
		// authority during the camera step get the Bundle that MediaScanner.call builds.
		Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
		emailLogin("secret1");
		openUser();
		click(R.id.zq_btn_user_bind_setting);
		// Waits until the settings head shows the server's 64-pixel picture, so the head is in a
		// known state before the new picture replaces it.
		waitForServerHead(R.id.zq_iv_setting_head);
		ShadowActivity shadow = shadowOf(activity);

		// photos: the picked file goes to the crop
		click(R.id.zq_rl_setting_head);
		// The head row opens a chooser dialog; clickInDialog fails unless that dialog is showing.
		clickInDialog(R.id.zq_btn_setting_img_photo);
		IntentForResult pick = shadow.getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		File picked = writeImage(new File(activity.getCacheDir(), "picked.jpg"));
		// The picked file comes back as the result's data Uri, as a gallery would return it; the
		// activity must answer by starting a crop on that same Uri.
		shadow.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		IntentForResult crop = shadow.getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		assertEquals(Uri.fromFile(picked), crop.intent.getData());

		// camera: the photo it wrote goes to the crop
		click(R.id.zq_rl_setting_head);
		clickInDialog(R.id.zq_btn_setting_img_camera);
		IntentForResult camera = shadow.getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		// The output Uri that the activity put into the capture intent. The test writes the photo
		// there itself and returns null data, so the crop can only find its input through this
		// Uri.
		Uri shot = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		writeImage(new File(shot.getPath()));
		shadow.receiveResult(camera.intent, Activity.RESULT_OK, null);
		crop = shadow.getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		assertEquals(shot, crop.intent.getData());

		// the crop's picture is uploaded and shown
		String oldImg = ZQApiClient.getInstance().getUserImg();
		// The crop's output path. A 300x240 JPEG written there, followed by RESULT_OK, is what
		// gets uploaded and shown.
		Uri output = crop.intent.getParcelableExtra("output");
		writeImage(new File(output.getPath()));
		shadow.receiveResult(crop.intent, Activity.RESULT_OK, new Intent());
		waitForToast(R.string.toast_change_success);
		assertNotEquals(oldImg, ZQApiClient.getInstance().getUserImg());
		// The stored image address changes to a new head_ path on the server.
		assertTrue(ZQApiClient.getInstance().getUserImg().contains("/img/head_"));
		// Both the settings head and the bound panel's head now show the new 184-pixel-wide
		// bitmap, replacing the 64-pixel one.
		assertEquals(184, bitmap(R.id.zq_iv_setting_head).getWidth());
		assertEquals(184, bitmap(R.id.zq_iv_user_bind_head).getWidth());

		// no SD card: a toast, nothing started
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		click(R.id.zq_rl_setting_head);
		clickInDialog(R.id.zq_btn_setting_img_camera);
		assertEquals(string(R.string.toast_no_sdcard), ShadowToast.getTextOfLatestToast());
		IntentForResult next = shadow.getNextStartedActivityForResult();
		assertTrue(next == null || next.requestCode < 0); // only the start of the user centre is left
	}

	@Test
	public void bindEmail() {
		quickLogin();
		openUser();
		// The bind flow has two steps: first the address, then nickname and password. The title
		// switches to title_bind_phone.
		click(R.id.zq_btn_user_nbind_bind);
		assertTrue(shown(R.id.zq_view_bind));
		assertEquals(string(R.string.title_bind_phone), text(R.id.zq_tv_user_main_title));

		// A string that is not an address is rejected locally with a toast, and the first step
		// stays visible.
		type(R.id.zq_et_register_phone, "not-an-address");
		click(R.id.zq_btn_register_confirm);
		assertEquals(string(R.string.toast_check_email), ShadowToast.getTextOfLatestToast());
		assertTrue(shown(R.id.zq_view_bind));

		// Pre-incremented, so this address differs from every address emailLogin has made in this
		// run.
		String email = "bound" + (++accounts) + "@example.com";
		type(R.id.zq_et_register_phone, email);
		click(R.id.zq_btn_register_confirm);
		// The second step appears right after the click, with no waitFor.
		assertTrue(shown(R.id.view_zq_bind_setting));
		type(R.id.zq_et_register_setting_nickname, "Bound_" + accounts);
		type(R.id.zq_et_register_setting_pwd, "bindpw1");
		type(R.id.zq_et_register_setting_rpwd, "bindpw1");
		click(R.id.zq_btn_register_setting_confirm);
		// The final confirm goes to the server, so the bound panel is awaited. Afterwards the user
		// type is ITYPE_EMAIL and the new password logs in.
		waitFor(() -> shown(R.id.zq_view_user_bind));
		assertEquals("Bound_" + accounts, text(R.id.zq_tv_user_bind_nickname));
		assertEquals(ServerConstants.ITYPE_EMAIL, ZQApiClient.getInstance().getUserType());
		assertEquals(0, ZQApiClient.getInstance().login(email, "bindpw1").getStatus());
	}

	@Test
	public void backAndCloseGoUpOneLevel() {
		emailLogin("secret1");
		openUser();
		// The top panel offers close, while deeper screens offer back; back, close and the
		// hardware key each leave only one level.
		assertTrue(shown(R.id.zq_ll_user_main_close));
		assertFalse(shown(R.id.zq_ll_user_main_back));
		click(R.id.zq_btn_user_bind_setting);
		assertTrue(shown(R.id.zq_ll_user_main_back));
		assertFalse(shown(R.id.zq_ll_user_main_close));
		click(R.id.zq_rl_setting_pwd);
		click(R.id.zq_ll_user_main_back);
		assertTrue(shown(R.id.zq_view_setting));
		click(R.id.zq_rl_setting_nick);
		pressBackKey();
		assertTrue(shown(R.id.zq_view_setting));
		click(R.id.zq_ll_user_main_back);
		assertTrue(shown(R.id.zq_view_user_bind));
		click(R.id.zq_ll_user_main_close);
		assertTrue(activity.isFinishing());

		// The second half uses a new quick session so that the not-bound panel and the two bind
		// steps are on top.
		quickLogin();
		openUser();
		click(R.id.zq_btn_user_nbind_bind);
		type(R.id.zq_et_register_phone, "back@example.com");
		click(R.id.zq_btn_register_confirm);
		assertTrue(shown(R.id.view_zq_bind_setting));
		click(R.id.zq_ll_user_main_back);
		assertTrue(shown(R.id.zq_view_bind));
		pressBackKey();
		assertTrue(shown(R.id.zq_view_user_nbind));
		assertFalse(activity.isFinishing());
		// At the top panel the back key finishes the activity, as close does.
		pressBackKey();
		assertTrue(activity.isFinishing());
	}

	/** A new quick account, logged in as the login screen does it */
	private Account quickLogin() {
		// The quick account's password is sent as its MD5 digest; any status other than 0 fails
		// the test.
		Account account = ZQApiClient.getInstance().regQuick("");
		account = ZQApiClient.getInstance().login(account.getAccId(), MD5.md5(account.getPwd()));
		assertEquals(0, account.getStatus());
		return account;
	}

	/** A new e-mail account, registered and so logged in */
	private String emailLogin(String pwd) {
		String email = "user" + (++accounts) + "@example.com";
		assertEquals(0, ZQApiClient.getInstance().register(email, pwd, "Nick_" + accounts, "", "").getStatus());
		return email;
	}

	private void openUser() {
		ZQGameSDK.getInstance().showUser();
		// The SDK starts the user centre from the host, so the intent is read from the host's
		// shadow and then used to build the activity through its full setup lifecycle.
		Intent intent = shadowOf(host).getNextStartedActivity();
		assertEquals(ZQUserActivity.class.getName(), intent.getComponent().getClassName());
		activity = Robolectric.buildActivity(ZQUserActivity.class, intent).setup().get();
	}

	private void changePwd(String oldPwd, String newPwd, String repeat) {
		type(R.id.zq_et_setting_pwd_opwd, oldPwd);
		type(R.id.zq_et_setting_pwd_npwd, newPwd);
		type(R.id.zq_et_setting_pwd_rnpwd, repeat);
		click(R.id.zq_btn_setting_pwd_confirm);
	}

	private void pressBackKey() {
		// onKeyDown must return true at every level, including the top panel, where it finishes
		// the activity.
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK,
				new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
	}

	private void clickInDialog(int id) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Fails if the latest dialog has already been dismissed, for example if the previous
		// choice closed it.
		assertTrue(dialog.isShowing());
		dialog.findViewById(id).performClick();
		shadowOf(getMainLooper()).idle();
	}

	private void click(int id) {
		// performClick returns true only when a click listener is set, so a view that ignores
		// clicks fails here. The idle then runs the work the click posted.
		assertTrue(activity.findViewById(id).performClick());
		shadowOf(getMainLooper()).idle();
	}

	private void type(int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	private String text(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private boolean shown(int id) {
		// Only VISIBLE counts as shown; INVISIBLE and GONE both count as not shown.
		return activity.findViewById(id).getVisibility() == View.VISIBLE;
	}

	private String string(int id) {
		return activity.getString(id);
	}

	private Bitmap bitmap(int id) {
		// Throws ClassCastException if the image view holds anything other than a BitmapDrawable.
		return ((BitmapDrawable) ((ImageView) activity.findViewById(id)).getDrawable()).getBitmap();
	}

	private void waitForServerHead(int id) {
		// 64 is the width of the server's head picture, as opposed to the 48-pixel default.
		waitFor(() -> bitmap(id).getWidth() == 64);
	}

	private void waitForToast(int id) {
		waitFor(() -> string(id).equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Idles the main looper until the condition holds, at most 10 s (background HTTP) */
	private static void waitFor(BooleanSupplier condition) {
		// Each round idles the main looper so results posted from background threads are
		// delivered, then checks, then sleeps 20 ms; that gives about 500 rounds within the 10 s
		// limit.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(getMainLooper()).idle();
			// The check comes before the deadline test, so a condition met in the final round
			// still passes.
			if (condition.getAsBoolean())
				return;
			if (System.currentTimeMillis() > end)
				fail("timed out");
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				// Turns an interrupt into an unchecked exception, so the test fails instead of
				// looping on.
				throw new IllegalStateException(e);
			}
		}
	}

	/** The host's media scanner, which the camera intent asks to scan its file:// output */
	public static class MediaScanner extends ContentProvider {
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return out;
		}

		@Override
		public boolean onCreate() {
			// The remaining methods are inert: a null cursor, no type, no insert and zero rows
			// affected.
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			return null;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	private static File writeImage(File file) throws Exception {
		// Creates the missing parent directories of the camera and crop output paths before
		// writing.
		file.getParentFile().mkdirs();
		// A solid blue 300x240 bitmap, saved as a JPEG at quality 90; the same File is returned so
		// the pick step can use it directly.
		Bitmap bitmap = Bitmap.createBitmap(300, 240, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.BLUE);
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		return file;
	}
}
