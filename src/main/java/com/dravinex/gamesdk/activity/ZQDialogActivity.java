/*
 * Base activity for the SDK's dialog-styled screens. Each check method returns true for valid
 * input; otherwise it shows a toast from the named string resource and returns false. Subclasses
 * can therefore chain checks with && and stop at the first failure with a single message.
 * showLoginSuccess is the shared step after a login succeeds: it stores the account first in
 * ZQConfig's list, fires the game's login callback and may show the floating icon.
 */
package com.dravinex.gamesdk.activity;

import android.app.Activity;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import com.dravinex.gamesdk.ZQConfig;
import com.dravinex.gamesdk.ZQGameSDK;
import com.dravinex.gamesdk.ZQGameSetting;
import com.dravinex.gamesdk.api.Account;
import com.dravinex.gamesdk.utils.ResourceUtil;
import com.dravinex.gamesdk.utils.ToastUtil;

import java.util.List;
import java.util.regex.Pattern;

/**
 * 对话框样式页面的基类：输入校验（不通过时提示并返回false）、登录成功的处理
 */
public class ZQDialogActivity extends Activity {
	private static final int PWD_MIN = 6;
	private static final int PWD_MAX = 20;
	/**
	 * Login accepts up to 30 characters, a looser limit than PWD_MAX, which applies to new
	 * passwords.
	 */
	private static final int PWD_MAX_LOGIN = 30;
	private static final int NICK_MAX = 16;

	private static final Pattern PWD_PATTERN = Pattern.compile("^[A-Za-z0-9]+$");
	/**
	 * Letters and digits of any script, plus underscore: "玩家_1" passes, "a b" fails.
	 */
	private static final Pattern NICK_PATTERN = Pattern.compile("^[\\p{L}\\p{N}_]+$");
	private static final Pattern EMAIL_PATTERN = Pattern
			.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}$");

	/**
	 * Always false so it can end an || chain: "x || fail(...)" is true when x holds, and otherwise
	 * shows the toast and yields false.
	 */
	private boolean fail(String toastName) {
		ToastUtil.toastFromResId(this, ResourceUtil.getString(this, toastName));
		return false;
	}

	protected boolean checkAcc(String acc) {
		return acc.length() > 0 || fail("toast_check_acc");
	}

	/** 登录密码：不为空，最多30位 */
	protected boolean checkPwd30(String pwd) {
		return (pwd.length() > 0 && pwd.length() <= PWD_MAX_LOGIN) || fail("toast_check_pwd30");
	}

	/** 密码：6到20位字母或数字 */
	protected boolean checkPwd(String pwd) {
		return (pwd.length() >= PWD_MIN && pwd.length() <= PWD_MAX
				&& PWD_PATTERN.matcher(pwd).matches()) || fail("toast_check_pwd");
	}

	protected boolean checkPwd(String pwd, String rpwd) {
		// A password that fails the format rule shows only that toast; the mismatch toast appears
		// only once the first password is valid.
		return checkPwd(pwd) && (pwd.equals(rpwd) || fail("toast_check_rpwd"));
	}

	protected boolean checkEmail(String email) {
		return EMAIL_PATTERN.matcher(email).matches() || fail("toast_check_email");
	}

	/** 昵称：不为空，最多16位，只含文字、数字和下划线 */
	protected boolean checkNickName(String nick) {
		// Length is checked first, so an empty or over-16 name gets toast_check_nick, and only a
		// name of valid length reaches the pattern and toast_check_nick2.
		if (nick.length() == 0 || nick.length() > NICK_MAX)
			return fail("toast_check_nick");
		return NICK_PATTERN.matcher(nick).matches() || fail("toast_check_nick2");
	}

	protected boolean checkCode(String code) {
		return code.length() > 0 || fail("toast_check_code");
	}

	/** 保存账号到最前、回调登录成功、按设置显示悬浮图标 */
	protected void showLoginSuccess(Account account) {
		ZQConfig config = ZQConfig.getAppConfig(this);
		List<Account> users = config.getUsers();
		// Walks backward so a removal does not shift an unchecked entry into the current index;
		// every saved entry with the same account id is dropped, leaving the account once, at
		// index 0.
		for (int i = users.size() - 1; i >= 0; i--) {
			if (users.get(i).getAccId().equals(account.getAccId()))
				users.remove(i);
		}
		users.add(0, account);
		config.saveUsers(users);

		ZQGameSDK sdk = ZQGameSDK.getInstance();
		// The callback is null if ZQGameSDK.login was never called.
		if (sdk.getLoginResponser() != null)
			sdk.getLoginResponser().onResponse(0, "", null);
		ZQGameSetting setting = sdk.getZqGameSetting();
		if (setting != null && setting.isShowFloatView())
			sdk.showFloatView();
	}

	/** 昵称输入框：去掉空白，超过最大长度的部分截掉 */
	protected class MyTextWatcher implements TextWatcher {
		private EditText editText;

		public MyTextWatcher(EditText editText) {
			this.editText = editText;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Removes all whitespace, then keeps the first 16 characters; a 20-character paste
			// without spaces becomes its first 16.
			String text = s.toString().replaceAll("\\s", "");
			if (text.length() > NICK_MAX)
				text = text.substring(0, NICK_MAX);
			// Rewrites only when something changed; setText fires afterTextChanged again, and that
			// second pass finds the text unchanged, which ends the recursion.
			if (!text.equals(s.toString())) {
				editText.setText(text);
				editText.setSelection(text.length());
			}
		}
	}
}
