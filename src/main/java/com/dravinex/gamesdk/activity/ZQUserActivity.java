/*
 * Runs a user-account screen that swaps among eight page views held in one array. From it a player
 * can view their profile, change the password, nickname or avatar, and bind a phone number with a
 * country code picked from a drop-down list. showView is the one place that records currentPage
 * and fills the title and fields for the page it shows; back() and the back key walk the same page
 * graph in reverse. An avatar change chains camera or gallery, then a crop activity, then an
 * upload task, linked by request codes 1, 3 and 2 in onActivityResult. Network calls run in
 * AsyncTasks that share one lazily created progress dialog and either move to the next page or
 * toast the returned code.
 */
package com.dravinex.gamesdk.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;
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

import com.dravinex.gamesdk.api.ServerConstants;
import com.dravinex.gamesdk.api.ServerConstants.StateCode;
import com.dravinex.gamesdk.api.ZQApiClient;
import com.dravinex.gamesdk.utils.BitmapManager;
import com.dravinex.gamesdk.utils.ImageUtils;
import com.dravinex.gamesdk.utils.ResourceUtil;
import com.dravinex.gamesdk.utils.ToastUtil;
import com.dravinex.gamesdk.view.ChoosePhotoDialog;
import com.dravinex.gamesdk.view.ProgressDialog;
import com.dravinex.gamesdk.view.TimeCount;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.HashMap;
import java.util.Locale;

/**
 * The activity is the click listener for every page button, the photo dialog and the area list
 * rows, so onClick tells them apart only by view id.
 */
public class ZQUserActivity extends ZQDialogActivity implements View.OnClickListener {

    public static final String TAG = "ZQUserActivity";
    /**
     * Created on the first tap of the area spinner and null until then, which is why both back
     * paths null-check it before calling isShowing.
     */
    private PopupWindow popAreaRegister;
    private PopupWindow popAreaChoose;
    /**
     * Built together with popAreaRegister; the area-row click branch reads items from it, so that
     * branch only works after the popup has been opened once.
     */
    private AreaChooseAdapter areaChooseAdapter;

    // 8个视图
    private View[] views = new View[TOTAL_PAGE];
    private TextView tvUserMainTitle;

    private LinearLayout llUserMainClose;

    // 用户已绑定
    private ImageView ivUserBindHead;
    private TextView tvUserBindNick;
    private Button btnUserBindSetting;
    // 用户未绑定
    private TextView tvUserNbindNick;
    private Button btnUserNbindBind;

    // 设置页
    private RelativeLayout rlSettingHead;
    private RelativeLayout rlSettingNick;
    private RelativeLayout rlSettingPwd;
    private ImageView ivSettingHead;
    private TextView tvSettingNick;
    private LinearLayout llUserMainBack;

    // 设置密码页
    private EditText etSettingPwdOldpwd;
    private EditText etSettingPwdNewpwd;
    private EditText etSettingPwdRnewpwd;
    private Button btnSettingPwdConfirm;

    // 设置昵称页
    private EditText etSettingNickNick;
    private Button btnSettingNickConfirm;

    // 绑定页
    private EditText etBindPhone;
    private TextView tvRegisterTerms;
    private Button btnBindConfirm;
    
  //国家区号选择
    private RelativeLayout rlRgAreaChooeseSpinner;

    private TextView tvRegisterArea;
    private TextView tvRegisterCountryCode;
    
	/**
	 * The selected area row, read through the keys "simpleCode", "area" and "countryCode"; it
	 * starts as entry areaMapPos (0) of the area list.
	 */
	HashMap<String, String> areaChooseMap;
	/**
	 * Index of the selected area row, replaced by the tag of the tapped list item.
	 */
	private int areaMapPos = 0;
    
    /**
     * Copied out of areaChooseMap at start-up and again on each area selection, so it always
     * follows the current row.
     */
    private String simpleCode = null;
    private String phoneNumMatch = null;

    // 绑定验证码
    private TextView tvBindCheckPhone;
    private EditText etBindCheckCode;
    private Button btnBindCheckConfirm;
    private Button btnBindCheckResend;

    // 绑定设置
    private EditText etBindSettingNick;
    private EditText etBindSettingPwd;
    private EditText etBindSettingRpwd;
    private Button btnBindSettingConfirm;

    /**
     * Bound to the resend button; it is started only after a code request succeeds (see
     * RegCodeTask).
     */
    private TimeCount timeCount;

    /**
     * Phone number read from the bind page; it is shown on the check page, sent with the
     * verification code and bind calls, and saved into the instance bundle so it survives
     * recreation.
     */
    private String phoneNumber;

    /**
     * One dialog shared by every task class; the first task to run creates it, and onDestroy
     * dismisses it.
     */
    private ProgressDialog mProgressDialog;
    private ChoosePhotoDialog choosePhotoDialog;
    private BitmapManager bmpManager;

    // 当前页面
    private int currentPage;

    /**
     * Page constants double as indexes into views, so the values must stay 0..TOTAL_PAGE-1 with no
     * gaps.
     */
    private static final int PAGE_USER_BIND = 0;
    private static final int PAGE_USER_NBIND = 1;
    private static final int PAGE_SETTING = 2;
    private static final int PAGE_SETTING_PWD = 3;
    private static final int PAGE_SETTING_NICK = 4;
    private static final int PAGE_BIND = 5;
    private static final int PAGE_BIND_CHECK = 6;
    private static final int PAGE_BIND_SETTING = 7;
    /**
     * Sizes the views array; adding a page needs a new constant, a larger total and an assignment
     * in initView, or the loop in showView reaches a null entry.
     */
    private static final int TOTAL_PAGE = 8;

    /**
     * The camera writes the full photo to origUri; cropUri points at protraitFile, where the crop
     * activity writes its result.
     */
    private Uri origUri;
    private Uri cropUri;

    // 图像大小
    private static final int IMAGE_WIDTH = 184;
    /**
     * protraitPath and protraitFile are set in startChooseAction before any picker starts;
     * UploadHeadTask reads both and skips the upload when the path is empty or the file is absent.
     */
    private String protraitPath;
    /**
     * Kept after the upload so onPostExecute can put the same bitmap into both head image views.
     */
    private Bitmap protraitBitmap;
    private File protraitFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built from the zq_head drawable before any page is shown, because showView loads the
        // user image through bmpManager.
        bmpManager = new BitmapManager(BitmapFactory.decodeResource(this
                .getResources(), ResourceUtil.getDrawble(this, "zq_head")));

        setContentView(ResourceUtil.getLayout(this, "zq_user_main"));
        
        // Chooses the first area row before initView runs, since initView writes that row's area
        // and country code into the labels.
        areaChooseMap = AreaChooseAdapter.getAreaList(this).get(areaMapPos);
		simpleCode = areaChooseMap.get("simpleCode");

        // Must run before showView, which dereferences the page views and labels that initView
        // finds.
        initView();
        // A restored instance returns to the saved page and phone number. A fresh one opens on the
        // not-bound page only when the user type is quick; otherwise currentPage keeps its default
        // of 0, which is PAGE_USER_BIND.
        if (savedInstanceState != null) {
            currentPage = savedInstanceState.getInt("currentPage");
            phoneNumber = savedInstanceState.getString("phoneNumber");
        } else {
            if (ServerConstants.ITYPE_QUICK.equals(ZQApiClient.getInstance().getUserType())) {
                currentPage = PAGE_USER_NBIND;
            }
        }
        showView(currentPage);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes any dialog still open when the activity is destroyed.
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
        if (choosePhotoDialog != null) {
            choosePhotoDialog.dismiss();
        }
    }

    /**
     * Hides every page, then shows the chosen one. The back arrow is shown and the close button
     * hidden by default; only the two top-level pages swap them, matching back(), where only those
     * pages finish the activity.
     */
    private void showView(int viewIndex) {
        currentPage = viewIndex;
        for (View view : views) {
            view.setVisibility(View.GONE);
        }
        views[viewIndex].setVisibility(View.VISIBLE);
        llUserMainBack.setVisibility(View.VISIBLE);
        llUserMainClose.setVisibility(View.GONE);
        switch (currentPage) {
            case PAGE_USER_BIND:
                tvUserMainTitle.setText(ResourceUtil.getString(this,
                        "title_user"));
                llUserMainBack.setVisibility(View.GONE);
                llUserMainClose.setVisibility(View.VISIBLE);
                // Nickname and avatar are read from the client singleton each time, so coming back
                // here after a change shows the current values.
                tvUserBindNick.setText(ZQApiClient.getInstance().getNickName());
                bmpManager.loadBitmap(
                        ZQApiClient.getInstance().getUserImg(), ivUserBindHead);
                break;
            case PAGE_USER_NBIND:
                llUserMainBack.setVisibility(View.GONE);
                llUserMainClose.setVisibility(View.VISIBLE);
                tvUserMainTitle.setText(ResourceUtil.getString(this,
                        "title_user"));
                tvUserNbindNick.setText(ZQApiClient.getInstance().getNickName());
                break;
            case PAGE_SETTING:
                tvUserMainTitle.setText(ResourceUtil.getString(this,
                        "title_setting"));
                bmpManager.loadBitmap(
                        ZQApiClient.getInstance().getUserImg(), ivSettingHead);
                tvSettingNick.setText(ZQApiClient.getInstance().getNickName());
                break;
            case PAGE_SETTING_PWD:
                tvUserMainTitle.setText(ResourceUtil.getString(this,
                        "title_change_pwd"));
                break;
            case PAGE_SETTING_NICK:
                tvUserMainTitle.setText(ResourceUtil.getString(this,
                        "title_change_nick"));
                // Prefills the edit field with the current nickname so the user edits it instead
                // of retyping.
                etSettingNickNick.setText(ZQApiClient.getInstance().getNickName());
                break;
            // The bind page and bind-settings page fall through to the same title.
            case PAGE_BIND:
            case PAGE_BIND_SETTING:
                tvUserMainTitle.setText(ResourceUtil.getString(this,
                        "title_bind_phone"));
                break;
            case PAGE_BIND_CHECK:
                // Shows the number captured in the confirm branch or restored from the bundle.
                tvBindCheckPhone.setText(phoneNumber);
                tvUserMainTitle.setText(ResourceUtil.getString(this,
                        "title_bind_phone"));
                break;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys must match the ones read in onCreate, or a restored instance falls back to
        // page 0 and loses the phone number.
        outState.putInt("currentPage", currentPage);
        outState.putString("phoneNumber", phoneNumber);
    }

    /**
     * Finds every widget by resource name through ResourceUtil and stores each page root at its
     * page index in views. It also sets the area labels from areaChooseMap and right-aligns inputs
     * for Arabic.
     */
    private void initView() {
        llUserMainClose = (LinearLayout) findViewById(ResourceUtil.getId(this,
                "zq_ll_user_main_close"));
        llUserMainClose.setOnClickListener(this);

        llUserMainBack = (LinearLayout) findViewById(ResourceUtil.getId(this,
                "zq_ll_user_main_back"));
        llUserMainBack.setOnClickListener(this);

        tvUserMainTitle = (TextView) findViewById(ResourceUtil.getId(this,
                "zq_tv_user_main_title"));

        // 用户已经绑定
        views[PAGE_USER_BIND] = findViewById(ResourceUtil.getId(this,
                "zq_view_user_bind"));
        ivUserBindHead = (ImageView) findViewById(ResourceUtil.getId(this,
                "zq_iv_user_bind_head"));
        tvUserBindNick = (TextView) findViewById(ResourceUtil.getId(this,
                "zq_tv_user_bind_nickname"));
        btnUserBindSetting = (Button) findViewById(ResourceUtil.getId(this,
                "zq_btn_user_bind_setting"));
        btnUserBindSetting.setOnClickListener(this);

        // 用户没有绑定
        views[PAGE_USER_NBIND] = findViewById(ResourceUtil.getId(this,
                "zq_view_user_nbind"));
        tvUserNbindNick = (TextView) findViewById(ResourceUtil.getId(this,
                "zq_tv_user_nbind_nickname"));
        btnUserNbindBind = (Button) findViewById(ResourceUtil.getId(this,
                "zq_btn_user_nbind_bind"));
        btnUserNbindBind.setOnClickListener(this);

        // 设置
        views[PAGE_SETTING] = findViewById(ResourceUtil.getId(this,
                "zq_view_setting"));
        rlSettingHead = (RelativeLayout) findViewById(ResourceUtil.getId(this,
                "zq_rl_setting_head"));
        rlSettingHead.setOnClickListener(this);

        rlSettingNick = (RelativeLayout) findViewById(ResourceUtil.getId(this,
                "zq_rl_setting_nick"));
        rlSettingNick.setOnClickListener(this);

        rlSettingPwd = (RelativeLayout) findViewById(ResourceUtil.getId(this,
                "zq_rl_setting_pwd"));
        rlSettingPwd.setOnClickListener(this);

        ivSettingHead = (ImageView) findViewById(ResourceUtil.getId(this,
                "zq_iv_setting_head"));
        tvSettingNick = (TextView) findViewById(ResourceUtil.getId(this,
                "zq_tv_setting_nick"));

        // 设置密码
        views[PAGE_SETTING_PWD] = findViewById(ResourceUtil.getId(this,
                "zq_view_setting_pwd"));

        etSettingPwdOldpwd = (EditText) findViewById(ResourceUtil.getId(this,
                "zq_et_setting_pwd_opwd"));

        etSettingPwdNewpwd = (EditText) findViewById(ResourceUtil.getId(this,
                "zq_et_setting_pwd_npwd"));

        etSettingPwdRnewpwd = (EditText) findViewById(ResourceUtil.getId(this,
                "zq_et_setting_pwd_rnpwd"));

        btnSettingPwdConfirm = (Button) findViewById(ResourceUtil.getId(this,
                "zq_btn_setting_pwd_confirm"));
        btnSettingPwdConfirm.setOnClickListener(this);

        // 设定昵称

        views[PAGE_SETTING_NICK] = findViewById(ResourceUtil.getId(this,
                "zq_view_setting_nick"));
        etSettingNickNick = (EditText) findViewById(ResourceUtil.getId(this,
                "zq_et_setting_nick_nick"));
        // Both nickname inputs, this one and the bind-settings one, get their own MyTextWatcher on
        // their own field.
        etSettingNickNick.addTextChangedListener(new MyTextWatcher(
                etSettingNickNick));
        btnSettingNickConfirm = (Button) findViewById(ResourceUtil.getId(this,
                "zq_btn_setting_nick_confirm"));
        btnSettingNickConfirm.setOnClickListener(this);

        // 绑定
        views[PAGE_BIND] = findViewById(ResourceUtil.getId(this,
                "zq_view_bind"));
        etBindPhone = (EditText) findViewById(ResourceUtil.getId(this,
                "zq_et_register_phone"));
        tvRegisterTerms = (TextView) findViewById(ResourceUtil.getId(this,
                "zq_tv_register_terms"));
        tvRegisterTerms.setOnClickListener(this);
        btnBindConfirm = (Button) findViewById(ResourceUtil.getId(this,
                "zq_btn_register_confirm"));
        btnBindConfirm.setOnClickListener(this);

        // 绑定的验证码
        views[PAGE_BIND_CHECK] = findViewById(ResourceUtil.getId(this,
                "zq_view_bind_check"));
        tvBindCheckPhone = (TextView) findViewById(ResourceUtil.getId(this,
                "zq_tv_register_check_phone"));
        etBindCheckCode = (EditText) findViewById(ResourceUtil.getId(this,
                "zq_et_register_check_code"));
        btnBindCheckConfirm = (Button) findViewById(ResourceUtil.getId(this,
                "zq_btn_register_check_confirm"));
        btnBindCheckConfirm.setOnClickListener(this);
        btnBindCheckResend = (Button) findViewById(ResourceUtil.getId(this,
                "zq_btn_register_check_resend"));
        btnBindCheckResend.setOnClickListener(this);

        // 绑定设置
        views[PAGE_BIND_SETTING] = findViewById(ResourceUtil.getId(this,
                "view_zq_bind_setting"));

        etBindSettingNick = (EditText) findViewById(ResourceUtil.getId(this,
                "zq_et_register_setting_nickname"));
        etBindSettingNick.addTextChangedListener(new MyTextWatcher(
                etBindSettingNick));

        etBindSettingPwd = (EditText) findViewById(ResourceUtil.getId(this,
                "zq_et_register_setting_pwd"));

        etBindSettingRpwd = (EditText) findViewById(ResourceUtil.getId(this,
                "zq_et_register_setting_rpwd"));

        btnBindSettingConfirm = (Button) findViewById(ResourceUtil.getId(this,
                "zq_btn_register_setting_confirm"));
        btnBindSettingConfirm.setOnClickListener(this);
        
        
        
        rlRgAreaChooeseSpinner = (RelativeLayout) findViewById(ResourceUtil.getId(this,
                "zq_rv_register_area_chooese_spinner"));
        rlRgAreaChooeseSpinner.setOnClickListener(this);
        
		tvRegisterArea = (TextView) findViewById(ResourceUtil.getId(this,
				"zq_register_area"));
		tvRegisterArea.setText(areaChooseMap.get("area"));
		tvRegisterCountryCode = (TextView) findViewById(ResourceUtil.getId(
				this, "zq_register_country_code"));
		tvRegisterCountryCode.setText(areaChooseMap.get("countryCode"));
		// Countdown of 60 * 1000 ms with 1000 ms ticks, so 60 one-second steps on the resend
		// button.
		timeCount = new TimeCount(60 * 1000, 1000, btnBindCheckResend, this);
		
		// Any language code ending in "ar", such as "ar" itself, right-aligns all nine input
		// fields and keeps them vertically centred.
		Locale locale = getResources().getConfiguration().locale;
		String language = locale.getLanguage();
		if (language.endsWith("ar")) {
			etSettingPwdOldpwd.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
			etSettingPwdNewpwd.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
			etSettingPwdRnewpwd.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
			etSettingNickNick.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
			etBindPhone.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
			etBindCheckCode.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
			etBindSettingNick.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
			etBindSettingPwd.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
			etBindSettingRpwd.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
		}
        
    }

    @Override
    public void onClick(View v) {
        // Each branch compares against an id resolved by name at click time; the first matching
        // branch wins, and an unmatched id does nothing.
        if (v.getId() == ResourceUtil.getId(this, "zq_btn_user_bind_setting")) {
            showView(PAGE_SETTING);
        } else if (v.getId() == ResourceUtil.getId(this,
                "zq_btn_user_nbind_bind")) {
            showView(PAGE_BIND);
        } else if (v.getId() == ResourceUtil.getId(this, "zq_rl_setting_head")) {// 修改头像
            // The photo dialog is created once and reused; its camera and gallery buttons come
            // back through this same onClick.
            if (choosePhotoDialog == null) {
                choosePhotoDialog = new ChoosePhotoDialog(this, this);
            }
            choosePhotoDialog.show();
        } else if (v.getId() == ResourceUtil.getId(this,
                "zq_btn_setting_img_camera")) {
            startChooseAction(true);
        } else if (v.getId() == ResourceUtil.getId(this,
                "zq_btn_setting_img_photo")) {
            startChooseAction(false);
        } else if (v.getId() == ResourceUtil.getId(this, "zq_rl_setting_nick")) {
            showView(PAGE_SETTING_NICK);
        } else if (v.getId() == ResourceUtil.getId(this, "zq_rl_setting_pwd")) {
            showView(PAGE_SETTING_PWD);
        } else if (v.getId() == ResourceUtil.getId(this,
                "zq_btn_setting_pwd_confirm")) {
            String oldPwd = etSettingPwdOldpwd.getText().toString().trim();
            String newPwd = etSettingPwdNewpwd.getText().toString().trim();
            String rNewPwd = etSettingPwdRnewpwd.getText().toString().trim();
            // The old password is checked first, then the new one against its repeat; a failed
            // first check skips the second. Arguments go in the order uid, old, new, matching
            // params[0..2] in ChangePwdTask.
            if (checkPwd(oldPwd) && checkPwd(newPwd, rNewPwd)) {
                new ChangePwdTask(this).execute(ZQApiClient.getInstance()
                        .getUid(), oldPwd, newPwd);
            }
        } else if (v.getId() == ResourceUtil.getId(this,
                "zq_btn_setting_nick_confirm")) {
            String nick = etSettingNickNick.getText().toString().trim();

            if (checkNickName(nick)) {
                new ChangeNickTask(this).execute(ZQApiClient.getInstance()
                        .getUid(), nick);
            }
            
        // 国家区号
        } else if (v.getId() == ResourceUtil.getId(this,"zq_rv_register_area_chooese_spinner")) {
        	
			// The popup is sized once at first open: the spinner's width and three times its
			// height. It is created at click time, so the spinner already has its laid-out size,
			// but later size changes do not reach the popup.
			if (popAreaRegister == null) {

				View view = LayoutInflater.from(this).inflate(
						ResourceUtil.getLayout(this, "zq_area_choose_pop"),
						null);
				ListView listView = (ListView) view.findViewById(ResourceUtil.getId(this,
						"zq_lv_area_choose"));
				areaChooseAdapter = new AreaChooseAdapter(this, this);
				listView.setAdapter(areaChooseAdapter);
				popAreaRegister = new PopupWindow(view,
						rlRgAreaChooeseSpinner.getWidth(),
						rlRgAreaChooeseSpinner.getHeight() * 3);
			}
			// Toggles the list. While it is open the bind confirm button is not clickable; closing
			// it here or choosing a row makes it clickable again.
			if (popAreaRegister.isShowing()) {
				popAreaRegister.dismiss();
				btnBindConfirm.setClickable(true);
			} else {
				popAreaRegister.showAsDropDown(rlRgAreaChooeseSpinner);
				btnBindConfirm.setClickable(false);
			}
		// 区号
		} else if (v.getId() == ResourceUtil.getId(this, "zq_rv_area_choose_item")) {
		
			// Each row's tag holds its position as an Integer. For example, tapping the third row
			// gives tag 2, so areaChooseMap becomes adapter item 2 and both labels show that row's
			// area and country code.
			popAreaRegister.dismiss();
			areaMapPos = (Integer) v.getTag();
			areaChooseMap = (HashMap<String, String>) areaChooseAdapter.getItem(areaMapPos);
			simpleCode = areaChooseMap.get("simpleCode");
			Log.i("onClick", "simpleCode : " + simpleCode);
			tvRegisterArea.setText(areaChooseMap.get("area"));
			tvRegisterCountryCode.setText(areaChooseMap.get("countryCode"));
			btnBindConfirm.setClickable(true);

        } else if (v.getId() == ResourceUtil.getId(this,
                "zq_btn_register_confirm")
                || v.getId() == ResourceUtil.getId(this,
                        "zq_btn_register_check_resend")) {
            // The resend button shares this branch, so it re-reads the phone field. When
            // checkEmail accepts it, either button goes straight to the bind settings page.
            phoneNumber = etBindPhone.getText().toString().trim();
            if (checkEmail(phoneNumber)) {
            	
                showView(PAGE_BIND_SETTING);
               
            }
        } else if (v.getId() == ResourceUtil.getId(this,
                "zq_btn_register_check_confirm")) {
            // The code is sent together with phoneNumber captured earlier on the bind page.
            String code = etBindCheckCode.getText().toString().trim();
            if (checkCode(code)) {
                new RegcodechkTask(this).execute(phoneNumber, code);
            }
        } else if (v.getId() == ResourceUtil.getId(this,
                "zq_btn_register_setting_confirm")) {
            // Nickname and password are both validated before BindTask runs; its doInBackground
            // forwards the first four arguments, uid, phone, password and nickname, to bindUser.
            String bindNick = etBindSettingNick.getText().toString().trim();
            String bindPwd = etBindSettingPwd.getText().toString().trim();
            String bindRpwd = etBindSettingRpwd.getText().toString().trim();
            if (checkNickName(bindNick) && checkPwd(bindPwd, bindRpwd)) {
                new BindTask(this).execute(
                        ZQApiClient.getInstance().getUid(), phoneNumber,
                        bindPwd, bindNick, "3");
            }
        } else if (v.getId() == ResourceUtil.getId(this,
                "zq_ll_user_main_close")
                || v.getId() == ResourceUtil.getId(this,
                        "zq_ll_user_main_back")) {
           
			// Close and back first dismiss an open area list; only when no list is showing do they
			// step back a page. The back key does the same.
			if(popAreaRegister != null){
				if(popAreaRegister .isShowing()){
					popAreaRegister .dismiss();
				}else{
					back();
				}
			}else{
				back();
			}
           
        } else if (v.getId() == ResourceUtil.getId(this,
                "zq_tv_register_terms")) {
            Intent intent = new Intent(this, ZQRegisterTermsActivity.class);
            this.startActivity(intent);
        }
    }

    /**
     * 处理返回键
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is always consumed (returns true), so it never finishes the activity
        // directly; back() decides whether to finish. Other keys go to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (popAreaRegister != null) {
                if (popAreaRegister.isShowing()) {
                    popAreaRegister.dismiss();
                } else {
                    back();
                }
            } else {
                back();
            }
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Maps each page to its parent. The two top-level pages finish; settings and bind return to
     * the top page chosen by user type, the same rule onCreate uses; bind check and bind settings
     * both return to the bind page.
     */
    private void back() {
        switch (currentPage) {
            case PAGE_USER_BIND:
            case PAGE_USER_NBIND:
                finish();
                break;
            case PAGE_SETTING_PWD:
            case PAGE_SETTING_NICK:
                showView(PAGE_SETTING);
                break;
            case PAGE_SETTING:
            case PAGE_BIND:
                if (ServerConstants.ITYPE_QUICK.equals(ZQApiClient.getInstance().getUserType())) {
                    showView(PAGE_USER_NBIND);
                } else {
                    showView(PAGE_USER_BIND);
                }
                break;
            case PAGE_BIND_CHECK:
                showView(PAGE_BIND);
                break;
            case PAGE_BIND_SETTING:
                showView(PAGE_BIND);
                break;
        }
    }

    /**
     * Closes the chooser first and does nothing but toast when ImageUtils reports no SD card. The
     * file names are fixed, so each attempt overwrites the previous cache files. The paths are set
     * before the picker starts so onActivityResult and the upload task can find them.
     */
    private void startChooseAction(boolean isCamera) {
        if (choosePhotoDialog!=null && choosePhotoDialog.isShowing()) {
            choosePhotoDialog.dismiss();
        }

        if (!ImageUtils.isHaveSDCard()) {
            ToastUtil.toastFromResId(this, ResourceUtil.getString(this,
                    "toast_no_sdcard"));
        } else {
            String origFileName = "zqGame_cache.jpg";
            String cropFileName = "zqGame_crop_cache.jpg";
            protraitPath = ImageUtils.getPortraitPath() + cropFileName;
            protraitFile = new File(protraitPath);
            origUri = Uri.fromFile(new File(ImageUtils.getPortraitPath(),
                    origFileName));
            cropUri = Uri.fromFile(protraitFile);
            if (isCamera) {
                startActionCamera(origUri);
            } else {
                startEnterMediaStore();
            }
        }

    }

    /*
     * 打开图库选择图片
     */
    private void startEnterMediaStore() {
       Intent intent = ImageUtils.enterMediaStore();
        // Request code 3 comes back through onActivityResult, which crops the picked image.
        startActivityForResult(intent, 3);
    }

    /*
     * 裁剪指定的图片 data : [in] 输入的图片 output : [out] 输出的图片
     */
    private void startActionPickCrop(Uri data, Uri output) {
        // On KITKAT and later the picked uri is resolved to a file path with ImageUtils.getPath
        // and rewrapped as a file uri; older versions pass it unchanged. The crop is 1:1 at
        // IMAGE_WIDTH by IMAGE_WIDTH (184 by 184) into output, and request code 2 leads to the
        // upload.
        Intent intent = new Intent("com.android.camera.action.CROP");
		// Android 4.4及以上先取得文件路径再转换为uri
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
		 	String url = ImageUtils.getPath(getApplicationContext(), data);
            intent.setDataAndType(Uri.fromFile(new File(url)),
                    "image/*");
        } else {
        	intent.setDataAndType(data, "image/*");
        }
        intent.putExtra("output", output);
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", IMAGE_WIDTH);
        intent.putExtra("outputY", IMAGE_WIDTH);
        intent.putExtra("return-data", true);
        startActivityForResult(intent, 2);
    }

    /*
     * 拍照并保存到指定的Uri output : [out] 输出的图片
     */
    private void startActionCamera(Uri output) {
        // The camera writes to the given uri (origUri); request code 1 then crops that file into
        // cropUri.
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
        startActivityForResult(intent, 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results other than RESULT_OK are ignored, so cancelling any step leaves the avatar
        // unchanged. Codes 1 (camera) and 3 (gallery) lead to the crop; codes 2 and 0 start the
        // upload.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
            case 1://拍照
                startActionPickCrop(origUri, cropUri);
                break;
            case 2:
            case 0:
            	
                new UploadHeadTask(this).execute();
                break;
            case 3://图片库
            	 // Reads the gallery result's uri; when it is null, the crop and upload are
            	 // skipped without a message.
            	 Uri returndata = data.getData();
                if (returndata!=null) {
                	
              		  startActionPickCrop(data.getData(), cropUri);
                }
                break;
             default:
            	break;
            }
        }
    }

    /**
     * Loads the cropped file as a thumbnail, shrinks its base64 JPEG text to 6000 characters or
     * fewer when possible, and uploads it for the current uid. The status stays -1 when no crop
     * file exists.
     */
    private class UploadHeadTask extends AsyncTask<Void, Void, Integer> {
        private Context context;

        public UploadHeadTask(Context context) {
            this.context = context;
        }

        /**
         * The shared dialog is created lazily by whichever task runs first and shown on the UI
         * thread before the background work starts.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (mProgressDialog == null) {
                mProgressDialog = new ProgressDialog(context);
            }
            mProgressDialog.show();
        }

        @Override
        protected Integer doInBackground(Void... params) {
            int status = -1;
            if (!TextUtils.isEmpty(protraitPath) && protraitFile.exists()) {
                protraitBitmap = ImageUtils.loadImgThumbnail(protraitPath,
                        IMAGE_WIDTH, IMAGE_WIDTH);
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                // Quality starts at 100 and drops by 5 after each pass. The loop stops once the
                // text is 6000 characters or fewer, or after the quality-0 pass. For example, 9000
                // characters at 100 and 5800 at 95 take two passes and send the quality-95 text.
                int quality = 100;
                String img;
                do {
                    // The stream is reset on each pass, so the length check measures only that
                    // pass's output.
                    bos.reset();
                    protraitBitmap.compress(Bitmap.CompressFormat.JPEG, quality, bos);
                    img = Base64.encodeToString(bos.toByteArray(), Base64.DEFAULT);
                    quality -= 5;
                } while (quality >= 0 && img.length() > 6000);
                status = ZQApiClient.getInstance().uimg(
                        ZQApiClient.getInstance().getUid(), img);
            }
            
            
            return status;
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
            // On success the new bitmap goes straight into both head views without a reload; any
            // other code, including -1 from a missing file, goes to ToastUtil.toast.
            if (result == StateCode.R_SUCCESS) {
                ToastUtil.toastFromResId(context, ResourceUtil.getString(
                        context, "toast_change_success"));
                ivSettingHead.setImageBitmap(protraitBitmap);
                ivUserBindHead.setImageBitmap(protraitBitmap);
            } else {
                ToastUtil.toast(context, result);
            }
        }
    }

    /**
     * Sends uid, old and new password; on success it returns to the settings page, and on failure
     * it stays on the password page with a toast of the code.
     */
    private class ChangePwdTask extends AsyncTask<String, Void, Integer> {
        private Context context;

        public ChangePwdTask(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (mProgressDialog == null) {
                mProgressDialog = new ProgressDialog(context);
            }
            mProgressDialog.show();
        }

        @Override
        protected Integer doInBackground(String... params) {
            return ZQApiClient.getInstance().upwd(params[0], params[1],
                    params[2]);
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
            if (result == StateCode.R_SUCCESS) {
                ToastUtil.toastFromResId(context, ResourceUtil.getString(
                        context, "toast_change_success"));
                showView(PAGE_SETTING);
            } else {
                ToastUtil.toast(context, result);
            }
        }
    }

    /**
     * Sends uid and the new nickname; on success showView(PAGE_SETTING) reads the nickname from
     * the client again for the settings label.
     */
    private class ChangeNickTask extends AsyncTask<String, Void, Integer> {
        private Context context;

        public ChangeNickTask(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (mProgressDialog == null) {
                mProgressDialog = new ProgressDialog(context);
            }
            mProgressDialog.show();
        }

        @Override
        protected Integer doInBackground(String... params) {
            return ZQApiClient.getInstance().unick(params[0], params[1]);
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
            if (result == StateCode.R_SUCCESS) {
                ToastUtil.toastFromResId(context, ResourceUtil.getString(
                        context, "toast_change_success"));
                showView(PAGE_SETTING);
            } else {
                ToastUtil.toast(context, result);
            }
        }
    }

    /**
     * Requests a verification code using its two arguments. On success from the bind page it moves
     * to the check page and starts the countdown; on any other page it only restarts the
     * countdown.
     */
    private class RegCodeTask extends AsyncTask<String, Void, Integer> {
        private Context context;

        public RegCodeTask(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (mProgressDialog == null) {
                mProgressDialog = new ProgressDialog(context);
            }
            mProgressDialog.show();
        }

        @Override
        protected Integer doInBackground(String... params) {
            return ZQApiClient.getInstance().regCode(params[0], params[1]);
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
            if (result == StateCode.R_SUCCESS) {
                if (currentPage == PAGE_BIND) {
                    showView(PAGE_BIND_CHECK);
                    timeCount.start();
                } else {
                    timeCount.start();
                }
            } else {
                ToastUtil.toast(context, result);
            }
        }
    }

    /**
     * Verifies the entered code for the phone number; on success it moves to the bind-settings
     * page, and on failure it stays with a toast of the code.
     */
    private class RegcodechkTask extends AsyncTask<String, Void, Integer> {
        private Context context;

        public RegcodechkTask(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (mProgressDialog == null) {
                mProgressDialog = new ProgressDialog(context);
            }
            mProgressDialog.show();
        }

        @Override
        protected Integer doInBackground(String... params) {
            return ZQApiClient.getInstance().regcodechk(params[0], params[1]);
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
            if (result == StateCode.R_SUCCESS) {
                showView(PAGE_BIND_SETTING);
            } else {
                ToastUtil.toast(context, result);
            }
        }
    }

    /**
     * Binds the phone, password and nickname to the current uid; on success it refreshes the
     * nickname labels and shows the bound-user page.
     */
    private class BindTask extends AsyncTask<String, Void, Integer> {
        private Context context;

        public BindTask(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (mProgressDialog == null) {
                mProgressDialog = new ProgressDialog(context);
            }
            mProgressDialog.show();
        }

        @Override
        protected Integer doInBackground(String... params) {
            return ZQApiClient.getInstance().bindUser(params[0], params[1],
                    params[2], params[3]);
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
            if (result == StateCode.R_SUCCESS) {
                // Both labels are set from the client; the settings label is updated here because
                // its page is not the one shown next.
                tvUserBindNick.setText(ZQApiClient.getInstance().getNickName());
                tvSettingNick.setText(ZQApiClient.getInstance().getNickName());
                showView(PAGE_USER_BIND);
            } else {
                ToastUtil.toast(context, result);
            }
        }
    }
}
