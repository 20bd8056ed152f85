/*
 * Activity that runs a Google Play in-app billing flow through IabHelper. onCreate builds the
 * helper with the public key and starts setup. When setup succeeds it queries the inventory, and
 * an owned copy of SKU_1 or SKU_2 is consumed so it can be bought again. The purchase listener
 * consumes either SKU after a successful buy, while the consume listener only logs the outcome.
 * onActivityResult forwards results to the helper, and onDestroy disposes it and sets mHelper to
 * null, which every asynchronous callback checks so it stops once the activity is torn down.
 */
package com.dravinex.gamesdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.dravinex.gamesdk.payment.iab.IabHelper;
import com.dravinex.gamesdk.payment.iab.IabResult;
import com.dravinex.gamesdk.payment.iab.Inventory;
import com.dravinex.gamesdk.payment.iab.Purchase;
import com.dravinex.gamesdk.payment.iab.ZqSendPurchaseListener;

public class IabActivity extends Activity {
	private final static String TAG = "IabActivity";
	private final static String SKU_1 = "com.imagem.nzt.silver600";           // 产品id
	private final static String SKU_2 = "com.imagem.nzt.gift1000";            // 产品id
	private final static String SKU_Test = "android.test.purchased";
	private final static int RC_REQUEST = 10001;                              // 请求结果代号
	/**
	 * A constant true here means the helper always logs debug output under TAG.
	 */
	private final static boolean bDebug = true;                              // 是否是debug版本

	private String GooglePlayPublicKey = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAlhm2G7BGQXAaEYP4ve1SUcD2o+8RZUw0j9dSVZKSsGTjewmvxRtUvtobUWj9DL/PDvQX3wdKwvyJt7UODuzjTn6xWKyhn0DkPhsx/N85jFbOrbCKBRL6Rs+pYZTDRFj6cWjvjz+++dkB3SRWgRcTeV+D3Lgs9VoTVXNyJ9B85booYgOXGSVo8EjS/kpQjE8v0UhvWN6eLf2T/RDcK7CWRrxJhtrWaU8zZ6ppbFD5K5Xmh3mS5SyS5Jl5ryzEubydODp1zHQUHy5/6wwAESn4tmD5si/IRU8AZHnEp1p/gI2+M1u//SFASHDVYguhUr7ulELaBJ6puf/UYt/peOYdXQIDAQAB";
    private IabHelper mHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.zq_activity_iab);

        // 创建google play工具类
        mHelper = new IabHelper(this, GooglePlayPublicKey);

        if(bDebug)
        {
        	mHelper.enableDebugLogging(true, TAG);
        }
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            @Override
            public void onIabSetupFinished(IabResult result) {
            	Log.i(TAG, "谷歌支付 配置 结束");

                if (!result.isSuccess()) {
                	Log.e(TAG, "谷歌支付 配置 失败："+result);
                } else {
                    // Setup finishes asynchronously, so onDestroy may already have disposed the
                    // helper and nulled it.
                    if (mHelper == null)
                    {
                        return;
                    }

                    Log.i(TAG, "谷歌支付 配置 成功");

                    mHelper.queryInventoryAsync(mQueryInventoryListener);
                }
            }
        });

    }

    IabHelper.QueryInventoryFinishedListener mQueryInventoryListener = new IabHelper.QueryInventoryFinishedListener() {

        @Override
        public void onQueryInventoryFinished(IabResult result, Inventory inv) {
        	Log.i(TAG, "谷歌支付 查询库存 结束");

            if (mHelper == null) {
                return;
            }

            if (result.isFailure()) {
            	Log.e(TAG, "谷歌支付 查询库存 失败："+result);
            } else {
            	Log.i(TAG, "谷歌支付 查询库存 成功");
                Purchase purchase1 = inv.getPurchase(SKU_1);
                Purchase purchase2 = inv.getPurchase(SKU_2);

                // Only one item is consumed per query: if both SKUs are owned, SKU_1 is consumed
                // and SKU_2 stays owned until the next inventory query.
                if (purchase1 != null)
                {
                	Log.i(TAG, "谷歌支付 已有商品"+SKU_1+" 需要消耗它");
                    
                    // 消耗已有商品
                    mHelper.consumeAsync(inv.getPurchase(SKU_1), mConsumeFinishedListener);
                } 
                else if(purchase2 != null)
                {
                	Log.i(TAG, "谷歌支付 已有商品"+SKU_2+" 需要消耗它");

                    // 消耗已有商品
                    mHelper.consumeAsync(inv.getPurchase(SKU_2), mConsumeFinishedListener);
                }
            }
        }
    };

    IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {

        @Override
        public void onConsumeFinished(Purchase purchase, IabResult result) {
        	Log.i(TAG, "谷歌支付 消耗商品 结束 购买："+purchase+" 结果："+result);

            if (mHelper == null)
            {
                return;
            }

            // 监听商品消耗
            if(purchase.getSku().equals(SKU_1))
            {
                if (result.isSuccess()) {
                	Log.i(TAG, "谷歌支付 消耗商品 成功 重新供给");
                } else {
                	Log.e(TAG, "谷歌支付 消耗商品 失败："+result);
                }
            }
            
            if(purchase.getSku().equals(SKU_2))
            {
                if (result.isSuccess()) {
                	Log.i(TAG, "谷歌支付 消耗商品 成功 重新供给");
                } else {
                	Log.e(TAG, "谷歌支付 消耗商品 失败："+result);
                }
            }
        }
    };

    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        @Override
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
        	Log.i(TAG, "谷歌支付 购买商品 结束");
            if (mHelper == null)
            {
                return;
            }

            // A failed purchase returns before the SKU checks, so nothing is consumed. A
            // successful purchase of any other SKU is also left unconsumed.
            if (result.isFailure()) {
            	Log.e(TAG, "谷歌支付 购买商品 失败："+result);
                return;
            } else {
            	Log.i(TAG, "谷歌支付 购买商品 成功");
            }

            if (purchase.getSku().equals(SKU_1)) {
            	Log.i(TAG, "谷歌支付 购买商品："+SKU_1+" 开始消耗商品");

                mHelper.consumeAsync(purchase, mConsumeFinishedListener);
            }
            else if(purchase.getSku().equals(SKU_2)) {
            	Log.i(TAG, "谷歌支付 购买商品："+SKU_2+" 开始消耗商品");

                mHelper.consumeAsync(purchase, mConsumeFinishedListener);
            }
        }
    };

    ZqSendPurchaseListener mSendPurchaseListener = new ZqSendPurchaseListener() {
        @Override
        public void onSentPurchaseFinished(String result) {
            Log.i(TAG, "谷歌支付 发送服务器信息："+result);
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (mHelper == null)
        {
            return;
        }

        // handleActivityResult returns true when the helper recognised and processed the result.
        // Otherwise the event is ignored beyond the super call.
        if (mHelper.handleActivityResult(requestCode, resultCode, data)) {
        	Log.i(TAG, "谷歌支付 onActivityResult被处理");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        Log.i(TAG, "谷歌支付 销毁helper");

        // Nulling after dispose makes late callbacks hit their mHelper null checks and return.
        if (mHelper != null) {
            mHelper.dispose();
            mHelper = null;
        }
    }
}
