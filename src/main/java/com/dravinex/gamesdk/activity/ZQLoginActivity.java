/*
 * Runs the SDK's login dialog as a single activity: nine page layouts live in the views array, and
 * showView makes only the chosen page's view visible, while onClick, back() and the Back key move
 * between pages. Saved accounts come from ZQConfig. The first saved account fills the
 * saved-account page, and the dropdown reorders or deletes accounts and writes the list back. Each
 * server call runs in an AsyncTask that shows the shared progressDialog, calls ZQApiClient off the
 * main thread and handles the result on the main thread; the login, Facebook, register and
 * password-reset tasks call showLoginSuccess and finish on success. Facebook sign-in goes through
 * LoginManager, onActivityResult, fetchUserInfo and FbLoginTask. If no login took effect,
 * onDestroy reports a code to the SDK's login responder.
 */
package com.dravinex.gamesdk.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.dravinex.gamesdk.ZQConfig;
import com.dravinex.gamesdk.ZQGameSDK;
import com.dravinex.gamesdk.api.Account;
import com.dravinex.gamesdk.api.ServerConstants;
import com.dravinex.gamesdk.api.ServerConstants.StateCode;
import com.dravinex.gamesdk.api.ZQApiClient;
import com.dravinex.gamesdk.utils.BitmapManager;
import com.dravinex.gamesdk.utils.ImageUtils;
import com.dravinex.gamesdk.utils.MD5;
import com.dravinex.gamesdk.utils.ResourceUtil;
import com.dravinex.gamesdk.utils.ToastUtil;
import com.dravinex.gamesdk.view.ProgressDialog;
import com.dravinex.gamesdk.view.QuickRegDialog;
import com.dravinex.gamesdk.view.ScodeCheckDialog;
import com.dravinex.gamesdk.view.TimeCount;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

/**
 * The activity is its own click listener. Buttons wired in initView, and the popup and dialog
 * items built with this activity as their listener, are told apart in onClick by comparing view
 * ids looked up by resource name.
 */
public class ZQLoginActivity extends ZQDialogActivity implements
		View.OnClickListener {

	public static final String TAG = "ZQLoginActivity";

	/**
	 * Each page constant is both a slot index in views and a value of currentPage. TOTAL_PAGE
	 * sizes the array, so a new page needs a new constant below it and a larger TOTAL_PAGE.
	 */
	private static final int	PAGE_LOGIN_NSAVED = 0;
	private static final int	PAGE_LOGIN_SAVED = 1;
	private static final int	PAGE_LOGIN = 2;
	private static final int	PAGE_REGISTER = 3;
	private static final int	PAGE_REGISTER_CHECK = 4;
	private static final int	PAGE_REGISTER_SETTING = 5;
	private static final int	PAGE_PASSWORD = 6;
	private static final int	PAGE_PASSWORD_CHECK = 7;
	private static final int	PAGE_PASSWORD_SETTING = 8;
	private static final int	TOTAL_PAGE = 9;

	private TextView tvLoginMainTitle;

	private ImageView ivLoginSavedHead;
	private ImageView ivLoginSavedType;

	private TextView tvLoginSavedAcc;
	private TextView tvPasswordArea;
	private TextView tvPasswordCountryCode;
	private TextView tvRegisterArea;
	private TextView tvRegisterCountryCode;

	private EditText etLoginPhone;
	private EditText etLoginPwd;
	private EditText etRegisterPhone;

	private TextView tvLoginForget;
	private TextView tvRegisterTerms;

	private Button btnLoginNsavedLogin;
	private Button btnLoginNsavedReg;
	private Button btnLoginLogin;
	private Button btnLoginRegister;


	private RelativeLayout fb_login;
	private Button fb_login_nsaved;

	private Button btnLoginSavedLogin;
	private Button btnLoginSavedOther;

	private Button btnRegisterConfirm;

	private Button btnPasswordConfirm;

	private TextView tvRegisterCheckPhone;
	private EditText etRegisterCheckCode;
	private Button btnRegisterCheckResend;
	private Button btnRegisterCheckConfirm;

	private EditText etRegisterSettingNickname;
	private EditText etRegisterSettingPwd;
	private EditText etRegisterSettingRpwd;
	private Button btnRegisterSettingConfirm;

	private TimeCount timeCount;
	private EditText etPasswordPhone;

	private EditText etPasswordSettingPwd;
	private EditText etPasswordSettingRpwd;
	private Button btnPasswordSettingConfirm;

	/**
	 * initView fills every slot. PAGE_REGISTER_CHECK and PAGE_PASSWORD_CHECK hold the same layout,
	 * so both flows share one code-entry screen and differ only in title and back target.
	 */
	private View[] views = new View[TOTAL_PAGE];

	private BitmapManager bmpManager;

	/**
	 * This is the account shown on the saved-account page and used by its login button. It is null
	 * when nothing is saved, and back() then returns from the login page to the guest page.
	 */
	private Account currentUser;

	private ZQConfig mZqConfig;

	private LinearLayout llLoginMainBack;
	private RelativeLayout rlLoginMainTitle;
	private RelativeLayout rlLoginSavedAcc;
	private RelativeLayout rlAreaChooeseSpinner;
	private RelativeLayout rlRgAreaChooeseSpinner;

	/**
	 * Holds the number or address typed on the register or password page. It carries across the
	 * register steps into RegisterTask and FindpwdTask, and it is kept in the instance state.
	 */
	private String phoneNumber;
	/**
	 * Passed as the third FindpwdTask argument and kept in the instance state alongside
	 * phoneNumber.
	 */
	private String code;
	private String email;
	/**
	 * Holds the text read from the scode dialog, so that CheckScodeTask's success path can hand it
	 * to RegQuickTask.
	 */
	private String scode;

	private AccountAdapter adapter;
	private AreaChooseAdapter areaChooseAdapter;

	/**
	 * Each popup is built the first time it opens and reused afterwards.
	 */
	private PopupWindow popAccount;
	private PopupWindow popAreaChoose;
	private PopupWindow popAreaRegister;

	private QuickRegDialog quickRegDialog;

	private ScodeCheckDialog scodeCheckDialog;

	/**
	 * One progress dialog serves every task: it is created on first use, shown in onPreExecute and
	 * dismissed in onPostExecute.
	 */
	private ProgressDialog progressDialog;

	/**
	 * Dialing codes compared against simpleCode in getPhoneMatchStr.
	 */
	public static final String PHONE_MATCH_MAINLAND = "86";
	public static final String PHONE_MATCH_TAIWAN = "886";
	public static final String PHONE_MATCH_HONGKONG = "852";
	public static final String PHONE_MATCH_SINGAPORE = "65";
	public static final String PHONE_MATCH_MACAO = "853";
	/**
	 * Holds the mobile-number pattern chosen by getPhoneMatchStr. It keeps its prior value, null
	 * at start, when the area code is none of the five constants.
	 */
	private String phoneNumMatch = null;

	/**
	 * Saved accounts, with index 0 being the account shown on the saved page. The dropdown
	 * handlers keep that order and persist it through mZqConfig.saveUsers.
	 */
	private List<Account> users = new ArrayList<Account>();

	/**
	 * Index into AreaChooseAdapter's area list; 0 makes the first entry the default in onCreate.
	 */
	private int areaMapPos = 0;
	HashMap<String, String> areaChooseMap;

	/**
	 * Dialing code of the chosen area. It is matched against the PHONE_MATCH constants and sent
	 * with the password-reset code request.
	 */
	private String simpleCode = null;

	private int currentPage = PAGE_LOGIN_NSAVED;

	private CallbackManager callbackManager;

	/**
	 * Starts true and is cleared on the worker thread by the quick-register, login, Facebook and
	 * register tasks. onDestroy uses it to choose between its two responder codes.
	 */
	private boolean loginCancle = true;

	private String fbId;

	/**
	 * fetchUserInfo appends the Facebook id and a picture path to this base to build the avatar
	 * address stored on the account.
	 */
	private String fbImgUri = "http://graph.facebook.com/";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The Facebook SDK is initialized and the callback manager created before the callback is
		// registered; onActivityResult later feeds login results into this same manager.
		FacebookSdk.sdkInitialize(this.getApplicationContext());
		callbackManager = CallbackManager.Factory.create();

		// Callback registration
		LoginManager.getInstance().registerCallback(callbackManager,
				new FacebookCallback<LoginResult>() {
					@Override
					public void onSuccess(LoginResult loginResult) {
						// 使用 AccessToken 取得用户的資料
						Log.i(TAG, "success");
						// On success the token is only passed on; the account itself is built once
						// the Graph request in fetchUserInfo returns.
						fetchUserInfo(loginResult.getAccessToken());
					}

					@Override
					public void onCancel() {
						// 取消登入
						Log.i(TAG, "onCancel");
					}

					@Override
					public void onError(FacebookException exception) {
						// 登入失败
						Log.i(TAG, "onError : " + exception.toString());
					}
				});


		setContentView(ResourceUtil.getLayout(this, "zq_login_main"));
		// The area map must be set before initView, which copies its area name and country code
		// into the register and password labels.
		areaChooseMap = AreaChooseAdapter.getAreaList(this).get(areaMapPos);
		simpleCode = areaChooseMap.get("simpleCode");
		getPhoneMatchStr(simpleCode);

		initView();

		Bitmap defaultImg = BitmapFactory.decodeResource(getResources(),
				ResourceUtil.getDrawble(this, "zq_head"));

		// Created after initView but before setLoginData, which calls loadBitmap on this manager.
		bmpManager = new BitmapManager(defaultImg);

		mZqConfig = ZQConfig.getAppConfig(this);

		users = mZqConfig.getUsers();

		// After the activity is recreated, the page, the phone and the code are restored, and the
		// phone is written back into the check page's label.
		if (savedInstanceState != null) {
			currentPage = savedInstanceState.getInt("currentPage");
			phoneNumber = savedInstanceState.getString("phoneNumber");
			code = savedInstanceState.getString("code");
			tvRegisterCheckPhone.setText(phoneNumber);
		}

		// When accounts are saved, a guest-page start becomes the saved-account page while any
		// other restored page is kept. The first saved account is loaded either way.
		if (!(users == null || users.isEmpty())) {
			if(currentPage == PAGE_LOGIN_NSAVED)
				currentPage = PAGE_LOGIN_SAVED;
			currentUser = users.get(0);
			setLoginData();
		}

		// Runs last, so the page chosen from the saved state and the saved accounts is the one
		// made visible.
		showView(currentPage);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("currentPage", currentPage);
		outState.putString("phoneNumber", phoneNumber);
		outState.putString("code", code);
	}

	/**
	 * Looks up each page root and control by resource name, stores the page roots in views and
	 * routes clicks to this activity. It must run after setContentView and after areaChooseMap is
	 * set.
	 */
	private void initView() {
		llLoginMainBack = (LinearLayout) findViewById(ResourceUtil.getId(this,
				"zq_ll_login_main_back"));
		llLoginMainBack.setOnClickListener(this);
		tvLoginMainTitle = (TextView) findViewById(ResourceUtil.getId(this,
				"zq_tv_login_main_title"));
		rlLoginMainTitle = (RelativeLayout) findViewById(ResourceUtil.getId(
				this, "zq_rl_login_main_title"));

		// 游客
		views[PAGE_LOGIN_NSAVED] = findViewById(ResourceUtil.getId(this,
				"zq_view_login_nsave"));

		btnLoginNsavedReg = (Button) findViewById(ResourceUtil.getId(this,
				"zq_btn_login_nsaved_register"));
		btnLoginNsavedReg.setOnClickListener(this);
		btnLoginNsavedLogin = (Button) findViewById(ResourceUtil.getId(this,
				"zq_btn_login_nsaved_login"));
		btnLoginNsavedLogin.setOnClickListener(this);
		fb_login_nsaved = (Button) findViewById(ResourceUtil.getId(this,
				"zq_btn_fb_login_nsaved"));
		// Both Facebook buttons are looked up by name and wired only if the layout contains them.
		if (fb_login_nsaved != null) {
			fb_login_nsaved.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Logging out first makes every tap start a fresh Facebook login that asks for
					// public_profile and user_friends, rather than relying on an earlier token.
					LoginManager.getInstance().logOut();
					LoginManager.getInstance().logInWithReadPermissions(
							ZQLoginActivity.this,
							Arrays.asList("public_profile", "user_friends"));
				}
			});
		}

		// 有记住一个账户
		views[PAGE_LOGIN_SAVED] = findViewById(ResourceUtil.getId(this,
				"zq_view_login_save"));

		ivLoginSavedHead = (ImageView) findViewById(ResourceUtil.getId(this,
				"zq_iv_login_saved_head"));
		rlLoginSavedAcc = (RelativeLayout) findViewById(ResourceUtil.getId(
				this, "zq_rl_login_saved_acc"));
		rlLoginSavedAcc.setOnClickListener(this);
		rlAreaChooeseSpinner = (RelativeLayout) findViewById(ResourceUtil
				.getId(this, "zq_rv_area_chooese_spinner"));
		rlAreaChooeseSpinner.setOnClickListener(this);
		ivLoginSavedType = (ImageView) findViewById(ResourceUtil.getId(this,
				"zq_iv_login_saved_type"));
		tvLoginSavedAcc = (TextView) findViewById(ResourceUtil.getId(this,
				"zq_tv_login_saved_acc"));
		btnLoginSavedOther = (Button) findViewById(ResourceUtil.getId(this,
				"zq_btn_login_saved_other"));
		btnLoginSavedOther.setOnClickListener(this);
		btnLoginSavedLogin = (Button) findViewById(ResourceUtil.getId(this,
				"zq_btn_login_saved_login"));
		btnLoginSavedLogin.setOnClickListener(this);

		// 账号登陆
		views[PAGE_LOGIN] = findViewById(ResourceUtil.getId(this,
				"zq_view_login"));

		etLoginPhone = (EditText) findViewById(ResourceUtil.getId(this,
				"zq_et_login_phone"));
		etLoginPwd = (EditText) findViewById(ResourceUtil.getId(this,
				"zq_et_login_pwd"));
		btnLoginLogin = (Button) findViewById(ResourceUtil.getId(this,
				"zq_btn_login_login"));
		btnLoginLogin.setOnClickListener(this);
		btnLoginRegister = (Button) findViewById(ResourceUtil.getId(this,
				"zq_btn_login_register"));
		btnLoginRegister.setOnClickListener(this);

		tvLoginForget = (TextView) findViewById(ResourceUtil.getId(this,
				"zq_tv_login_forget"));
		tvLoginForget.setOnClickListener(this);

		fb_login = (RelativeLayout) findViewById(ResourceUtil.getId(this, "fb_login"));
		if (fb_login != null) {
			fb_login.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					LoginManager.getInstance().logOut();
					LoginManager.getInstance().logInWithReadPermissions(ZQLoginActivity.this,
							Arrays.asList("public_profile", "user_friends"));
				}
			});
		}

		// 注册 第一页
		views[PAGE_REGISTER] = findViewById(ResourceUtil.getId(this,
				"zq_view_register"));

		etRegisterPhone = (EditText) findViewById(ResourceUtil.getId(this,
				"zq_et_register_phone"));
		tvRegisterTerms = (TextView) findViewById(ResourceUtil.getId(this,
				"zq_tv_register_terms"));
		tvRegisterTerms.setOnClickListener(this);
		btnRegisterConfirm = (Button) findViewById(ResourceUtil.getId(this,
				"zq_btn_register_confirm"));
		btnRegisterConfirm.setOnClickListener(this);

		rlRgAreaChooeseSpinner = (RelativeLayout) findViewById(ResourceUtil
				.getId(this, "zq_rv_register_area_chooese_spinner"));
		rlRgAreaChooeseSpinner.setOnClickListener(this);
		tvRegisterArea = (TextView) findViewById(ResourceUtil.getId(this, "zq_register_area"));
		tvRegisterArea.setText(areaChooseMap.get("area"));
		tvRegisterCountryCode = (TextView) findViewById(ResourceUtil.getId(this, "zq_register_country_code"));
		tvRegisterCountryCode.setText(areaChooseMap.get("countryCode"));

		// One assignment puts the same check layout into both check slots.
		views[PAGE_REGISTER_CHECK] = views[PAGE_PASSWORD_CHECK] = findViewById(ResourceUtil.getId(this,
				"zq_view_register_check"));

		tvRegisterCheckPhone = (TextView) findViewById(ResourceUtil.getId(this,
				"zq_tv_register_check_phone"));
		etRegisterCheckCode = (EditText) findViewById(ResourceUtil.getId(this,
				"zq_et_register_check_code"));
		btnRegisterCheckResend = (Button) findViewById(ResourceUtil.getId(this,
				"zq_btn_register_check_resend"));
		btnRegisterCheckResend.setOnClickListener(this);
		btnRegisterCheckConfirm = (Button) findViewById(ResourceUtil.getId(
				this, "zq_btn_register_check_confirm"));
		btnRegisterCheckConfirm.setOnClickListener(this);

		// 注册 第二页
		views[PAGE_REGISTER_SETTING] = findViewById(ResourceUtil.getId(this,
				"zq_view_register_setting"));

		etRegisterSettingNickname = (EditText) findViewById(ResourceUtil
				.getId(this, "zq_et_register_setting_nickname"));
		etRegisterSettingNickname
				.addTextChangedListener(new MyTextWatcher(etRegisterSettingNickname));
		etRegisterSettingPwd = (EditText) findViewById(ResourceUtil.getId(this,
				"zq_et_register_setting_pwd"));
		etRegisterSettingRpwd = (EditText) findViewById(ResourceUtil.getId(this,
				"zq_et_register_setting_rpwd"));
		btnRegisterSettingConfirm = (Button) findViewById(ResourceUtil.getId(
				this, "zq_btn_register_setting_confirm"));
		btnRegisterSettingConfirm.setOnClickListener(this);

		// 忘记密码 第一页
		views[PAGE_PASSWORD] = findViewById(ResourceUtil.getId(this,
				"zq_view_password"));

		etPasswordPhone = (EditText) findViewById(ResourceUtil.getId(this,
				"zq_et_password_phone"));
		btnPasswordConfirm = (Button) findViewById(ResourceUtil.getId(this,
				"zq_btn_password_confirm"));
		btnPasswordConfirm.setOnClickListener(this);

		tvPasswordArea = (TextView) findViewById(ResourceUtil.getId(this, "zq_password_area"));
		tvPasswordArea.setText(areaChooseMap.get("area"));
		tvPasswordCountryCode = (TextView) findViewById(ResourceUtil.getId(this, "zq_password_country_code"));
		tvPasswordCountryCode.setText(areaChooseMap.get("countryCode"));

		// 忘记密码 第二页
		views[PAGE_PASSWORD_SETTING] = findViewById(ResourceUtil.getId(this,
				"zq_view_password_setting"));

		etPasswordSettingPwd = (EditText) findViewById(ResourceUtil.getId(this,
				"zq_et_password_setting_pwd"));
		etPasswordSettingRpwd = (EditText) findViewById(ResourceUtil.getId(
				this, "zq_et_password_setting_rpwd"));
		btnPasswordSettingConfirm = (Button) findViewById(ResourceUtil.getId(
				this, "zq_btn_password_setting_confirm"));
		btnPasswordSettingConfirm.setOnClickListener(this);

		// 设定验证码60秒
		timeCount = new TimeCount(60000L, 1000L, btnRegisterCheckResend, this);

		// 阿拉伯语输入框右对齐
		final String pwdHint = etLoginPwd.getHint().toString();
		Locale locale = getResources().getConfiguration().locale;
		// The test uses endsWith on the language code, so a language code of ar gives
		// right-aligned input in the fields listed.
		if (locale.getLanguage().endsWith("ar")) {
			etLoginPhone.setGravity(Gravity.RIGHT| Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
			etLoginPwd.setGravity(Gravity.RIGHT| Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
			etRegisterPhone.setGravity(Gravity.RIGHT| Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
			etRegisterCheckCode.setGravity(Gravity.RIGHT| Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
			etRegisterSettingNickname.setGravity(Gravity.RIGHT| Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
			etRegisterSettingPwd.setGravity(Gravity.RIGHT| Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
			etPasswordPhone.setGravity(Gravity.RIGHT| Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
			etPasswordSettingPwd.setGravity(Gravity.RIGHT| Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
			etPasswordSettingRpwd.setGravity(Gravity.RIGHT| Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
		}

		// metek版本
		etLoginPhone.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// When the phone field holds exactly this fixed string, the password hint switches
				// to a fixed text; any other content restores the captured hint.
				if("dravinex".equals(s.toString())) {
					etLoginPwd.setHint("1.0.0.3");
				} else {
					etLoginPwd.setHint(pwdHint);
				}
			}
		});
	}

	/**
	 * Asks the Graph API for the signed-in user's profile asynchronously. On an error-free HTTP
	 * 200 reply, the callback turns the id and name into a Facebook-type Account, makes it
	 * currentUser, loads its avatar and starts FbLoginTask with the app id, account id and
	 * nickname.
	 */
	private void fetchUserInfo(AccessToken accessToken) {
		final GraphRequest request = GraphRequest.newMeRequest(
				accessToken, new GraphRequest.GraphJSONObjectCallback() {
					@Override
					public void onCompleted(JSONObject object,
											GraphResponse response) {
						try {
							// A Graph error shows the token toast. A reply with no error and a
							// status other than 200 does nothing.
							if (response.getError() != null) {
								// handle error
								Toast.makeText(
										ZQLoginActivity.this,
										ResourceUtil.getString(getApplicationContext(),
												"r_token_error"), Toast.LENGTH_SHORT).show();
							} else if (response.getConnection().getResponseCode() == HttpURLConnection.HTTP_OK){
								Account account = new Account();
								Log.i(TAG, "fb object: " + object.toString());
								fbId = object.getString("id");
								account.setAccId(fbId);
								Log.i(TAG, "id : " + account.getAccId());
								account.setAppId(ZQApiClient.getInstance().getProjectId());
								// Example: for id 42 the image address is fbImgUri followed by
								// 42/picture?type=large.
								String imgUri = fbImgUri + fbId + "/picture?type=large";
								account.setNickName(object.getString("name"));
								account.setItype(ServerConstants.ITYPE_FACEBOOK);
								account.setImg(imgUri);
								currentUser = account;
								bmpManager.loadBitmap(imgUri, ivLoginSavedHead);
								new FbLoginTask(getApplicationContext())
										.execute(
												currentUser
														.getAppId(),
												currentUser
														.getAccId(),
												currentUser
														.getNickName());
							}

						} catch (Exception e) {
							// A missing JSON key, or a failure while reading the response code,
							// ends here with the generic error toast.
							ToastUtil.toastFromResId(ZQLoginActivity.this,
									ResourceUtil.getString(getApplicationContext(), "r_unknown_error"));
						}
					}
				});
		request.executeAsync();
	}

	/**
	 * Fills the saved-account page from currentUser. Facebook accounts show their nickname and all
	 * others their account id; phone-type accounts get the phone icon and every other type the
	 * user icon. A null currentUser only resets the head image.
	 */
	private void setLoginData() {
		if (currentUser == null) {
			ivLoginSavedHead.setImageResource(ResourceUtil.getDrawble(this,
					"zq_head"));
		} else {
			// getItype is called on the returned value, so a non-null currentUser needs a non-null
			// type here.
			if(currentUser.getItype().equals(ServerConstants.ITYPE_FACEBOOK)) { // fb用户use nickname
				tvLoginSavedAcc.setText(currentUser.getNickName());
			} else {
				tvLoginSavedAcc.setText(currentUser.getAccId());
			}
			if(ServerConstants.ITYPE_PHONE.equals(currentUser.getItype())) {
				ivLoginSavedType.setImageResource(ResourceUtil.getDrawble(this,
						"zq_ic_phone"));
			} else {
				ivLoginSavedType.setImageResource(ResourceUtil.getDrawble(this,
						"zq_ic_user"));
			}

			bmpManager.loadBitmap(currentUser.getImg(), ivLoginSavedHead);
		}
	}

	/**
	 * Records the page, hides every visible slot and shows the requested one, then sets the title
	 * bar. Every slot must be non-null, because the loop reads each one.
	 */
	private void showView(int viewId) {
		currentPage = viewId;
		for (View view : views) {
			if (view.getVisibility() == View.VISIBLE)
				view.setVisibility(View.GONE);
		}
		if (views[currentPage].getVisibility() == View.GONE)
			views[currentPage].setVisibility(View.VISIBLE);
		rlLoginMainTitle.setVisibility(View.VISIBLE);
		switch (viewId) {
		// The saved page re-enables the two buttons that the account dropdown disables. It then
		// falls through so that, like the guest page, it hides the title bar.
		case PAGE_LOGIN_SAVED:
			btnLoginSavedOther.setClickable(true);
			btnLoginSavedLogin.setClickable(true);
		case PAGE_LOGIN_NSAVED:
			rlLoginMainTitle.setVisibility(View.GONE);
			break;
		case PAGE_LOGIN:
			tvLoginMainTitle.setText(ResourceUtil.getString(this,
					"title_login"));
			break;
		case PAGE_REGISTER:
		case PAGE_REGISTER_CHECK:
			tvLoginMainTitle.setText(ResourceUtil.getString(this,
					"title_register"));
			break;
		case PAGE_REGISTER_SETTING:
			tvLoginMainTitle.setText(ResourceUtil.getString(this,
					"title_register_setting"));
			break;
		case PAGE_PASSWORD:
		case PAGE_PASSWORD_CHECK:
			tvLoginMainTitle.setText(ResourceUtil.getString(this,
					"title_findpwd"));
			break;
		case PAGE_PASSWORD_SETTING:
			tvLoginMainTitle.setText(ResourceUtil.getString(this,
					"title_newpwd"));
			break;
		}
	}

	@Override
	public void onClick(View v) {

		// 可以登陆
		if (v.getId() == ResourceUtil.getId(this, "zq_btn_login_nsaved_login")) {
			showView(PAGE_LOGIN);
		}

		// 快速注册
		else if (v.getId() == ResourceUtil.getId(this,
				"zq_btn_login_nsaved_register")) {
			// The empty string is the scode argument that RegQuickTask hands to regQuick.
			new RegQuickTask(this).execute("");
		}

		// 其他登陆
		else if (v.getId() == ResourceUtil.getId(this, "zq_btn_login_saved_other")) {
			showView(PAGE_LOGIN);
		}

		// 保存账号快速登陆
		else if (v.getId() == ResourceUtil.getId(this,
				"zq_btn_login_saved_login")) {
			// Facebook accounts log in by app id, account id and nickname. Quick accounts first
			// need an SD card and otherwise stop with a toast. All other types send the stored
			// account id, password and type.
			if(currentUser.getItype().equals(ServerConstants.ITYPE_FACEBOOK)) {
				new FbLoginTask(this.getApplicationContext()).execute(
						currentUser.getAppId(),
						currentUser.getAccId(), currentUser.getNickName());
			} else if(currentUser.getItype().equals(ServerConstants.ITYPE_QUICK) && !ZQConfig.getAppConfig(this).hasSDCard()) {
				ToastUtil.toastStr(this, this.getResources().getString(ResourceUtil.getString(this, "r_check_sd_card")));
				return;
			} else {
				new LoginTask(this).execute(currentUser.getAccId(),
						currentUser.getPwd(), currentUser.getItype());
			}
		}

		// 已保存账号下拉列表
		else if (v.getId() == ResourceUtil.getId(this, "zq_rl_login_saved_acc")) {
			// The popup is created once, at the account row's current width; later taps toggle the
			// same window.
			if (popAccount == null) {
				View view = LayoutInflater.from(this).inflate(
						ResourceUtil.getLayout(this, "zq_account_pop"), null);
				ListView listView = (ListView) view.findViewById(ResourceUtil
						.getId(this, "zq_lv_account_pop"));
				adapter = new AccountAdapter(this, users, this);
				listView.setAdapter(adapter);
				popAccount = new PopupWindow(view, rlLoginSavedAcc.getWidth(),
						LinearLayout.LayoutParams.WRAP_CONTENT);
			}
			if (popAccount.isShowing()) {
				popAccount.dismiss();
				btnLoginSavedOther.setClickable(true);
				btnLoginSavedLogin.setClickable(true);
			} else {
				popAccount.showAsDropDown(rlLoginSavedAcc);
				// The two buttons are disabled while the list is open and re-enabled on the
				// toggle, selection and last-account delete paths.
				btnLoginSavedOther.setClickable(false);
				btnLoginSavedLogin.setClickable(false);
			}
		}

		// 选择下拉列表中的账号
		else if (v.getId() == ResourceUtil.getId(this,
				"zq_ll_account_item")) {
			popAccount.dismiss();
			// The row's tag holds its list index. Example: with users [A, B, C], tapping index 2
			// shows C and saves [C, A, B], so C comes first next time.
			int pos = (Integer) v.getTag();
			currentUser = users.get(pos);
			setLoginData();
			users.remove(pos);
			users.add(0, currentUser);
			mZqConfig.saveUsers(users);
			btnLoginSavedOther.setClickable(true);
			btnLoginSavedLogin.setClickable(true);
		}

		// 删除下拉列表中的账号
		else if (v.getId() == ResourceUtil.getId(this,
				"zq_rl_account_item_del")) {
			int position = (Integer) v.getTag();
			// Removing a Facebook account also ends the current Facebook session.
			if(users.get(position).getItype().equals(ServerConstants.ITYPE_FACEBOOK)){
					LoginManager.getInstance().logOut();
					}
			users.remove(position);
			// If accounts remain, the new first one becomes current and the list refreshes. If the
			// last one is removed, the popup closes and the guest page appears. Either way the
			// labels are refreshed and the list is saved.
			if (!users.isEmpty()) {
				currentUser = users.get(0);
				adapter.notifyDataSetChanged();
			} else {
				popAccount.dismiss();
				currentUser = null;
				showView(PAGE_LOGIN_NSAVED);
				btnLoginSavedOther.setClickable(true);
				btnLoginSavedLogin.setClickable(true);
			}
			setLoginData();
			mZqConfig.saveUsers(users);
		}

		// 获得scode校验码，之后直接激活
		else if (v.getId() == ResourceUtil.getId(this, "zq_btn_scode_check_confirm")) {
			// The confirm button belongs to scodeCheckDialog, and its text is read only while the
			// dialog is showing.
			if(scodeCheckDialog != null && scodeCheckDialog.isShowing()) {
				TextView etScodeCheck = (TextView) scodeCheckDialog.findViewById(ResourceUtil.getId(this, "zq_et_scode_check_code"));
				String language = this.getResources().getConfiguration().locale.getLanguage();
				if (language.endsWith("ar")) {
					etScodeCheck.setGravity(Gravity.RIGHT| Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
				}
				scode = etScodeCheck.getText().toString().trim();
				scodeCheckDialog.dismiss();
				new CheckScodeTask(this).execute(scode);
			}
		}

		// 登陆
		else if (v.getId() == ResourceUtil.getId(this, "zq_btn_login_login")) {
			// Both fields are trimmed before the checks and before the request.
			String loginAcc = etLoginPhone.getText().toString().trim();
			String loginPwd = etLoginPwd.getText().toString().trim();
			if(checkAcc(loginAcc) && checkPwd30(loginPwd)) {
				boolean isQuick = false;
				// The SD card check looks at the saved currentUser's type, not the typed account,
				// and the request here goes out with the phone type.
				if( currentUser != null && currentUser.getItype().equals(ServerConstants.ITYPE_QUICK)) // 保存账号快速登陆
					isQuick = true;
				boolean hasSDCard = ZQConfig.getAppConfig(this).hasSDCard();
				if( isQuick && !hasSDCard) { // 有SDcard才能读快捷账号
					ToastUtil.toastStr(this, this.getResources().getString(ResourceUtil.getString(this, "r_check_sd_card")));
					return;
				}
				new LoginTask(this).execute(loginAcc, loginPwd, ServerConstants.ITYPE_PHONE);
			}
		}

		// 注册
		else if (v.getId() == ResourceUtil.getId(this, "zq_btn_login_register")) {
			Log.i("ZQDebug", "click 1");
			 Log.i("ZQDebug", "showView(PAGE_REGISTER)");
			showView(PAGE_REGISTER);
		}

		else if (v.getId() == ResourceUtil
				.getId(this, "zq_btn_register_confirm")) {
			// The value stays in phoneNumber for RegisterTask and must pass checkEmail before the
			// settings page opens.
			phoneNumber = etRegisterPhone.getText().toString();
			if(checkEmail(phoneNumber)) {
				showView(PAGE_REGISTER_SETTING);
			}
		}

		// 设置新账号昵称密码，直接激活
		else if (v.getId() == ResourceUtil.getId(this,
				"zq_btn_register_setting_confirm")) {
			String nick = etRegisterSettingNickname.getText().toString().trim();
			String pwd = etRegisterSettingPwd.getText().toString().trim();
			String rpwd = etRegisterSettingRpwd.getText().toString().trim();
			if(checkNickName(nick) && checkPwd(pwd, rpwd)) {
				// The two trailing empty strings fill the last two register arguments.
				new RegisterTask(this).execute(phoneNumber, pwd, nick, "","");
			}
		}

		// 忘记密码
		else if (v.getId() == ResourceUtil.getId(this, "zq_tv_login_forget")) {
			showView(PAGE_PASSWORD);
		}

		else if (v.getId() == ResourceUtil.getId(this, "zq_tv_login_temporary")) {

		}

		// 忘记密码 申请发送验证码
		else if (v.getId() == ResourceUtil
				.getId(this, "zq_btn_password_confirm")) {
			phoneNumber = etPasswordPhone.getText().toString().trim();
			// Sends the value together with the chosen area's simpleCode; success only shows a
			// toast and stays on the page.
			if(checkEmail(phoneNumber))
				new FindpwdCodeTask(this).execute(phoneNumber, simpleCode);
		}

		// 忘记密码 设定密码提交
		else if (v.getId() == ResourceUtil.getId(this,
				"zq_btn_password_setting_confirm")) {
			String pwd = etPasswordSettingPwd.getText().toString().trim();
			String rpwd = etPasswordSettingRpwd.getText().toString().trim();
			// Combines the phoneNumber from the reset request with the new password and the code
			// field.
			if(checkPwd(pwd, rpwd))
				new FindpwdTask(this).execute(phoneNumber, pwd, code);
		}

		// back
		else if (v.getId() == ResourceUtil.getId(this, "zq_ll_login_main_back")) {
			// An open area list is closed first, so the back control on a page with that list open
			// only closes the list.
			if(popAreaChoose != null && popAreaChoose.isShowing()) {
				popAreaChoose.dismiss();
			} else if(popAreaRegister != null && popAreaRegister.isShowing()) {
				popAreaRegister.dismiss();
			} else {
				back();
			}
		}

		else if (v.getId() == ResourceUtil.getId(this, "zq_rv_area_chooese_spinner")) {
			if(popAreaChoose == null) {
				View view = LayoutInflater.from(this).inflate(
						ResourceUtil.getLayout(this, "zq_area_choose_pop"), null);
				ListView listView = (ListView) view.findViewById(ResourceUtil
						.getId(this, "zq_lv_area_choose"));
				areaChooseAdapter = new AreaChooseAdapter(this, this);
				listView.setAdapter(areaChooseAdapter);
				// The popup is as wide as the spinner and three spinner heights tall, measured the
				// first time it opens.
				popAreaChoose = new PopupWindow(view, rlAreaChooeseSpinner.getWidth(),
						rlAreaChooeseSpinner.getHeight() * 3);
			}

			if(popAreaChoose.isShowing()) {
				popAreaChoose.dismiss();
				btnPasswordConfirm.setClickable(true);
			} else {
				popAreaChoose.showAsDropDown(rlAreaChooeseSpinner);
				// The password confirm button stays disabled while this list is open.
				btnPasswordConfirm.setClickable(false);
			}
		}

		else if (v.getId() == ResourceUtil.getId(this, "zq_rv_area_choose_item")) {
			// The tag is the area index. The chosen code updates simpleCode and phoneNumMatch on
			// any page, but the labels change only on the password or register page, and each of
			// those closes its own popup.
			areaMapPos = (Integer) v.getTag();
			areaChooseMap = (HashMap<String, String>)areaChooseAdapter.getItem(areaMapPos);
			simpleCode = areaChooseMap.get("simpleCode");
			getPhoneMatchStr(simpleCode);
			Log.i(TAG, "simpleCode : " + simpleCode);
			if(currentPage == PAGE_PASSWORD) {
				popAreaChoose.dismiss();
				tvPasswordArea.setText(areaChooseMap.get("area"));
				tvPasswordCountryCode.setText(areaChooseMap.get("countryCode"));
				btnPasswordConfirm.setClickable(true);
			}
			if(currentPage == PAGE_REGISTER) {
				popAreaRegister.dismiss();
				tvRegisterArea.setText(areaChooseMap.get("area"));
				tvRegisterCountryCode.setText(areaChooseMap.get("countryCode"));
				btnRegisterConfirm.setClickable(true);
			}
		}

		else if (v.getId() == ResourceUtil
				.getId(this, "zq_rv_register_area_chooese_spinner")) {
			if(popAreaRegister == null) {
				View view = LayoutInflater.from(this).inflate(
						ResourceUtil.getLayout(this, "zq_area_choose_pop"), null);
				ListView listView = (ListView) view.findViewById(ResourceUtil
						.getId(this, "zq_lv_area_choose"));
				areaChooseAdapter = new AreaChooseAdapter(this, this);
				listView.setAdapter(areaChooseAdapter);
				// Built the same way as the password page's area list, but anchored to the
				// register spinner.
				popAreaRegister = new PopupWindow(view, rlRgAreaChooeseSpinner.getWidth(),
						rlRgAreaChooeseSpinner.getHeight() * 3);
			}

			if(popAreaRegister.isShowing()) {
				popAreaRegister.dismiss();
				btnRegisterConfirm.setClickable(true);
			} else {
				popAreaRegister.showAsDropDown(rlRgAreaChooeseSpinner);
				// The register confirm button stays disabled while this list is open.
				btnRegisterConfirm.setClickable(false);
			}
		}

		else if (v.getId() == ResourceUtil.getId(this, "zq_tv_register_terms")) {
			// Opens the terms page as a separate activity on top of this one.
			Intent intent = new Intent(this, ZQRegisterTermsActivity.class);
			startActivity(intent);
		}
	}

	/**
	 * Chooses a mobile-number pattern for five dialing codes. Example: 86 needs 11 digits starting
	 * 13, 14, 15, 17 or 18, so 13812345678 matches; 886 needs 9 digits starting with 9; 852 needs
	 * 8 digits starting with 9 or 6; 65 needs 8 digits starting with 9 or 8; 853 needs 8 digits
	 * starting with 6. simpleCode must be non-null.
	 */
	private void getPhoneMatchStr(String simpleCode) {
		if(simpleCode.equals(PHONE_MATCH_MAINLAND))
			phoneNumMatch = "^((13[0-9])|(14[0-9])|(15[0-9])|(17[0-9])|(18[0-9]))\\d{8}$";
		else if(simpleCode.equals(PHONE_MATCH_TAIWAN))
			phoneNumMatch = "^(9[0-9])\\d{7}$";
		else if(simpleCode.equals(PHONE_MATCH_HONGKONG))
			phoneNumMatch = "^(9[0-9]|(6[0-9]))\\d{6}$";
		else if(simpleCode.equals(PHONE_MATCH_SINGAPORE))
			phoneNumMatch = "^((9[0-9])|(8[0-9]))\\d{6}$";
		else if(simpleCode.equals(PHONE_MATCH_MACAO))
			phoneNumMatch = "^(6[0-9])\\d{6}$";
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if(popAreaChoose != null && popAreaChoose.isShowing()) {
				popAreaChoose.dismiss();
			} else if(popAreaRegister != null && popAreaRegister.isShowing()) {
				popAreaRegister.dismiss();
			} else {
				back();
			}
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	/**
	 * Maps each inner page to its parent page. The guest and saved pages have no case, so back
	 * does nothing there. Example: both the register settings page and the password settings page
	 * go back to the first register page.
	 */
	private void back() {
		Log.i("ZQDebug", "currentPage = " + currentPage);
		switch (currentPage) {
		case PAGE_LOGIN:
			// Without a current account, the login page returns to the guest page.
			if (currentUser != null) {
				showView(PAGE_LOGIN_SAVED);
			} else {
				showView(PAGE_LOGIN_NSAVED);
			}
			break;

		case PAGE_REGISTER:
			showView(PAGE_LOGIN);
			break;
		case PAGE_REGISTER_CHECK:
			showView(PAGE_REGISTER);
			break;
		case PAGE_REGISTER_SETTING:
			showView(PAGE_REGISTER);
			break;

		case PAGE_PASSWORD:
			showView(PAGE_LOGIN);
			break;

		case PAGE_PASSWORD_CHECK:
			showView(PAGE_PASSWORD);
			break;

		case PAGE_PASSWORD_SETTING:
			showView(PAGE_REGISTER);
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (progressDialog != null && progressDialog.isShowing())
			progressDialog.dismiss();
		if (popAccount != null && popAccount.isShowing())
			popAccount.dismiss();

		if(!ZQApiClient.getInstance().isLogin()) {
			if(loginCancle) {
				ZQGameSDK.getInstance().getLoginResponser()
						.onResponse(-20, "", null);
			} else {
				ZQGameSDK.getInstance().getLoginResponser()
						.onResponse(-21, "", null);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Facebook 登录结果回传
		callbackManager.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 快速注册+保存
	 */
	private class RegQuickTask extends AsyncTask<String, Void, Account> {

		private Context context;

		public RegQuickTask(Context context) {
			this.context = context;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (progressDialog == null)
				progressDialog = new ProgressDialog(context);
			progressDialog.show();
		}

		@Override
		protected Account doInBackground(String... params) {
			// Cleared on the worker thread before the request, so onDestroy counts any run of this
			// task as a login attempt.
			loginCancle = false;
			return ZQApiClient.getInstance().regQuick(params[0]);
		}

		@Override
		protected void onPostExecute(Account result) {
			super.onPostExecute(result);
			if (progressDialog != null && progressDialog.isShowing())
				progressDialog.dismiss();
			// A null result means no response arrived; a non-success status is shown through
			// ToastUtil.toast.
			if (result == null) {
				ToastUtil.toastFromResId(context,
						ResourceUtil.getString(context, "r_not_connect"));
			} else if (result.getStatus() == StateCode.R_SUCCESS) {
				// 把账号密码截图保存到SD卡
				try {
					currentUser = result;
					// Renders the new account id and password into an off-screen copy of a layout
					// and saves it to the account path at quality 70.
					View view = LayoutInflater.from(context).inflate(ResourceUtil.getLayout(context, "zq_quick_reg_save"), null);
					EditText et_quickreg_id = (EditText)view.findViewById(ResourceUtil.getId(context, "zq_et_quickreg_id"));
					EditText et_quickreg_pwd = (EditText)view.findViewById(ResourceUtil.getId(context, "zq_et_quickreg_pwd"));
					et_quickreg_id.setText(result.getAccId());
					et_quickreg_pwd.setText(result.getPwd());
					Log.i("ZQDebug", "Accid=" + result.getAccId());
					view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT ,LinearLayout.LayoutParams.MATCH_PARENT));
			        view.buildDrawingCache();

			        // Measuring with UNSPECIFIED lets the layout take its natural size, and
			        // layout() gives it those bounds, so the drawing cache has a size to capture.
			        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
			        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
			        view.setDrawingCacheEnabled( true) ;
			        Bitmap bitmap = view.getDrawingCache();
					ImageUtils.saveImageToSD(ImageUtils.getAccountPath(result.getAccId()),bitmap,70);
					// A second copy of the layout has its text aligned to the end and is saved
					// under the account id plus _2.
					View view_2 = LayoutInflater.from(context).inflate(ResourceUtil.getLayout(context, "zq_quick_reg_save"), null);
					EditText et_quickreg_id_2 = (EditText)view_2.findViewById(ResourceUtil.getId(context, "zq_et_quickreg_id"));
					EditText et_quickreg_pwd_2 = (EditText)view_2.findViewById(ResourceUtil.getId(context, "zq_et_quickreg_pwd"));
					et_quickreg_id_2.setText(result.getAccId());
					et_quickreg_pwd_2.setText(result.getPwd());
					et_quickreg_id_2.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
					et_quickreg_pwd_2.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
			        view_2.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT ,LinearLayout.LayoutParams.MATCH_PARENT));
			        view_2.buildDrawingCache();

			        view_2.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
			        view_2.layout(0, 0, view_2.getMeasuredWidth(), view_2.getMeasuredHeight());
			        view_2.setDrawingCacheEnabled( true) ;
			        Bitmap bitmap_2 = view_2.getDrawingCache();
					ImageUtils.saveImageToSD(ImageUtils.getAccountPath(result.getAccId() + "_2"),bitmap_2,70);
					// Only the first image is announced to the media scanner.
					context.sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", Uri.parse("file://" + ImageUtils.getAccountPath(result.getAccId()))));
					Log.i("ZQDebug", "sava img path = "+"file://" + ImageUtils.getAccountPath(result.getAccId()));
					ToastUtil.toastFromResId(context,ResourceUtil.getString(context, "toast_temporary_saved"));
				} catch (Exception e) {
					System.out.println(e.toString());
					ToastUtil.toastFromResId(context,ResourceUtil.getString(context, "toast_temporary_nsaved"));
				}
				// 之后只使用MD5后的密码
				result.setPwd(MD5.md5(result.getPwd()));
				showView(PAGE_LOGIN_SAVED);
				setLoginData();
				// The dialog is created once. Its button closes it and logs in with the result's
				// id and hashed password.
				if(quickRegDialog == null)
					quickRegDialog = new QuickRegDialog(context, new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							quickRegDialog.dismiss();
							new LoginTask(context).execute(
									result.getAccId(),
									result.getPwd());
						}
					});
				quickRegDialog.show();
			} else {
				ToastUtil.toast(context, result.getStatus());
			}
		}
	}

	/**
	 * 登陆
	 */
	private class LoginTask extends AsyncTask<String, Void, Account> {

		private Context context;

		public LoginTask(Context context) {
			this.context = context;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (progressDialog == null)
				progressDialog = new ProgressDialog(context);
			progressDialog.show();
		}

		@Override
		protected Account doInBackground(String... params) {
			loginCancle = false;
			// Only params[0] and params[1] are passed to login.
			return ZQApiClient.getInstance().login(params[0], params[1]);
		}

		@Override
		protected void onPostExecute(Account result) {
			super.onPostExecute(result);
			if (progressDialog != null && progressDialog.isShowing())
				progressDialog.dismiss();
			// Success hands the account to showLoginSuccess and closes the activity. R_HAS_BIND
			// fills the account id into the bind message.
			if (result.getStatus() == StateCode.R_SUCCESS) {
				showLoginSuccess(result);
				finish();
			} else if(result.getStatus() == StateCode.R_HAS_BIND){
				ToastUtil.toastStr(context,context.getString(ResourceUtil.getString(context, "toast_temporary_hasbind"), result.getAccId()));
			}  else {
				ToastUtil.toast(context, result.getStatus());
			}
		}
	}

	/**
	 * Facebook 登陆
	 */
	private class FbLoginTask extends AsyncTask<String, Void, Account> {

		private Context context;

		public FbLoginTask(Context context) {
			this.context = context;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (progressDialog == null)
				progressDialog = new ProgressDialog(ZQLoginActivity.this);
			progressDialog.show();
		}

		@Override
		protected Account doInBackground(String... params) {
			loginCancle = false;
			// Parameters are the app id, the Facebook account id and the nickname.
			return ZQApiClient.getInstance().fbLogin(params[0], params[1], params[2] );
		}

		@Override
		protected void onPostExecute(Account result) {
			super.onPostExecute(result);
			if (progressDialog != null && progressDialog.isShowing())
				progressDialog.dismiss();
			if (result.getStatus() == StateCode.R_SUCCESS) {
				showLoginSuccess(result);
				finish();
			} else if(result.getStatus() == StateCode.R_APPID_INVALID){
				// R_APPID_INVALID asks the user, with a long toast, to authorize again.
				Toast.makeText(context,getResources().getString(ResourceUtil.getString(ZQLoginActivity.this, "re_authorize")), Toast.LENGTH_LONG).show();
			} else if(result.getStatus() == StateCode.R_HAS_BIND){
				ToastUtil.toastStr(context,context.getString(ResourceUtil.getString(context, "toast_temporary_hasbind"), result.getAccId()));
			}  else {
				ToastUtil.toast(context, result.getStatus());
			}
		}
	}



	/**
	 * 注册
	 */
	private class RegisterTask extends AsyncTask<String, Void, Account> {

		private Context context;

		public RegisterTask(Context context) {
			this.context = context;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (progressDialog == null)
				progressDialog = new ProgressDialog(context);
			progressDialog.show();
		}

		@Override
		protected Account doInBackground(String... params) {
			loginCancle = false;
			// Arguments are phoneNumber, password, nickname and the two strings that onClick
			// leaves empty.
			return ZQApiClient.getInstance().register(params[0], params[1],
					params[2], params[3], params[4]);
		}

		@Override
		protected void onPostExecute(Account result) {
			super.onPostExecute(result);
			if (progressDialog != null && progressDialog.isShowing())
				progressDialog.dismiss();
			Log.i("ZQDebug", "Statu = " + result.getStatus());
			// The status is logged first. On success the new account goes straight to
			// showLoginSuccess and the activity closes.
			if (result.getStatus() == StateCode.R_SUCCESS) {
				showLoginSuccess(result);
				finish();
			} else {
				ToastUtil.toast(context, result.getStatus());
			}
		}
	}

	/**
	 * 忘记密码验证码
	 */
	private class FindpwdCodeTask extends AsyncTask<String, Void, Integer> {

		private Context context;

		public FindpwdCodeTask(Context context) {
			this.context = context;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (progressDialog == null)
				progressDialog = new ProgressDialog(context);
			progressDialog.show();
		}

		@Override
		protected Integer doInBackground(String... params) {
			// Returns a status code rather than an account, and leaves loginCancle untouched.
			return ZQApiClient.getInstance().findpwdCode(params[0], params[1]);
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			if (progressDialog != null && progressDialog.isShowing())
				progressDialog.dismiss();
			// Success shows a fixed English message rather than a resource string and stays on the
			// current page.
			if (result == StateCode.R_SUCCESS) {
				Toast.makeText(context,
						"Mail has been sent to the corresponding mailbox, please log in the mailbox and then modify.",
								Toast.LENGTH_SHORT).show();
			} else {
				ToastUtil.toast(context, result);
			}
		}
	}

	/**
	 * 忘记密码
	 */
	private class FindpwdTask extends AsyncTask<String, Void, Account> {

		private Context context;

		public FindpwdTask(Context context) {
			this.context = context;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (progressDialog == null)
				progressDialog = new ProgressDialog(context);
			progressDialog.show();
		}

		@Override
		protected Account doInBackground(String... params) {
			// Sends the phone, the new password and the code; a successful result is logged in
			// directly.
			return ZQApiClient.getInstance().findpwd(params[0], params[1],
					params[2]);
		}

		@Override
		protected void onPostExecute(Account result) {
			super.onPostExecute(result);
			if (progressDialog != null && progressDialog.isShowing())
				progressDialog.dismiss();
			if (result.getStatus() == StateCode.R_SUCCESS) {
				showLoginSuccess(result);
				finish();
			} else {
				ToastUtil.toast(context, result.getStatus());
			}
		}
	}

	/**
	 * 判断是否需要scode
	 */
	private class NeedScodeTask extends AsyncTask<String, String, Integer> {

		private Context context;

		public NeedScodeTask(Context context) {
			this.context = context;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (progressDialog == null)
				progressDialog = new ProgressDialog(context);
			progressDialog.show();
		}

		@Override
		protected Integer doInBackground(String... params) {

			// needScode gets the context together with the first parameter.
			return ZQApiClient.getInstance().needScode(context, params[0]);
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			if (progressDialog != null && progressDialog.isShowing())
				progressDialog.dismiss();

			// R_EXPERIENCE_NEED opens the scode dialog, whose confirm returns to onClick and then
			// CheckScodeTask. R_EXPERIENCE_UNEED skips the dialog and starts quick registration
			// from the guest page, or opens the register page from any other page.
			switch (result) {
			case StateCode.R_EXPERIENCE_NEED:
				// Created once, with this activity as its click listener.
				if(scodeCheckDialog == null)
					scodeCheckDialog = new ScodeCheckDialog(context, ZQLoginActivity.this);
				scodeCheckDialog.show();
				break;

			case StateCode.R_EXPERIENCE_UNEED:
				if (currentPage == ZQLoginActivity.PAGE_LOGIN_NSAVED) {
					new RegQuickTask(context).execute("");
				} else {
					showView(ZQLoginActivity.PAGE_REGISTER);
				}
				break;
			default:
				ToastUtil.toast(context, result);
				break;
			}
		}
	}

	/**
	 * 检查scode
	 */
	private class CheckScodeTask extends AsyncTask<String, Void, Integer> {

		private Context context;

		public CheckScodeTask(Context context) {
			this.context = context;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (progressDialog == null)
				progressDialog = new ProgressDialog(context);
			progressDialog.show();
		}

		@Override
		protected Integer doInBackground(String... params) {
			//params[0]:scode
			return  ZQApiClient.getInstance().checkScode(params[0]);
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			if (progressDialog != null && progressDialog.isShowing())
				progressDialog.dismiss();
			// A valid scode takes the same two branches as R_EXPERIENCE_UNEED, except that quick
			// registration receives the scode instead of an empty string.
			if(result.intValue() == StateCode.R_SUCCESS) {
				if(currentPage == ZQLoginActivity.PAGE_LOGIN_NSAVED) { //游客
					new RegQuickTask(context).execute(scode);
				} else {
					showView(PAGE_REGISTER);
				}
			} else {
				ToastUtil.toast(context, result);
			}
		}
	}

}
