/*
 * Holds the service endpoints, request and response field names, numeric status codes and their
 * message lookups for the SDK's server calls. When the class first loads, it asks ZQApiClient for
 * the project id and picks one of three host groups for the account, bill and ad services, and the
 * endpoint strings are built by appending paths to those hosts. Status codes live in StateCode.
 * init(Context) must run before message_map is read, because the map stays null until then.
 */
package com.dravinex.gamesdk.api;

import android.content.Context;

import com.dravinex.gamesdk.utils.ResourceUtil;

import java.util.HashMap;

/**
 * API服务端涉及到的参数、地址等等常量
 */
public class ServerConstants {
		
	//注册地址
	public static final String URL_REGISTER = "http://portal.example/register/";
	//补单地址
	public static final String URL_REMEDY = "http://portal.example/remedy/";
	//版本升级地址
	public static final String URL_DOWNLOAD = "http://portal.example/address/";

	/**根据项目ID选择服务地址**/
	public static final String URL_HOST = initUrl(ZQApiClient.getInstance().getProjectId());
	/**
	 * Each host field calls its init method once, at class load, with the project id ZQApiClient
	 * reports at that moment, and a later change of project id does not alter these finals. Static
	 * fields initialize in textual order, so the three host fields must stay above every constant
	 * built from them.
	 */
	public static final String URL_BILL_HOST = initBillUrl(ZQApiClient.getInstance().getProjectId());
	public static final String URL_AD_HOST = initAdUrl(ZQApiClient.getInstance().getProjectId());

	//快速注册地址
	public static final String URL_REGQUICK = URL_HOST + "regquick/";
	//获取手机验证码地址
	public static final String URL_REGCODE = URL_HOST + "regcode/telcode.aspx/";
	//手机注册地址
	public static final String URL_REGCODECHK = URL_HOST + "regcodechk/";	
	//邮箱注册地址
	public static final String URL_REG = URL_HOST + "reg/";	
	//登录地址
	public static final String URL_LOGIN = URL_HOST + "login/";	
	//重置手机密码地址
	public static final String URL_FINDPWD = URL_HOST + "findpwd/";
	//重置邮箱密码地址
	public static final String URL_FINDPWDCODE = URL_HOST + "findpwdcode/findpwdemail.aspx/";	
	//游戏接入验证地址
	public static final String URL_APP = URL_HOST + "app/";	
	//绑定验证地址
	public static final String URL_CODECHK = URL_HOST + "codechk/";
	//gametoken
	public static final String URL_GAMETOKEN = URL_HOST + "gametoken/";
	//绑定手机号码
	public static final String URL_BINDTEL = URL_HOST + "bindtel/";	
	//修改密码
	public static final String URL_UPWD = URL_HOST + "upwd/";	
	//修改昵称
	public static final String URL_UNICK= URL_HOST + "unick/";	
	//修改头像
	public static final String URL_UIMG = URL_HOST + "uimg/";	
	//获取用户资料
	public static final String URL_USERINFO = URL_HOST + "userinfo/";
	
	//分享相关数据
	public static final String URL_SHARE_DATA = URL_HOST + "recommend/";
	//分享游戏信息
	public static final String URL_SHARE_GAMEINFO = URL_HOST + "recommend/GameInfo.aspx";
	//包名验证
	public static final String URL_PACKAGE_CHECK = URL_HOST + "package_mdixesd/Check.aspx";
	
	// 渠道上传信息
	public static final String URL_ONLOGIN = URL_AD_HOST + "Login1/Default.aspx";// 登录前
	public static final String URL_ONOPEN = URL_AD_HOST + "Open/Default.aspx";// 激活
	public static final String URL_ONLOGIN2 = URL_AD_HOST + "Login/Default.aspx";// 登录后
	public static final String URL_ONNEWROLES = URL_AD_HOST + "NewRoles/Default.aspx";// 创建角色
	public static final String URL_ONLEVELUP = URL_AD_HOST + "LevelUp/Default.aspx";// 角色升级
	public static final String URL_ONVIPLVUP = URL_AD_HOST + "VipLvUp/Default.aspx";// vip等级 升级
	public static final String URL_ONPAY = URL_AD_HOST + "OnPay/Default.aspx";// 付费信息
	public static final String URL_ONCREATE = URL_BILL_HOST + "Bill/Default.aspx";// 生成订单

	public static final String URL_PAYCHANNEL = URL_BILL_HOST + "PayChannel/PayInfo.aspx";//支付渠道

	/**
	 * Unlike the host fields, initAFUrl returns a complete endpoint that already includes its
	 * path, so nothing is appended to URL_AF.
	 */
	public static final String URL_AF = initAFUrl(ZQApiClient.getInstance().getProjectId());

	public static String initUrl(String projectId){
		String hostUrl;
		switch (projectId){
			case "T016":
			case "T012":
			case "T013":
			case "T014":
			case "T015":
			case "T027":
				hostUrl = "https://pass.example/";
				break;
			case "T017":
			case "T018":
			case "T019":
			case "T020":
			case "T022":
				hostUrl = "https://pass-east.example/";
				break;
			case "T021":
			case "T023":
			case "T024":
			case "T025":
			case "T026":
			case "TEST001":
			default:
				hostUrl = "https://pass-mid.example/";
				break;
		}
		return hostUrl;
	}
	/**
	 * Uses the same three-way grouping of project ids as initUrl and returns the bill host.
	 * Keeping the groups identical across the four init methods keeps one project's account, bill
	 * and ad endpoints in the same host group.
	 */
	public static String initBillUrl(String projectId){
		String hostUrl;
		switch (projectId){
			case "T016":
			case "T012":
			case "T013":
			case "T014":
			case "T015":
			case "T027":
				hostUrl = "http://bill.example/";
				break;
			case "T017":
			case "T018":
			case "T019":
			case "T020":
			case "T022":
				hostUrl = "http://bill-east.example/";
				break;
			case "T021":
			case "T023":
			case "T024":
			case "T025":
			case "T026":
			case "TEST001":
			default:
				hostUrl = "http://bill-mid.example/";
				break;
		}
		return hostUrl;
	}
	public static String initAdUrl(String projectId){
		String hostUrl;
		switch (projectId){
			case "T016":
			case "T012":
			case "T013":
			case "T014":
			case "T015":
			case "T027":
				hostUrl = "http://ad.example/";
				break;
			case "T017":
			case "T018":
			case "T019":
			case "T020":
			case "T022":
				hostUrl = "http://ad-east.example/";
				break;
			case "T021":
			case "T023":
			case "T024":
			case "T025":
			case "T026":
			case "TEST001":
			default:
				hostUrl = "http://ad-mid.example/";
				break;
		}
		return hostUrl;
	}
	/**
	 * Uses the same grouping, but each branch returns the full af/api.aspx endpoint on the
	 * matching ad host instead of a prefix.
	 */
	public static String initAFUrl(String projectId){
		String hostUrl;
		switch (projectId){
			case "T016":
			case "T012":
			case "T013":
			case "T014":
			case "T015":
			case "T027":
				hostUrl = "http://ad.example/af/api.aspx";
				break;
			case "T017":
			case "T018":
			case "T019":
			case "T020":
			case "T022":
				hostUrl = "http://ad-east.example/af/api.aspx";
				break;
			case "T021":
			case "T023":
			case "T024":
			case "T025":
			case "T026":
			case "TEST001":
			default:
				hostUrl = "http://ad-mid.example/af/api.aspx";
				break;
		}
		return hostUrl;
	}


	//======================请求参数==========================
	public static final String PARAMS_APPID = "appid";//游戏唯一Id
	/**
	 * The string values, not the constant names, are the field keys. PARAMS_TOKET holds "token"
	 * and PARAMS_ITYPE holds "type", so renaming a constant is harmless while editing its value
	 * changes the key.
	 */
	public static final String PARAMS_ACC = "acc";//账号
	public static final String PARAMS_ITYPE = "type";//登录类型
	public static final String PARAMS_PWD = "pwd";//密码
	public static final String PARAMS_NICK = "nick";//昵称
	public static final String PARAMS_TEL = "tel";//电话
	public static final String PARAMS_CODE = "code";//验证
	public static final String PARAMS_UID = "uid";//用户Id
	public static final String PARAMS_TOKET = "token";//token值
	public static final String PARAMS_SC = "sc";//时间
	public static final String PARAMS_DA = "da";//登录平台
	public static final String PARAMS_SCODE = "scode";//scode
	public static final String PARAMS_PL = "pl";//渠道id
	public static final String PARAMS_SIGN = "sign";//签名
	public static final String PARAMS_IMSI = "imsi";
	public static final String PARAMS_IMEI = "imei";
	public static final String PARAMS_IMG = "img";//头像
	public static final String PARAMS_NEWPWD = "newpwd";//新密码
	public static final String STATUS = "status";
	public static final String RESULT = "result";

	/**类型**/
	public static final String ITYPE_QUICK = "1";//快速注册
	/**
	 * The type codes are strings, not ints, so compare them with equals rather than ==.
	 */
	public static final String ITYPE_PHONE = "2";//手机注册
	public static final String ITYPE_EMAIL = "3";//邮箱注册
	public static final String ITYPE_FACEBOOK = "4";//第三方登录

	    //======================返回参数==========================
		public static final String CHECKSUM = "CheckSum";
		/**
		 * These values keep their exact mixed case, as in CheckSum and ReturnCode, and String
		 * equality and map lookups are case-sensitive.
		 */
		public static final String RETURN_CODE = "ReturnCode";
		public static final String DEVICE_ID = "device_id";//注册标识
		public static final String USER_ID = "user_id";//用户Id

		//switch返回参数
		public static final String GAMEID = "gameid";
		/**
		 * Some keys differ from their constant names by an underscore, such as SERVERNAME for
		 * "server_name" and GAMEORDERID for "game_orderid". Copy the value rather than rebuild it
		 * from the name.
		 */
		public static final String PROJECTID = "projectid";
		public static final String SERVERID = "serverid";
		public static final String SERVERNAME = "server_name";
		public static final String CHANNEL = "channel";
		public static final String VIPLV = "viplv";
		public static final String CHANNELID = "channelid";
		public static final String GAMEORDERID = "game_orderid";
		public static final String ORDERID = "orderid";
		public static final String PAYMONEY = "paymoney";
		public static final String GAMENAME = "game_name";
		public static final String ORDERMONEY = "order_money";
		public static final String PAYUNIT = "payunit";
		public static final String PRODUCTID = "productid";
		public static final String PRODUCTIONINDEX= "production_index";
		public static final String ZONEID = "zoneid";
		public static final String ZONENAME = "zonename";
		public static final String ROLEID = "roleid";
		public static final String ROLELV = "rolelv";
		public static final String USERID = "userid";
		public static final String ADDRESS = "address";
		public static final String SDKTYPE = "sdk_type";
		public static final String ZQORDERID = "zqorderid";
		public static final String FACEBOOK = "facebook";
		public static final String REFACEBOOKS = "refacebooks";
		public static final String STATUS_ISOK = "isok";
		public static final String STATUS_THIRDID = "thirdid";
		public static final String COUNTRY = "country";
		public static final String CURRENCY = "currency";
		public static final String CURRENCYCODE = "currencyCode";
		public static final String DEVICENO = "deviceno";
		public static final String CHILDID = "childid";
		public static final String AMT = "amt";
		public static final String TIME= "time";
		public static final String DEVICEID = "deviceid";
		public static final String RATING= "rating";
		public static final String LATITUDE= "latitude";
		public static final String LONGITUDE= "longitude";

    //======================返回错误码==========================
	public static class StateCode {
				
		/**
		 * Codes are plain ints, with negatives used on the client side and the 100s and 400s for
		 * replies. They also serve as the keys of message_map.
		 */
		public static final int R_SUCCESS = 0;//成功
		public static final int R_NOT_CONNECT = -1;//网络没有连接
		//应用层返回信息
		public static final int R_APPID_INVALID = 100;//APPID不存在
		public static final int R_USERID_NOT_EXIST = 101;//用户id不存在
		public static final int R_ACC_REPEARD = 102;//账号重复
		public static final int R_ACC_NOT_FIND = 103;//账号不存在,登陆失败
		public static final int R_ACC_ERROR = 104;//账号不正确
		public static final int R_ITYPE_ERROR = 105;//ITYPE错误，不存在的类型
		public static final int R_PWD_ERROR = 106;//密码错误
		public static final int R_PWD_TYPE_ERROR = 107;//密码必须由字母或数字组成
		public static final int R_EXPERIENCE_NEED = 108;//申请体验账号
		public static final int R_EXPERIENCE_UNEED = 109;//不申请体验账号
		public static final int R_EXPERIENCE_ERROR = 110;//体验账号创建失败
		public static final int R_TOKEN_ERROR = 111;//token无效,重新登陆
		public static final int R_CODE_ERROR = 112;//验证码错误
		public static final int R_CODE_OVERDUE = 113;//验证码过期
		public static final int R_NICK_REPEAD = 114;//昵称重复
		public static final int R_NICK_TYPE_ERROR = 115;//昵称必须由字母数字组成
		public static final int R_PHOTO_ERROR = 116;//设置头像失败
		public static final int R_HAS_BIND = 117;//该手机号或者邮箱已绑定。
		//服务器异常
		public static final int R_SQL_ERROR = 400;//SQL异常
		public static final int R_PAMARS_ERROR = 401;//参数错误
		public static final int R_SERVER_ERROR = 402;//系统错误
		//客户端返回错误
		public static final int R_UNKNOWN_ERROR = -100;//未知错误
		

	}

	/**
	 * Null until init runs. After that it maps each listed StateCode to the int that
	 * ResourceUtil.getString returns for a named resource. R_SUCCESS, R_EXPERIENCE_NEED,
	 * R_EXPERIENCE_UNEED and R_HAS_BIND get no entry, so get returns null for them, and unboxing
	 * that null into an int throws NullPointerException.
	 */
	public static HashMap<Integer, Integer> message_map;
    /**
     * Holds the context from the most recent init call, since the field is static and shared by
     * every caller.
     */
    private static Context context;
    /**
     * Each call builds a fresh map and replaces the old one, so calling init again with another
     * context reloads every entry. The URL and key constants above do not depend on this call.
     */
    public static void init(Context context){
    	ServerConstants.context = context;
    	message_map = new HashMap<Integer, Integer>();
    	// Keys are autoboxed from the int codes, so a lookup passes an int or Integer, for example
    	// message_map.get(-1) for R_NOT_CONNECT.
    	message_map.put(StateCode.R_NOT_CONNECT, ResourceUtil.getString(context, "r_not_connect"));
    	message_map.put(StateCode.R_APPID_INVALID, ResourceUtil.getString(context, "r_appid_invalid"));
    	message_map.put(StateCode.R_USERID_NOT_EXIST, ResourceUtil.getString(context, "r_userid_not_exist"));
    	message_map.put(StateCode.R_ACC_REPEARD, ResourceUtil.getString(context, "r_acc_repeard"));
    	message_map.put(StateCode.R_ACC_NOT_FIND, ResourceUtil.getString(context, "r_acc_not_find"));
    	message_map.put(StateCode.R_ACC_ERROR, ResourceUtil.getString(context, "r_acc_error"));
    	message_map.put(StateCode.R_ITYPE_ERROR, ResourceUtil.getString(context, "r_itype_error"));
    	message_map.put(StateCode.R_PWD_ERROR, ResourceUtil.getString(context, "r_pwd_error"));
    	message_map.put(StateCode.R_PWD_TYPE_ERROR, ResourceUtil.getString(context, "r_pwd_type_error"));
    	message_map.put(StateCode.R_EXPERIENCE_ERROR, ResourceUtil.getString(context, "r_experience_error"));
    	message_map.put(StateCode.R_TOKEN_ERROR, ResourceUtil.getString(context, "r_token_error"));
    	message_map.put(StateCode.R_CODE_ERROR, ResourceUtil.getString(context, "r_code_error"));
    	message_map.put(StateCode.R_CODE_OVERDUE, ResourceUtil.getString(context, "r_code_overdue"));
    	message_map.put(StateCode.R_NICK_REPEAD, ResourceUtil.getString(context, "r_nick_repead"));
    	message_map.put(StateCode.R_NICK_TYPE_ERROR, ResourceUtil.getString(context, "r_nick_type_error"));
    	// SQL errors reuse the r_server_error resource, so R_SQL_ERROR and R_SERVER_ERROR map to
    	// the same value.
    	message_map.put(StateCode.R_SQL_ERROR, ResourceUtil.getString(context, "r_server_error"));//SQL异常
    	message_map.put(StateCode.R_PAMARS_ERROR, ResourceUtil.getString(context, "r_pamars_error"));
    	message_map.put(StateCode.R_SERVER_ERROR, ResourceUtil.getString(context, "r_server_error"));
    	// The negative key -100 sits in the same map as the reply codes, so one get call serves
    	// both client-side and server-side failures.
    	message_map.put(StateCode.R_UNKNOWN_ERROR, ResourceUtil.getString(context, "r_unknown_error"));
    	message_map.put(StateCode.R_PHOTO_ERROR, ResourceUtil.getString(context, "r_photo_error"));

    }
}
