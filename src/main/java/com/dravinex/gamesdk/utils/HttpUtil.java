/*
 * Networking helpers built on HttpURLConnection with 15-second connect and read timeouts. The
 * static post sends a UTF-8 form and returns the reply body; ZQApiClient's calls go through it.
 * downloadBitmap fetches and decodes an image and feeds the gallery saver here. The singleton
 * holds one listener, which requestZqGirlInfor's thread reads only when a reply arrives, so it
 * must be set before the answer comes.
 */
package com.dravinex.gamesdk.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.MediaStore;
import android.util.Log;

import com.dravinex.gamesdk.api.ServerConstants;
import com.dravinex.gamesdk.bean.ZqGirlData;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Requests for the promoted contact ("girl") info and its code image. Both run on a background
 * thread; the listener is called on that thread.
 */
public class HttpUtil {
	private static final String TAG = "HttpUtil";
	/**
	 * In milliseconds; applied to both connect and read on every connection here.
	 */
	private static final int TIMEOUT = 15000;
	private static HttpUtil instance;
	/**
	 * One listener shared by all requests; setting another replaces it, and a request answered
	 * after that reaches the new one.
	 */
	private ResponseListener responseListener;

	public interface ResponseListener {
		void onResponse(ZqGirlData data);
	}

	public static synchronized HttpUtil getInstance() {
		if (instance == null) {
			instance = new HttpUtil();
		}
		return instance;
	}

	public void setResponseListener(ResponseListener responseListener) {
		this.responseListener = responseListener;
	}

	/**
	 * Posts uid, token and appid to the share-data url. The answer is
	 * {"status":0,"result":{"stitle":…,"sname":…,"distance":…,"uimg":…,"gameimg":…,"wxcode":…,
	 * "codeimg":…,"vid":7,"time":5}}; only status 0 reaches the listener, anything else (or no
	 * connection) is just logged.
	 */
	public void requestZqGirlInfor(Context context, final String uid, final String token, final String appId) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Map<String, String> params = new LinkedHashMap<String, String>();
					params.put(ServerConstants.PARAMS_UID, uid);
					params.put(ServerConstants.PARAMS_TOKET, token);
					params.put(ServerConstants.PARAMS_APPID, appId);
					// Any failure here (network, a body that is not JSON, a missing field read
					// with get) lands in the catch below, is logged, and the listener is not
					// called.
					JSONObject json = new JSONObject(post(ServerConstants.URL_SHARE_DATA, params));
					// getInt throws when status is missing, unlike ZQApiClient's optInt fallback.
					int status = json.getInt(ServerConstants.STATUS);
					if (status != ServerConstants.StateCode.R_SUCCESS) {
						Log.e(TAG, "share data status " + status);
						return;
					}
					JSONObject result = json.getJSONObject(ServerConstants.RESULT);
					ZqGirlData data = new ZqGirlData();
					data.setStitle(result.optString("stitle"));
					data.setSname(result.optString("sname"));
					data.setDistance(result.optString("distance"));
					data.setUimg(result.optString("uimg"));
					data.setGameimg(result.optString("gameimg"));
					data.setWxcode(result.optString("wxcode"));
					data.setCodeimg(result.optString("codeimg"));
					// optInt yields 0 when vid or time is absent or not numeric.
					data.setVid(result.optInt("vid"));
					data.setTime(result.optInt("time"));
					// Read once into a local so a setResponseListener(null) from another thread
					// between the check and the call cannot cause a NullPointerException.
					ResponseListener listener = responseListener;
					if (listener != null) {
						listener.onResponse(data);
					}
				} catch (Exception e) {
					Log.e(TAG, "share data request failed: " + e);
				}
			}
		}).start();
	}

	/**
	 * Downloads the image at url and adds it to the gallery, titled with the url's decoded file
	 * name.
	 */
	public void getImageFromServer(final Context context, final String url) throws UnsupportedEncodingException {
		// The title is the last path segment, decoded on the caller's thread: ".../my%20code.png"
		// gives "my code.png".
		final String title = URLDecoder.decode(url.substring(url.lastIndexOf('/') + 1), "UTF-8");
		new Thread(new Runnable() {
			@Override
			public void run() {
				Bitmap bitmap = downloadBitmap(url);
				// When the download fails, nothing is inserted and nothing is reported.
				if (bitmap != null) {
					MediaStore.Images.Media.insertImage(context.getContentResolver(), bitmap, title, title);
				}
			}
		}).start();
	}

	/**
	 * GETs the image at url; null when it cannot be loaded or decoded.
	 */
	public static Bitmap downloadBitmap(String url) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			// A non-200 reply gives null without reading the body.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = conn.getInputStream();
			try {
				// decodeStream returns null for data that is not a decodable image.
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			Log.e(TAG, "load " + url + " failed: " + e);
			return null;
		} finally {
			// Runs on every path, including the early return and the catch.
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * One form POST (UTF-8; null values left out); the answer's body as text.
	 */
	public static String post(String url, Map<String, String> params) throws Exception {
		StringBuilder form = new StringBuilder();
		for (Map.Entry<String, String> entry : params.entrySet()) {
			// Null values are skipped: {appid:"p", acc:"a b", pwd:null} gives "appid=p&acc=a+b",
			// with only the values URL-encoded.
			if (entry.getValue() == null)
				continue;
			// '&' goes only between pairs, so the form never starts with a separator.
			if (form.length() > 0)
				form.append('&');
			form.append(entry.getKey()).append('=').append(URLEncoder.encode(entry.getValue(), "UTF-8"));
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			try {
				out.write(form.toString().getBytes("UTF-8"));
			} finally {
				out.close();
			}
			// getInputStream throws for error statuses (400 and up), so those replies reach the
			// caller as an exception.
			InputStream in = conn.getInputStream();
			try {
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				byte[] buf = new byte[4096];
				int len;
				while ((len = in.read(buf)) != -1) {
					bos.write(buf, 0, len);
				}
				// Bytes are gathered first and decoded once, so a multi-byte UTF-8 character split
				// across two reads stays intact.
				return bos.toString("UTF-8");
			} finally {
				in.close();
			}
		} finally {
			conn.disconnect();
		}
	}
}
