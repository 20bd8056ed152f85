/*
 * Hosts a payment page in a WebView and closes when the user taps the cancel image or the page
 * navigates to one of two result addresses. The "click_url" extra decides how the page opens: a
 * value starting with "http" is loaded as a URL, and anything else becomes the UTF-8 body of a
 * POST to a fixed page. Settings, cache clearing and both clients are applied only when the extra
 * is present. With no extra, the WebView stays empty and only the cancel image works.
 */
package com.dravinex.gamesdk.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.dravinex.gamesdk.utils.ResourceUtil;

import org.apache.http.util.EncodingUtils;

public class ZQMolPayActivity extends ZQDialogActivity implements View.OnClickListener {
    ImageView cancel;
    WebView webView;
    private String returnValue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(ResourceUtil.getLayout(ZQMolPayActivity.this, "zq_mol_pay"));

        cancel = (ImageView) findViewById(ResourceUtil.getId(ZQMolPayActivity.this, "zq_mol_cancel"));
        cancel.setOnClickListener(this);
        webView = (WebView) findViewById(ResourceUtil.getId(ZQMolPayActivity.this, "webview"));
        Bundle bundle = getIntent().getExtras();
        // The starting intent must carry an extras bundle, because getExtras is dereferenced
        // directly; a missing "click_url" key is handled by the null check below.
        String urlstr = bundle.getString("click_url");
        Log.i("devlog", "url = " + urlstr);
        if (urlstr != null) {
            if (!urlstr.startsWith("http")) {
                // anything that is not a URL is posted as form data to the OneCard payment page
                String url = "https://onecard.n2vsb.com/mobile/intergratedPayment.html";
                Log.i("devlog", "postUrl");
                // EncodingUtils gives the string's UTF-8 bytes, which are sent unchanged as the
                // POST body, so the value arrives exactly as it was written.
                webView.postUrl(url, EncodingUtils.getBytes(urlstr, "UTF-8"));
            } else {
                Log.i("devlog", "loadUrl");
                webView.loadUrl(urlstr);
            }

            WebSettings webSettings = webView.getSettings();
            webSettings.setLoadWithOverviewMode(true);
            webSettings.setAppCacheEnabled(true);
            webSettings.setUseWideViewPort(true);
            webSettings.setSaveFormData(false);
            webSettings.setJavaScriptEnabled(true);
            webSettings.setBlockNetworkImage(false);
            webSettings.setDomStorageEnabled(true);
            webSettings.setAllowFileAccess(false);
            webSettings.setSupportMultipleWindows(true);
            // With LOAD_NO_CACHE and the three clear calls below, no cached page, back-history
            // entry or saved form entry carries over into this payment session.
            webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
            webView.clearCache(true);
            webView.clearHistory();
            webView.clearFormData();

            webView.setWebViewClient(new WebViewClient() {
                @Override
                public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(ZQMolPayActivity.this);
                    builder.setMessage(ResourceUtil.getString(ZQMolPayActivity.this,
                            "notification_error_ssl_cert_invalid"));
                    builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            handler.cancel();
                        }
                    });
                    builder.setNegativeButton("cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            handler.cancel();
                        }
                    });
                    final AlertDialog dialog = builder.create();
                    dialog.show();
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    Log.i("devlog", "shouldOverrideUrlLoading url = " + url);
                    // This uses contains rather than equals, so the result page still matches with
                    // a query string attached, e.g. ".../result.html?status=ok". finish closes the
                    // activity, but the method still falls through to super below.
                    if (url.contains("http://pay-east.example/MOLPay/MOL_Pay/result.html")) {
                        finish();
                    }
                    if (url.contains("https://www.cashu.com/")) {
                        finish();
                    }

                    // The base WebViewClient returns false, so the WebView loads the URL itself,
                    // including one that just triggered finish.
                    return super.shouldOverrideUrlLoading(view, url);
                }

            });
           
            webView.setWebChromeClient(new WebChromeClient());
        }
    }

    @Override
    public void onClick(View v) {
        // The id is resolved by name through ResourceUtil, the same lookup onCreate used to attach
        // this listener, so the cancel image closes the activity.
        if (v.getId() == ResourceUtil.getId(ZQMolPayActivity.this, "zq_mol_cancel")) {
            Log.i("devlog", "onClick - - - - - zq_mol_cancel");
            finish();
        }
    }

    /**
     * Shows a page's JavaScript alert text in a native dialog. Returning true tells the WebView
     * the alert is handled, so it shows no default dialog of its own.
     */
    private final class MyAndroidWebClient extends WebChromeClient {

        @Override
        public boolean onJsAlert(WebView view, String url, String message,
                final JsResult result) {
            new AlertDialog.Builder(ZQMolPayActivity.this)
                    .setTitle("提示信息")
                    .setMessage(message)
                    .setPositiveButton("确定",
                            new AlertDialog.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog,
                                        int which) {
                                }
                            }).show();
            return true;
        }

    }

    protected final class LoginJavaScriptImpl {

        public void login(String username, String password) {
            returnValue = username + ": " + password;
            new Handler().post(new Runnable() {

                @Override
                public void run() {
                }
            });
        }

    }
}
