/*
 * Singleton client for the account server that also holds the one current session. Each call
 * builds a form with params, which always adds the project id and adds the token whenever a uid is
 * set. It posts the form with post and reads the status with status: a null reply becomes
 * R_NOT_CONNECT and a missing status becomes R_UNKNOWN_ERROR. Account-returning calls go through
 * toAccount; login, register and findpwd add withPwd. unick, uimg and bindUser patch session
 * fields only on success, and logout clears them all.
 */
package com.dravinex.gamesdk.api;

import android.content.Context;
import android.provider.Settings;

import com.dravinex.gamesdk.api.ServerConstants.StateCode;
import com.dravinex.gamesdk.utils.HttpUtil;

import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 账号服务接口：每个调用把表单参数POST到对应地址，服务端返回 {"status":…, "result":{…}}。
 * 登录、注册、重置密码、Facebook登录成功后，该账号成为当前会话。
 */
public class ZQApiClient {
	/**
	 * Created lazily in the synchronized getInstance.
	 */
	private static ZQApiClient instance;

	/**
	 * Set by ZQGameSDK.init; sent as appid on every request and stamped on each successful
	 * Account.
	 */
	private String projectId;

	// 当前会话
	private boolean login;
	/**
	 * A non-null uid is what makes params attach the token.
	 */
	private String uid;
	private String token;
	private String nickName;
	private String userImg;
	private String userType;

	private ZQApiClient() {
	}

	public static synchronized ZQApiClient getInstance() {
		if (instance == null)
			instance = new ZQApiClient();
		return instance;
	}

	public String getProjectId() {
		return projectId;
	}

	public void setProjectId(String projectId) {
		this.projectId = projectId;
	}

	public boolean isLogin() {
		return login;
	}

	public String getUid() {
		return uid;
	}

	public String getToken() {
		return token;
	}

	public String getNickName() {
		return nickName;
	}

	public String getUserImg() {
		return userImg;
	}

	public String getUserType() {
		return userType;
	}

	public void logout() {
		login = false;
		// Nulling uid also stops later requests from sending a token.
		uid = token = nickName = userImg = userType = null;
	}

	/** 快速注册（游客），连接失败返回null */
	public Account regQuick(String scode) {
		JSONObject json = post(ServerConstants.URL_REGQUICK, params(
				ServerConstants.PARAMS_SCODE, scode));
		// Other Account calls report failure through status instead; passing false keeps the new
		// account out of the session.
		return json == null ? null : toAccount(json, false);
	}

	public Account login(String acc, String pwd) {
		// On success the saved pwd is the one typed, replacing whatever pwd the reply carried.
		return withPwd(toAccount(post(ServerConstants.URL_LOGIN, params(
				ServerConstants.PARAMS_ACC, acc, ServerConstants.PARAMS_PWD, pwd)), true), pwd);
	}

	public Account fbLogin(String appId, String accId, String nick) {
		// Facebook logins use the same login url, marked by their itype; there is no withPwd, so
		// pwd is whatever the reply holds, or "" when absent.
		return toAccount(post(ServerConstants.URL_LOGIN, params(
				ServerConstants.PARAMS_APPID, appId, ServerConstants.PARAMS_ACC, accId,
				ServerConstants.PARAMS_NICK, nick,
				ServerConstants.PARAMS_ITYPE, ServerConstants.ITYPE_FACEBOOK)), true);
	}

	public Account register(String acc, String pwd, String nick, String code, String scode) {
		return withPwd(toAccount(post(ServerConstants.URL_REG, params(
				ServerConstants.PARAMS_ACC, acc, ServerConstants.PARAMS_PWD, pwd,
				ServerConstants.PARAMS_NICK, nick, ServerConstants.PARAMS_CODE, code,
				ServerConstants.PARAMS_SCODE, scode,
				ServerConstants.PARAMS_ITYPE, ServerConstants.ITYPE_EMAIL)), true), pwd);
	}

	/** 申请重置密码邮件 */
	public int findpwdCode(String acc, String simpleCode) {
		// Here tel carries the area code, whereas regCode sends the phone number as tel and the
		// area code as code.
		return status(post(ServerConstants.URL_FINDPWDCODE, params(
				ServerConstants.PARAMS_ACC, acc, ServerConstants.PARAMS_TEL, simpleCode)));
	}

	public Account findpwd(String acc, String pwd, String code) {
		return withPwd(toAccount(post(ServerConstants.URL_FINDPWD, params(
				ServerConstants.PARAMS_ACC, acc, ServerConstants.PARAMS_PWD, pwd,
				ServerConstants.PARAMS_CODE, code)), true), pwd);
	}

	/** 108：需要申请体验账号的scode；109：不需要 */
	public int needScode(Context context, String imei) {
		// Along with imei, sends the device's ANDROID_ID as da.
		return status(post(ServerConstants.URL_APP, params(
				ServerConstants.PARAMS_IMEI, imei,
				ServerConstants.PARAMS_DA, Settings.Secure.getString(
						context.getContentResolver(), Settings.Secure.ANDROID_ID))));
	}

	public int checkScode(String scode) {
		return status(post(ServerConstants.URL_CODECHK, params(
				ServerConstants.PARAMS_SCODE, scode)));
	}

	public int upwd(String uid, String pwd, String newPwd) {
		return status(post(ServerConstants.URL_UPWD, params(
				ServerConstants.PARAMS_UID, uid, ServerConstants.PARAMS_PWD, pwd,
				ServerConstants.PARAMS_NEWPWD, newPwd)));
	}

	public int unick(String uid, String nick) {
		JSONObject json = post(ServerConstants.URL_UNICK, params(
				ServerConstants.PARAMS_UID, uid, ServerConstants.PARAMS_NICK, nick));
		int status = status(json);
		// The session nickname changes only on success, taking the value sent rather than one from
		// the reply.
		if (status == StateCode.R_SUCCESS)
			nickName = nick;
		return status;
	}

	/** 上传头像（Base64的JPEG），成功后会话头像换成服务端返回的地址 */
	public int uimg(String uid, String img) {
		JSONObject json = post(ServerConstants.URL_UIMG, params(
				ServerConstants.PARAMS_UID, uid, ServerConstants.PARAMS_IMG, img));
		int status = status(json);
		if (status == StateCode.R_SUCCESS)
			userImg = result(json).optString(ServerConstants.PARAMS_IMG, userImg);
		return status;
	}

	/** 向手机号发送验证码 */
	public int regCode(String tel, String simpleCode) {
		return status(post(ServerConstants.URL_REGCODE, params(
				ServerConstants.PARAMS_TEL, tel, ServerConstants.PARAMS_CODE, simpleCode)));
	}

	public int regcodechk(String tel, String code) {
		return status(post(ServerConstants.URL_REGCODECHK, params(
				ServerConstants.PARAMS_TEL, tel, ServerConstants.PARAMS_CODE, code)));
	}

	/** 游客账号绑定邮箱，成功后会话换成绑定后的资料 */
	public int bindUser(String uid, String acc, String pwd, String nick) {
		JSONObject json = post(ServerConstants.URL_BINDTEL, params(
				ServerConstants.PARAMS_UID, uid, ServerConstants.PARAMS_ACC, acc,
				ServerConstants.PARAMS_PWD, pwd, ServerConstants.PARAMS_NICK, nick));
		int status = status(json);
		// On success the nickname falls back to the nick sent and the type to ITYPE_EMAIL when the
		// reply omits them; uid and token stay as they were.
		if (status == StateCode.R_SUCCESS) {
			JSONObject result = result(json);
			nickName = result.optString(ServerConstants.PARAMS_NICK, nick);
			userType = result.optString(ServerConstants.PARAMS_ITYPE, ServerConstants.ITYPE_EMAIL);
		}
		return status;
	}

	/**
	 * Pairs alternate key, value; an odd count throws at pairs[i + 1]. Insertion order is kept, so
	 * with a session params(ACC, "a", PWD, "b") yields appid, token, acc, pwd, and a pair reusing
	 * a key replaces that value in place.
	 */
	private Map<String, String> params(String... pairs) {
		Map<String, String> map = new LinkedHashMap<String, String>();
		map.put(ServerConstants.PARAMS_APPID, projectId);
		if (uid != null)
			map.put(ServerConstants.PARAMS_TOKET, token);
		for (int i = 0; i < pairs.length; i += 2)
			map.put(pairs[i], pairs[i + 1]);
		return map;
	}

	/**
	 * {"status":0} gives 0, {} gives R_UNKNOWN_ERROR, and null gives R_NOT_CONNECT.
	 */
	private int status(JSONObject json) {
		return json == null ? StateCode.R_NOT_CONNECT
				: json.optInt(ServerConstants.STATUS, StateCode.R_UNKNOWN_ERROR);
	}

	private JSONObject result(JSONObject json) {
		JSONObject result = json.optJSONObject(ServerConstants.RESULT);
		// Returns an empty object when result is missing or not an object, so later optString
		// calls yield "" instead of failing.
		return result == null ? new JSONObject() : result;
	}

	/** 把应答转成账号；session 为 true 时成功的账号成为当前会话 */
	private Account toAccount(JSONObject json, boolean session) {
		Account account = new Account();
		account.setStatus(status(json));
		// A failed status returns an account with only status set, leaving the other fields null
		// and the session untouched.
		if (account.getStatus() != StateCode.R_SUCCESS)
			return account;
		JSONObject result = result(json);
		// appId comes from the client's project id, not from the reply.
		account.setAppId(projectId);
		account.setAccId(result.optString(ServerConstants.PARAMS_ACC));
		account.setPwd(result.optString(ServerConstants.PARAMS_PWD));
		account.setItype(result.optString(ServerConstants.PARAMS_ITYPE));
		account.setNickName(result.optString(ServerConstants.PARAMS_NICK));
		account.setImg(result.optString(ServerConstants.PARAMS_IMG));
		account.setUid(result.optString(ServerConstants.PARAMS_UID));
		account.setToken(result.optString(ServerConstants.PARAMS_TOKET));
		// Overwrites every session field, replacing any earlier session.
		if (session) {
			login = true;
			uid = account.getUid();
			token = account.getToken();
			nickName = account.getNickName();
			userImg = account.getImg();
			userType = account.getItype();
		}
		return account;
	}

	/** 保存账号时用登录所用的密码 */
	private Account withPwd(Account account, String pwd) {
		// Only on success; a failed account keeps a null pwd.
		if (account.getStatus() == StateCode.R_SUCCESS)
			account.setPwd(pwd);
		return account;
	}

	/** 一次表单POST，连接或解析失败返回null */
	private JSONObject post(String url, Map<String, String> params) {
		try {
			// Any exception from the request, or a body that is not a JSON object, becomes null.
			return new JSONObject(HttpUtil.post(url, params));
		} catch (Exception e) {
			return null;
		}
	}
}
