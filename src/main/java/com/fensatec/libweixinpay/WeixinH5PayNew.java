/*
 * Runs an H5 payment page inside a WebView and afterwards asks the server whether the order was
 * paid. onCreate sets up the WebView's URL rules, then doPay reads WeiXinPlugin.orderJson, stores
 * the order and pay ids in FNOrderResult and loads the payment URL with a Referer header. Once a
 * page starts loading, the static hasDoPay flag is set. When the activity resumes with that flag
 * set, OrderStatus posts the order data to the status endpoint, reports the outcome to FNOrderMgr
 * and finishes the activity.
 */
package com.fensatec.libweixinpay;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.fensatec.FNContext;
import com.fensatec.IFNHandler;
import com.fensatec.missions.FNMissions;
import com.fensatec.pay.FNOrderInfo;
import com.fensatec.pay.FNOrderMgr;
import com.fensatec.pay.FNOrderResult;
import com.fensatec.user.FNRoleinfo;
import com.fensatec.user.FNUserinfo;
import com.fensatec.util.FNUtils;
import com.fensatec.util.ResourceUtil;
import com.fensatec.util.ToastUtil;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class WeixinH5PayNew extends Activity {
	private static String Tag = WeixinH5PayNew.class.getSimpleName();
	private WebView webview;
	/**
	 * Holds the live activity from onCreate until finish clears it.
	 */
	static WeixinH5PayNew instance = null;
	
	/**
	 * Static, so it outlives a single instance; onCreate resets it, and onPageStarted or a parse
	 * error in doPay sets it.
	 */
	static boolean hasDoPay = false;
	/**
	 * Per instance, so on 4.4.3/4.4.4 the script redirect page is built only once; the redirect it
	 * triggers comes back through shouldOverrideUrlLoading and is let through.
	 */
	private boolean firstVisitWXH5PayUrl = true;
	
	private int maxRetryTimes = 3;
	/**
	 * Seconds per attempt, indexed by retry number: 2 s, then 5 s, then 9 s, used for both connect
	 * and read timeouts.
	 */
	private int[] ConnectionTimeoutConfigs = new int[]{2, 5, 9};
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        instance = WeixinH5PayNew.this;
        hasDoPay = false;
        
        setContentView(ResourceUtil.getResourcesIdByName(this, "layout", "fn_h5pay_new"));
        
        
        webview = (WebView)findViewById(ResourceUtil.getResourcesIdByName(this, "id", "webview"));
        webview.getSettings().setJavaScriptEnabled(true);
        
        webview.setWebViewClient(new WebViewClient() {
        	@Override
        	public boolean shouldOverrideUrlLoading(WebView view, String url) {
        		Log.d(Tag, "shouldOverrideUrlLoading:" + url);
        		
        		// Custom-scheme links go to an external app through an ACTION_VIEW intent, and
        		// returning true stops the WebView loading them; if no app takes the intent,
        		// startActivity throws and a toast is shown.
        		if (url.startsWith("weixin://")) {
					try {
						Log.d(Tag, "start_weixin:" + url);
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
						// 如果跳转微信成功，在onResume中后继续询问状态
					} catch (Exception e) {
						ToastUtil.toast("手机没安装微信");
					}
					return true;
				} else if (url.startsWith("http") || url.startsWith("https")) {
					// Only URLs containing this host get a Referer, set to the FN_CGI_PREFIX
					// value; other http(s) pages load with no extra header.
					if (url.contains("wx.tenpay.com")) {
						String referer = FNUtils.getApplicationMetaData("FN_CGI_PREFIX");
						
						// 4.4.3/4.4.4 上通过 loadDataWithBaseURL 跳转来带上 Referer
						if (TextUtils.equals("4.4.3", Build.VERSION.RELEASE) || TextUtils.equals("4.4.4", Build.VERSION.RELEASE)) {
							if (firstVisitWXH5PayUrl) {
								String html = "<script>window.location.href=\"" + url + "\";</script>";
								view.loadDataWithBaseURL(referer, html, "text/html", "utf-8", null);
								firstVisitWXH5PayUrl = false;
							}
							Log.d(Tag, "Build.VERSION.RELEASE:" + Build.VERSION.RELEASE);
							// Returning false lets the WebView load the URL itself on every visit,
							// including the first.
							return false;
						}
						
						HashMap<String, String> extraHeaders = new HashMap<String, String>(1);
						extraHeaders.put("Referer", referer);
						Log.d(Tag, "set refer:" + referer);
						// The manual load carries the header, and returning true cancels the
						// WebView's own load, which would have none.
						view.loadUrl(url, extraHeaders);
						return true;
					} else {
						Log.d(Tag, "load:" + url);
						view.loadUrl(url);
						return true;
					}
        		} else {
					// Any other scheme is dropped: nothing loads and no app starts.
					Log.d(Tag, "other_schema");
					return true;
        		}
        	}

        	@Override
        	public void onPageStarted(WebView view, String url, Bitmap favicon) {
        		// Any page start, including the payment page itself, counts as payment begun.
        		hasDoPay = true;
        		Log.d(Tag, "onPageStarted:" + url);
        	}
        	
        });
        
        doPay(WeiXinPlugin.orderJson);
    }
	
	/**
	 * Pairs with a null key or value are skipped; the rest are UTF-8 URL-encoded and joined with
	 * &. For example, {title=a b, pid=7} gives title=a+b&pid=7, in the map's iteration order. A
	 * failure is rethrown as a RuntimeException, which the retry loop catches as a failed attempt.
	 */
	private byte[] encodePostParam(Map<String, String> postParam) {
		try {
			StringBuilder postStringBuilder = new StringBuilder();
			Set<String> keys = postParam.keySet();
			for (String key : keys) {
				if (key == null) {
					continue;
				}

				String value = postParam.get(key);
				if (value == null) {
					continue;
				}

				if (postStringBuilder.length() > 0) {
					postStringBuilder.append("&");
				}

				postStringBuilder.append(URLEncoder.encode(key, "UTF-8"));
				postStringBuilder.append("=");
				postStringBuilder.append(URLEncoder.encode(value, "UTF-8"));
			}

			String postString = postStringBuilder.toString();
			Log.d(Tag, "post params: " + postString);
			return postString.getBytes("UTF-8");
		} catch (Throwable e) {
			throw new RuntimeException(e);
		}
	}
    
    @Override
    public void finish() {
    	instance = null;

    	super.finish();
    	// Zero resource ids turn off the closing animation.
    	overridePendingTransition(0, 0);
    }
    
    @Override
    public void onBackPressed() {
    	// super is not called, so the back key does not leave; in this file the activity closes
    	// only through the status callbacks.
    	Log.d(Tag, "onBackPressed");
    }
    
    @Override
    public void onResume() {
    	super.onResume();

    	Log.d(Tag, "onResume");
    	
    	if (hasDoPay == false) {
			return;
		}
    	
    	OrderStatus();
    }
    
    public void OrderStatus() {
    	Log.d(Tag, "OrderStatus");
    	
		orderStatus(new IFNHandler() {
			@Override
			public void onSuccess(JSONObject json) {
				Log.d(Tag, "OrderStatus->onSuccess:" + json.toString());
				try {
					// A missing transaction_id makes getString throw, and the catch below reports
					// the order as unpaid.
					String transaction_id = json.getString("transaction_id");
					
					// A non-empty id counts as paid and also closes FNPayActivity; either way the
					// activity finishes.
					if (!TextUtils.isEmpty(transaction_id)) {
						FNPayActivity.close();
					}
					FNOrderMgr.PayResult(!TextUtils.isEmpty(transaction_id), "");
					finish();
				} catch (JSONException e) {
					e.printStackTrace();
					FNOrderMgr.PayResult(false, "");
					finish();
				}
			}

			@Override
			public void onFail(int ret, String msg, JSONObject json) {
				Log.d(Tag, "OrderStatus->onFail:" + json.toString());
				FNOrderMgr.PayResult(false, "");
				finish();
			}
		});
    }
    
    /**
     * Runs the POST on a background thread and delivers the result to the handler on the UI
     * thread. A null result, or one that is not JSON, goes to onFail.
     */
    private void orderStatus(final IFNHandler handler) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				Map<String, String> paraMap = new HashMap<String, String>();
				
				// game data
				paraMap.put("game_appid", FNUtils.getApplicationMetaData("FN_APP_ID"));
				
				FNOrderInfo order = FNOrderResult.getInstance().info;
				FNRoleinfo roleinfo = FNUserinfo.getRoleinfo();
				
				paraMap.put("game_openid", FNUserinfo.getInstance().FnUid);
				paraMap.put("zone_id", "" + roleinfo.ZoneId);
				paraMap.put("role_id", "" + roleinfo.RoleId);

				// product data
				paraMap.put("model_id", order.ModelId);
				paraMap.put("price", "" + order.Amount);
				
				paraMap.put("params", order.Params);
				paraMap.put("title", order.Title);
				paraMap.put("desc", order.Desc);
				paraMap.put("pid", order.Pid);
				
				paraMap.put("trade_type", "MWEB");
				paraMap.put("pay_id", FNOrderResult.getInstance().payId);
				paraMap.put("order_id", FNOrderResult.getInstance().orderid);
				
				// other data
				Map<String, String> baseParaMap = FNMissions.createBaseParaMap();
				
				// Base entries are put last, so they overwrite any order field with the same key.
				Set<Entry<String, String>> entrys = baseParaMap.entrySet();
				for (Entry<String, String> e : entrys) {
					paraMap.put(e.getKey(), e.getValue());
				}
				
				InputStream is = null;
				
				String urlStr = FNUtils.getApplicationMetaData("FN_CGI_PREFIX") + "/wxpay/site/qr_status";
				
				// Assigned once after the loop so the UI-thread Runnable can capture it.
				final String result;
				
				String respTxt = null ;
				int responseCode = -1 ;
				
				Log.d(Tag, "[FN][HTTP]post -> " + urlStr);
				
				int retryNo = 0;
				while (retryNo < maxRetryTimes) 
				{
				try {
					URL url = new URL(urlStr);
					HttpURLConnection conn = (HttpURLConnection) url.openConnection();

					conn.setRequestMethod("POST");

					// 每次重试使用对应的超时时间（秒），超出配置时使用5秒
					conn.setConnectTimeout(1000 * (ConnectionTimeoutConfigs.length>retryNo? ConnectionTimeoutConfigs[retryNo] : 5));
					// Example: on retryNo 1 both timeouts are 1000 * 5 = 5000 ms.
					conn.setReadTimeout(1000 * (ConnectionTimeoutConfigs.length>retryNo? ConnectionTimeoutConfigs[retryNo] : 5));

					conn.setDoInput(true);
					conn.setDoOutput(true);

					conn.setRequestProperty("Content-type", "application/x-www-form-urlencoded");
					conn.setRequestProperty("Cache-Control", "no-cache");
					conn.setInstanceFollowRedirects(true);

					OutputStream outputStream = conn.getOutputStream();
					// The same body is rebuilt and sent on every attempt.
					outputStream.write(encodePostParam(paraMap));
					outputStream.flush();

					responseCode = conn.getResponseCode();
					// Only HTTP 200 ends the loop. Other codes and exceptions move to the next
					// attempt until maxRetryTimes is reached, leaving respTxt null.
					if (responseCode == HttpURLConnection.HTTP_OK) {
						StringBuffer contentBuffer = new StringBuffer();
						is = conn.getInputStream();

						BufferedReader br = new BufferedReader(new InputStreamReader(is));
						String currentLine = null;
						// readLine strips line breaks, so the body is joined into one line before
						// JSON parsing.
						while ((currentLine = br.readLine()) != null) {
							contentBuffer.append(currentLine);
						}
						respTxt = contentBuffer.toString();

						Log.d(Tag, "received: " + respTxt);
						break;
					}
					
					Log.d(Tag, "http request status code: " + responseCode);

					conn.disconnect();
					conn = null;
				} catch (Exception e) {
					Log.d(Tag, e.getMessage(), e);
				}
				++ retryNo;
				}
				
				result = respTxt;
				
				// Without a handler, the request still runs but its result is dropped.
				if (handler != null) {
					FNContext.getInstance().getUiThreadHandler().post(new Runnable() {
						@Override
						public void run() {
							if (result == null) {
								handler.onFail(-1, "", new JSONObject());
								return;
							}
							try {
								JSONObject json = new JSONObject(result);
								handler.onSuccess(json);
							} catch (JSONException e) {
								e.printStackTrace();
								// A body that is not valid JSON is passed on as the message.
								handler.onFail(-1, result, new JSONObject());
							}
						}
					});
				}
			}
		}).start();
	}
    
	/**
	 * Expects ret 0 and a data object with order_id, pay_id and mweb_url. A non-zero ret returns
	 * without loading anything and leaves hasDoPay false.
	 */
	private void doPay(JSONObject json) {
		Log.d(Tag, "doPay orderJson:" + json);

		try {
			int ret = json.getInt("ret");
			if (0 != ret) {
				return;
			}

			json = json.getJSONObject("data");
			// orderStatus later sends these stored ids as order_id and pay_id.
			FNOrderResult.getInstance().setOrderid(json.getString("order_id"));
			FNOrderResult.getInstance().setPayId(json.getString("pay_id"));
			HashMap<String, String> extraHeaders = new HashMap<String, String>(1);
			
			extraHeaders.put("Referer", FNUtils.getApplicationMetaData("FN_CGI_PREFIX"));
			
			webview.loadUrl(json.getString("mweb_url"), extraHeaders);
			
		} catch (JSONException e) {
			// Marking payment as begun makes the next onResume query the status and close the
			// activity.
			hasDoPay = true;
			e.printStackTrace();
		}
		
	}
}
