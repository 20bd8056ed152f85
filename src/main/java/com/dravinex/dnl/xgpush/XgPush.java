/*
 * Static wrapper around the push library's XGPushConfig and XGPushManager calls. setContext stores
 * a Context in g_context, and every other method does nothing while it is null, so setContext must
 * run first. InitXgPush may set the access id and key, then registers the device either bound to
 * an account or without one, logging the token or error code. The remaining methods rebind to the
 * wildcard account, unregister the device, or add or remove a tag.
 */
package com.dravinex.dnl.xgpush;

import android.content.Context;
import android.util.Log;

import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushConfig;
import com.tencent.android.tpush.XGPushManager;

public class XgPush {
	static Context g_context = null;
	public XgPush()
	{
	}
	public static void setContext(Context context)
	{
		g_context = context;
	}
	public static void InitXgPush(long accessID, String AccessKey,String account )
	{
		// Credentials are applied only when the id is nonzero and the key non-empty; registration
		// below runs either way. For example, InitXgPush(0, "", "player1") skips the config but
		// still registers as "player1".
		if( accessID != 0  
				&& AccessKey != null && !AccessKey.isEmpty() && g_context != null)
		{
			XGPushConfig.setAccessId(g_context, accessID);
			XGPushConfig.setAccessKey(g_context, AccessKey);
		}
		// A null or empty account falls to the else branch, which registers without any account.
		if(account != null && !account.isEmpty() && g_context != null)
		{
			XGPushManager.registerPush(g_context, account,
					new XGIOperateCallback() {
						@Override
						public void onSuccess(Object data, int flag) {
							Log.v("TPush", "注册成功,Token值为：" + data);
						}

						@Override
						public void onFail(Object data, int errCode, String msg) {
							Log.v("TPush", "注册失败,错误码为：" + errCode + ",错误信息：" + msg);
						}
					});
		}
		else if(g_context != null)
		{
			XGPushManager.registerPush(g_context,
					new XGIOperateCallback() {
						@Override
						public void onSuccess(Object data, int flag) {
							Log.v("TPush", "注册成功,Token值为：" + data);
						}

						@Override
						public void onFail(Object data, int errCode, String msg) {
							Log.v("TPush", "注册失败,错误码为：" + errCode + ",错误信息：" + msg);
						}
					});
		}
	}

	public static void UnRegisterPusgWithAccount()
	{
		// 帐号解绑 绑定时采用wildcard
		if(g_context != null)
		{
			XGPushManager.registerPush(g_context, "*");
		}
	}

	public static void UnRegisterPush()
	{
		if(g_context != null)
		{
			XGPushManager.unregisterPush(g_context);//反注册接口
		}
	}
	
	public static void SetTag(String TagName)
	{
		if(g_context != null)
		{
			XGPushManager.setTag(g_context, TagName);//设置标签
		}
	}
	
	public static void DeleteTag(String TagName)
	{
		if(g_context != null)
		{
			XGPushManager.deleteTag(g_context, TagName);
		}
	}
}
