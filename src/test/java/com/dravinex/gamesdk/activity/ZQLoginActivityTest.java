/*
 * Walks ZQLoginActivity's screens under Robolectric against one AccountServer: quick guest
 * registration, account login, saved accounts, email registration, password reset, LoginManager
 * sign-in, the terms page, the area chooser and cancelling. Before each test the client is logged
 * out, no LoginManager profile is set, storage is mounted and writable, and a fresh TestActivity
 * is built. The login screen is opened from the intent TestActivity records, either from its login
 * button or from ZQGameSDK.login with a callback that stores the result code. Results that arrive
 * later are polled with await, which sleeps and drains the main looper between checks.
 */
package com.dravinex.gamesdk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dravinex.gamesdk.R;
import com.dravinex.gamesdk.TestActivity;
import com.dravinex.gamesdk.ZQConfig;
import com.dravinex.gamesdk.ZQGameSDK;
import com.dravinex.gamesdk.api.Account;
import com.dravinex.gamesdk.api.ZQApiClient;
import com.dravinex.gamesdk.callback.IResponse;
import com.dravinex.gamesdk.server.AccountServer;
import com.dravinex.gamesdk.utils.ImageUtils;
import com.dravinex.gamesdk.view.QuickRegDialog;
import com.facebook.login.LoginManager;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class ZQLoginActivityTest {
	/**
	 * Started once in startServer and stopped in stopServer, so every test talks to the same
	 * instance. The tests use separate addresses.
	 */
	private static AccountServer server;

	private TestActivity test;
	private ActivityController<ZQLoginActivity> controller;
	private ZQLoginActivity login;
	/**
	 * Holds the last result code passed to callback. JUnit makes a new instance for each test, so
	 * it starts null every time.
	 */
	private Integer code;

	private final IResponse<Void> callback = new IResponse<Void>() {
		@Override
		public void onResponse(int resultCode, String resultDesc, Void extraData) {
			code = resultCode;
		}
	};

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
		// Clears the client session and any signed-in LoginManager profile, so no test starts with
		// a login left by the one before.
		ZQApiClient.getInstance().logout();
		LoginManager.getInstance().setSignedInProfile(null, null);
		// Mounted storage and write permission let quick registration save the account screenshot
		// that the guest test looks for as a file.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		// The login screen's intent is read back from this activity's started intents.
		test = Robolectric.buildActivity(TestActivity.class).setup().get();
	}

	/** Opens the login screen from TestActivity's button, or with our callback. */
	private void open(boolean withCallback) {
		// Either way the SDK only records an intent to start ZQLoginActivity. The test builds the
		// activity itself from TestActivity's next started intent.
		if (withCallback)
			ZQGameSDK.getInstance().login(callback);
		else
			test.findViewById(R.id.zq_btn_test_login).performClick();
		controller = Robolectric.buildActivity(ZQLoginActivity.class,
				shadowOf(test).getNextStartedActivity()).setup();
		login = controller.get();
		idle();
	}

	private void close() {
		login.finish();
		// Running the controller through pause, stop and destroy is what the cancel test relies on
		// before it reads the -20 and -21 codes.
		controller.pause().stop().destroy();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Checks done up to 200 times, 50 ms apart, draining the main looper after each sleep, so it
	 * waits about 10 seconds at most. It returns the final check rather than throwing, so callers
	 * can assert on it.
	 */
	private static boolean await(BooleanSupplier done) {
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
			idle();
		}
		return done.getAsBoolean();
	}

	private void click(int id) {
		login.findViewById(id).performClick();
		idle();
	}

	private void type(int id, String text) {
		((TextView) login.findViewById(id)).setText(text);
	}

	private String text(int id) {
		return ((TextView) login.findViewById(id)).getText().toString();
	}

	private boolean shown(int id) {
		return login.findViewById(id).isShown();
	}

	private boolean toasted(int resId) {
		// Waits until the latest toast shows resId's text, because the toast may appear only after
		// a server reply.
		return await(() -> login.getString(resId).equals(ShadowToast.getTextOfLatestToast()));
	}

	private static PopupWindow latestPopup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	/** Clicks the view id of row pos in the latest popup's list. */
	private void clickPopupRow(int list, int pos, int id) {
		PopupWindow pop = latestPopup();
		assertTrue(pop.isShowing());
		ListView lv = (ListView) pop.getContentView().findViewById(list);
		// ListView.getChildAt indexes the rows currently laid out, not adapter positions, so pos
		// counts from the first visible row.
		lv.getChildAt(pos).findViewById(id).performClick();
		idle();
	}

	private static Account register(String acc, String pwd, String nick) {
		// Registers directly through the client, then logs out. The account then exists on the
		// server without leaving a session behind for the screen under test.
		Account account = ZQApiClient.getInstance().register(acc, pwd, nick, "", "");
		assertEquals(0, account.getStatus());
		ZQApiClient.getInstance().logout();
		return account;
	}

	private List<Account> savedUsers() {
		// Accounts stored in TestActivity's app config. The tests expect the most recent login at
		// index 0.
		return ZQConfig.getAppConfig(test).getUsers();
	}

	@Test
	public void guestQuickRegistrationShowsTheAccountAndLogsIn() {
		open(true);
		assertTrue(shown(R.id.zq_view_login_nsave));
		// From the view with no saved accounts, quick registration is expected to create a guest
		// whose id starts with "zq" and switch to the saved-account view. It also toasts that the
		// account was saved and writes a screenshot at ImageUtils.getAccountPath, for example
		// "<external storage>/ZQGame/Account/zq….jpg".
		click(R.id.zq_btn_login_nsaved_register);
		assertTrue(await(() -> ShadowDialog.getLatestDialog() instanceof QuickRegDialog));
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		String acc = text(R.id.zq_tv_login_saved_acc);
		assertTrue(acc, acc.startsWith("zq"));
		assertTrue(shown(R.id.zq_view_login_save));
		assertEquals(login.getString(R.string.toast_temporary_saved), ShadowToast.getTextOfLatestToast());
		assertTrue(new File(ImageUtils.getAccountPath(acc)).isFile());

		dialog.findViewById(R.id.zq_btn_reg_quick_ok).performClick();
		assertTrue(await(login::isFinishing));
		assertEquals(Integer.valueOf(0), code);
		assertTrue(ZQGameSDK.getInstance().isLogined());
		assertEquals(acc, savedUsers().get(0).getAccId());
		// Quick guests are saved with itype "1". The other tests check user type "3" after email
		// registration and "4" after LoginManager sign-in.
		assertEquals("1", savedUsers().get(0).getItype());
	}

	@Test
	public void accountLoginChecksFieldsAndPassword() {
		register("login@test.example", "secret1", "loginer");
		open(false);
		click(R.id.zq_btn_login_nsaved_login);
		assertTrue(shown(R.id.zq_view_login));
		assertEquals(login.getString(R.string.title_login), text(R.id.zq_tv_login_main_title));

		// Fields are checked in order, each with its own toast: an empty account, then an empty
		// password, and only then a wrong password, which the server rejects.
		click(R.id.zq_btn_login_login);
		assertTrue(toasted(R.string.toast_check_acc));
		type(R.id.zq_et_login_phone, "login@test.example");
		click(R.id.zq_btn_login_login);
		assertTrue(toasted(R.string.toast_check_pwd30));
		type(R.id.zq_et_login_pwd, "wrong1");
		click(R.id.zq_btn_login_login);
		assertTrue(toasted(R.string.r_pwd_error));
		assertFalse(login.isFinishing());

		type(R.id.zq_et_login_pwd, "secret1");
		click(R.id.zq_btn_login_login);
		assertTrue(await(login::isFinishing));
		assertEquals("loginer", ZQApiClient.getInstance().getNickName());
	}

	@Test
	public void savedAccountsLoginChooseAndDelete() {
		Account first = register("first@test.example", "secret1", "first");
		Account second = register("second@test.example", "secret2", "second");
		// The saved order decides which account the screen shows first, so second, at index 0, is
		// shown.
		ZQConfig.getAppConfig(test).saveUsers(Arrays.asList(second, first));
		open(true);
		assertTrue(shown(R.id.zq_view_login_save));
		assertEquals("second@test.example", text(R.id.zq_tv_login_saved_acc));

		click(R.id.zq_rl_login_saved_acc);
		// Row 1 of the account popup is first. Picking it makes it the shown account, and
		// reopening the screen still shows it, so the choice is stored.
		clickPopupRow(R.id.zq_lv_account_pop, 1, R.id.zq_ll_account_item);
		assertEquals("first@test.example", text(R.id.zq_tv_login_saved_acc));
		close();
		open(true);
		assertEquals("first@test.example", text(R.id.zq_tv_login_saved_acc));
		click(R.id.zq_btn_login_saved_login);
		assertTrue(await(login::isFinishing));
		assertEquals(Integer.valueOf(0), code);
		assertEquals("first", ZQApiClient.getInstance().getNickName());

		ZQApiClient.getInstance().logout();
		open(false);
		click(R.id.zq_rl_login_saved_acc);
		// Deleting row 0 twice removes both saved accounts because the list moves up after each
		// delete. With none left, the screen falls back to the no-saved view and the stored list
		// is empty.
		clickPopupRow(R.id.zq_lv_account_pop, 0, R.id.zq_rl_account_item_del);
		clickPopupRow(R.id.zq_lv_account_pop, 0, R.id.zq_rl_account_item_del);
		assertTrue(shown(R.id.zq_view_login_nsave));
		assertTrue(savedUsers().isEmpty());
	}

	@Test
	public void emailRegistrationLogsInAndRefusesARepeatedAccount() {
		open(false);
		click(R.id.zq_btn_login_nsaved_login);
		click(R.id.zq_btn_login_register);
		assertTrue(shown(R.id.zq_view_register));
		type(R.id.zq_et_register_phone, "not-an-address");
		click(R.id.zq_btn_register_confirm);
		assertTrue(toasted(R.string.toast_check_email));
		// The second round sends the same address again after a logout, reached through the saved
		// view's other-account button. It must end on the repeated-account toast with the screen
		// still open.
		for (int round = 0; round < 2; round++) {
			type(R.id.zq_et_register_phone, "new@test.example");
			click(R.id.zq_btn_register_confirm);
			// A valid address moves on to the setting page, where the nickname and both passwords
			// are entered.
			assertTrue(shown(R.id.zq_view_register_setting));
			type(R.id.zq_et_register_setting_nickname, "newbie");
			type(R.id.zq_et_register_setting_pwd, "secret3");
			type(R.id.zq_et_register_setting_rpwd, "secret3");
			click(R.id.zq_btn_register_setting_confirm);
			if (round == 0) {
				assertTrue(await(login::isFinishing));
				assertEquals("3", ZQApiClient.getInstance().getUserType());
				assertEquals("new@test.example", savedUsers().get(0).getAccId());
				ZQApiClient.getInstance().logout();
				open(false);
				click(R.id.zq_btn_login_saved_other);
				click(R.id.zq_btn_login_register);
			}
		}
		assertTrue(toasted(R.string.r_acc_repeard));
		assertFalse(login.isFinishing());
	}

	@Test
	public void forgottenPasswordAsksForTheResetMail() {
		register("forgot@test.example", "secret1", "forgot");
		open(false);
		click(R.id.zq_btn_login_nsaved_login);
		click(R.id.zq_tv_login_forget);
		assertTrue(shown(R.id.zq_view_password));
		assertEquals(login.getString(R.string.title_findpwd), text(R.id.zq_tv_login_main_title));
		type(R.id.zq_et_password_phone, "forgot@test.example");
		click(R.id.zq_btn_password_confirm);
		// The toast is matched by prefix because its text is not compared with a resource here.
		// getResetMails shows that the address reached the server.
		assertTrue(await(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Mail has been sent")));
		assertTrue(server.getResetMails().contains("forgot@test.example"));
	}

	@Test
	public void facebookLoginCancelledThenSignedIn() {
		open(true);
		// With no profile set, the press leaves the user on the no-saved view and logged out.
		click(R.id.zq_btn_fb_login_nsaved);
		assertTrue(shown(R.id.zq_view_login_nsave));
		assertFalse(ZQGameSDK.getInstance().isLogined());

		// The profile set here supplies the id and name that the next press signs in with. The
		// name becomes the saved account's nickname.
		LoginManager.getInstance().setSignedInProfile("fb1001", "Face User");
		click(R.id.zq_btn_fb_login_nsaved);
		assertTrue(await(login::isFinishing));
		assertEquals(Integer.valueOf(0), code);
		assertEquals("4", ZQApiClient.getInstance().getUserType());
		assertEquals("Face User", savedUsers().get(0).getNickName());
	}

	@Test
	public void termsPageOpensAndCloses() {
		open(false);
		click(R.id.zq_btn_login_nsaved_login);
		click(R.id.zq_btn_login_register);
		click(R.id.zq_tv_register_terms);
		Intent intent = shadowOf(login).getNextStartedActivity();
		assertEquals(ZQRegisterTermsActivity.class.getName(), intent.getComponent().getClassName());
		Activity terms = Robolectric.buildActivity(ZQRegisterTermsActivity.class, intent).setup().get();
		terms.findViewById(R.id.zq_ll_register_terms_close).performClick();
		assertTrue(terms.isFinishing());
	}

	@Test
	public void areaChooserOnRegisterAndPasswordPages() {
		open(false);
		click(R.id.zq_btn_login_nsaved_login);
		click(R.id.zq_btn_login_register);
		assertEquals("Hong Kong", text(R.id.zq_register_area));
		click(R.id.zq_rv_register_area_chooese_spinner);
		clickPopupRow(R.id.zq_lv_area_choose, 1, R.id.zq_rv_area_choose_item);
		assertEquals("Taiwan", text(R.id.zq_register_area));
		assertEquals("+886", text(R.id.zq_register_country_code));
		assertFalse(latestPopup().isShowing());

		click(R.id.zq_ll_login_main_back);
		click(R.id.zq_tv_login_forget);
		click(R.id.zq_rv_area_chooese_spinner);
		clickPopupRow(R.id.zq_lv_area_choose, 2, R.id.zq_rv_area_choose_item);
		assertEquals("Macao", text(R.id.zq_password_area));
		assertEquals("+853", text(R.id.zq_password_country_code));
	}

	@Test
	public void closedWithoutLoginAnswersCancelAndLogoutReopens() {
		open(true);
		// Closing without logging in answers -20 here. It answers -21 below, after a login the
		// server refused with the account-not-found toast.
		close();
		assertEquals(Integer.valueOf(-20), code);

		open(true);
		click(R.id.zq_btn_login_nsaved_login);
		type(R.id.zq_et_login_phone, "nobody@test.example");
		type(R.id.zq_et_login_pwd, "secret1");
		click(R.id.zq_btn_login_login);
		assertTrue(toasted(R.string.r_acc_not_find));
		close();
		assertEquals(Integer.valueOf(-21), code);

		register("out@test.example", "secret1", "out");
		assertEquals(0, ZQApiClient.getInstance().login("out@test.example", "secret1").getStatus());
		// Logging out from the test screen ends the session and starts the login screen again.
		test.findViewById(R.id.zq_btn_test_logout).performClick();
		assertFalse(ZQGameSDK.getInstance().isLogined());
		assertEquals(ZQLoginActivity.class.getName(),
				shadowOf(test).getNextStartedActivity().getComponent().getClassName());
	}
}
