package com.fensatec.libweixinpay;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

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

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 微信H5支付
 * 点击下单按钮,发起下单请求,等到H5支付链接,加载h5支付链接,引导用户唤起微信开始支付
 * 支付完回到FN sdk, 查询订单是否支付成功
 */
public class WeixinH5Pay extends Activity implements IFNHandler{
	private static String Tag = WeixinH5Pay.class.getSimpleName();
	private WebView webview;

	/**
	 * Static handle to the live activity, set in onCreate and cleared in finish.
	 */
	static WeixinH5Pay instance = null;
	private ImageView yesBtn;
	/**
	 * Read only on Android 4.4.3 and 4.4.4. Once it is cleared it is never set again while this
	 * activity lives, so the workaround below runs at most once per instance.
	 */
	private boolean firstVisitWXH5PayUrl = true;

	/**
	 * Number of POST attempts made by order and orderStatus.
	 */
	private int maxRetryTimes = 3;
	/**
	 * Timeouts in seconds, indexed by attempt number. Attempt 0 waits 2 s, attempt 1 waits 5 s and
	 * attempt 2 waits 9 s. An index past the end of the array falls back to 5 s.
	 */
	private int[] ConnectionTimeoutConfigs = new int[]{2, 5, 9};

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;

		// The layout and view ids are looked up by name at runtime through ResourceUtil, not
		// through generated R constants.
		setContentView(ResourceUtil.getResourcesIdByName(this, "layout", "fn_h5pay"));
		webview = (WebView) findViewById(ResourceUtil.getResourcesIdByName(this, "id", "webview"));
		WebSettings webSettings = webview.getSettings();
		// The 4.4.3/4.4.4 redirect below depends on an inline script setting window.location, so
		// scripts must be enabled.
		webSettings.setJavaScriptEnabled(true);
		webview.setWebViewClient(new WebViewClient() {
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Log.d(Tag, "shouldOverrideUrlLoading:" + url);

				if (url.startsWith("weixin://")) {
					try {
						Log.d(Tag, "start_weixin:" + url);
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
						startActivity(intent);
						return true;
					}catch (Exception e) {
						ToastUtil.toast("手机没安装微信");
						return true;
					}

				} else if (url.startsWith("http") || url.startsWith("https")) {
					// The CGI prefix from app metadata serves as the Referer value, the same value
					// onSuccess sends with mweb_url.
					String referer = FNUtils.getApplicationMetaData("FN_CGI_PREFIX");
					//如果是拉起微信支付
					if(url.contains("wx.tenpay.com")) {
						//4.4.3, 4.4.4的WEBVIEW需要特殊处理
						if("4.4.3".equals(Build.VERSION.RELEASE) || "4.4.4".equals(Build.VERSION.RELEASE)) {
							// On the first tenpay URL, a tiny HTML page is loaded with the referer
							// as its base URL, and its script navigates to the tenpay URL from
							// there. Both the first and later tenpay URLs on these releases return
							// false, leaving the original navigation to the WebView.
							if(firstVisitWXH5PayUrl) {
								//第一次访问wx.tenpay. loadDataWithBaseURL
								view.loadDataWithBaseURL(referer, "<script>window.location.href=\"" + url + "\";</script>", "text/html", "utf-8", null);

								firstVisitWXH5PayUrl = false;
							}
							Log.d(Tag, "Build.VERSION.RELEASE:" + Build.VERSION.RELEASE);
							//交给WEBVIEW继续加载.
							return false;
						}

						// On other releases the tenpay URL is reloaded with an explicit Referer
						// header. Returning true cancels the navigation that has no header.
						Map<String, String> extraHeaders = new HashMap<String, String>(1);
						extraHeaders.put("Referer", referer);

						Log.d(Tag, "set refer:" + referer);
						//如果是拉起微信时. 加入REFERER
						view.loadUrl(url, extraHeaders);
						return true;
					}else{
						//如果不是拉起微信时. 不加REFERER.
						Log.d(Tag, "load:" + url);
						// Other http(s) pages are reloaded in the same WebView without a Referer
						// header.
						view.loadUrl(url);
						return true;
					}
				} else {
					// Any other scheme is swallowed: returning true cancels it and nothing loads.
					Log.d(Tag, "other_schema");
					return true;
				}
			}

			public void onPageStarted(WebView view, String url, Bitmap favicon){
				Log.d(Tag, "onPageStarted:" + url);
			}

		});

		// May be null if the layout lacks this id, which is why disableYes and enableYes check it.
		yesBtn = (ImageView) findViewById(ResourceUtil.getResourcesIdByName(this, "id", "confirm_yes_mask"));
	}

	/**
	 * Builds an application/x-www-form-urlencoded body with UTF-8 encoding, for example {a=1, b=x
	 * y} becomes "a=1&b=x+y". Pairs with a null key or value are not written. HashMap iteration
	 * leaves the pair order unspecified. Any failure is rethrown unchecked.
	 */
	private byte[] encodePostParam(Map<String, String> kv) {
		try {
			StringBuilder params = new StringBuilder();

			for(String key : kv.keySet()) {
				if(params.length()>0) {
					params.append("&");
				}

				if(key == null) {
					continue;
				}

				String value = kv.get(key);

				if(value == null) {
					continue;
				}

				params.append(URLEncoder.encode(key, "UTF-8"));
				params.append("=");
				params.append(URLEncoder.encode(value, "UTF-8"));
			}

			String paramsStr = params.toString();

			Log.d(Tag, "post params: " + paramsStr);

			return paramsStr.getBytes("UTF-8");

		} catch(Throwable e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * The button is disabled before the request starts, so repeated taps cannot start parallel
	 * orders. It is re-enabled only on the failure paths in onFail, onSuccess and onResume.
	 */
	public void onClickYes(View v){
		disableYes();
		order(WeixinH5Pay.this);
	}

	public void disableYes() {
		if(yesBtn != null) {
			yesBtn.setClickable(false);
		}
	}

	public void enableYes() {
		if(yesBtn != null) {
			yesBtn.setClickable(true);
		}
	}

	/**
	 * 创建订单
	 *
	 * @param handler
	 */
	public void order(final IFNHandler handler) {
		// 网络请求不能在主线程执行
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Runs on a worker thread. The handler is called on the UI thread: onSuccess when a
				// 200 response parses as JSON, onFail when every attempt fails or the body is not
				// JSON.
				Map<String, String> kv = new HashMap<String, String>();

				// Fields are read from app metadata, FNOrderResult and FNUserinfo, so these must
				// be populated before ordering. Numeric fields are turned into strings by
				// concatenation.
				kv.put("game_appid", FNUtils.getApplicationMetaData("FN_APP_ID"));

				FNOrderInfo orderInfo = FNOrderResult.getInstance().info;
				FNRoleinfo roleInfo = FNUserinfo.getRoleinfo();

				kv.put("game_openid", FNUserinfo.getInstance().FnUid);

				kv.put("zone_id", "" + roleInfo.ZoneId);
				kv.put("role_id", "" + roleInfo.RoleId);


				kv.put("model_id", orderInfo.ModelId);
				kv.put("price", "" + orderInfo.Amount);
				kv.put("params", orderInfo.Params);
				kv.put("title", orderInfo.Title);
				kv.put("desc", orderInfo.Desc);
				kv.put("pid", orderInfo.Pid);

				kv.put("trade_type", "MWEB");
				kv.put("pay_id", FNOrderResult.getInstance().payId);
				kv.put("order_id", FNOrderResult.getInstance().orderid);

				// The base parameters are copied in last, so any key they share with the fields
				// above overrides it.
				Map<String, String> baseParam = FNMissions.createBaseParaMap();

				for(Map.Entry<String, String> kvItem : baseParam.entrySet()) {
					kv.put(kvItem.getKey(), kvItem.getValue());
				}

				String url = FNUtils.getApplicationMetaData("FN_CGI_PREFIX") + "/wxpay/v2/app_order";

				Log.d(Tag, "[FN][HTTP]post -> " + url);

				HttpURLConnection conn = null;

				String respTxt = null;

				boolean success = false;

				// Makes up to maxRetryTimes attempts. A non-200 status or an exception moves on to
				// the next attempt with that attempt's longer timeout.
				for (int i = 0; i < maxRetryTimes; i++) {
					try {
						URL cgi = new URL(url);

						conn = (HttpURLConnection) cgi.openConnection();
						conn.setRequestMethod("POST");

						// 连接主机的超时时间 单位毫秒
						conn.setConnectTimeout((i < ConnectionTimeoutConfigs.length ? ConnectionTimeoutConfigs[i] : 5) * 1000);
						// Connect and read timeouts share the per-attempt value, for example i = 1
						// gives 5 × 1000 = 5000 ms.
						conn.setReadTimeout((i < ConnectionTimeoutConfigs.length ? ConnectionTimeoutConfigs[i] : 5) * 1000);

						conn.setDoInput(true);
						conn.setDoOutput(true);

						conn.setRequestProperty("Content-type",	"application/x-www-form-urlencoded");
						conn.setRequestProperty("Cache-Control", "no-cache");

						conn.setInstanceFollowRedirects(true);
						OutputStream out = conn.getOutputStream();

						out.write(encodePostParam(kv));
						out.flush();

						// getResponseCode completes the request and reads the status line.
						int code = conn.getResponseCode();

						if (code == HttpURLConnection.HTTP_OK) {
							StringBuffer recvedBuffer = new StringBuffer();

							InputStream is = conn.getInputStream();
							BufferedReader reader = new BufferedReader(new InputStreamReader(is));
							String line;

							// readLine strips line breaks, so a multi-line body is joined without
							// them. JSON parsing is unaffected.
							while ((line = reader.readLine()) != null) {
								recvedBuffer.append(line);
							}

							respTxt = recvedBuffer.toString();

							Log.d(Tag, "received: " + respTxt);

							success = true;

						} else {
							Log.d(Tag, "http request status code: " + code);
							conn.disconnect();
						}

						//如果成功了, 就中途跳出循环
						if (success) {
							break;
						}
					} catch(Exception e) {
						// The exception is logged and the loop continues. respTxt is set only by a
						// completed 200 read, so it stays null if every attempt fails.
						Log.d(Tag, e.getMessage(), e);
					}
				}

				if(handler != null) {
					// Copied into a final local so the UI-thread Runnable can capture it.
					final String result = respTxt;
					FNContext.getInstance().getUiThreadHandler().post(new Runnable() {
						@Override
						public void run() {
							// 所有重试都失败时没有响应内容
							if (result == null) {
								// Code -1 with an empty message means no response was received. A
								// body that is not JSON is passed as the message instead.
								handler.onFail(-1, "", new JSONObject());
								return;
							}
							try {
								JSONObject obj = new JSONObject(result);
								handler.onSuccess(obj);
							} catch (JSONException e) {
								e.printStackTrace();
								handler.onFail(-1, result, new JSONObject());
							}

						}
					});
				}
			}
		}).start();
	}


	/**
	 * Sends the same parameters as order, including the order_id and pay_id that onSuccess stored,
	 * to the qr_status endpoint. It stops retrying at the first 200 response.
	 */
	public void orderStatus(final IFNHandler handler) {
		// 网络请求不能在主线程执行
		new Thread(new Runnable() {
			@Override
			public void run() {
				Map<String, String> kv = new HashMap<String, String>();

				kv.put("game_appid", FNUtils.getApplicationMetaData("FN_APP_ID"));

				FNOrderInfo orderInfo = FNOrderResult.getInstance().info;
				FNRoleinfo roleInfo = FNUserinfo.getRoleinfo();

				kv.put("game_openid", FNUserinfo.getInstance().FnUid);

				kv.put("zone_id", "" + roleInfo.ZoneId);
				kv.put("role_id", "" + roleInfo.RoleId);


				kv.put("model_id", orderInfo.ModelId);
				kv.put("price", "" + orderInfo.Amount);
				kv.put("params", orderInfo.Params);
				kv.put("title", orderInfo.Title);
				kv.put("desc", orderInfo.Desc);
				kv.put("pid", orderInfo.Pid);

				kv.put("trade_type", "MWEB");
				kv.put("pay_id", FNOrderResult.getInstance().payId);
				kv.put("order_id", FNOrderResult.getInstance().orderid);

				Map<String, String> baseParam = FNMissions.createBaseParaMap();

				for(Map.Entry<String, String> kvItem : baseParam.entrySet()) {
					kv.put(kvItem.getKey(), kvItem.getValue());
				}

				String url = FNUtils.getApplicationMetaData("FN_CGI_PREFIX") + "/wxpay/site/qr_status";

				Log.d(Tag, "[FN][HTTP]post -> " + url);

				HttpURLConnection conn = null;

				String respTxt = null;


				for (int i = 0; i < maxRetryTimes; i++) {
					try {
						URL cgi = new URL(url);

						conn = (HttpURLConnection) cgi.openConnection();
						conn.setRequestMethod("POST");

						// 连接主机的超时时间 单位毫秒
						conn.setConnectTimeout((i < ConnectionTimeoutConfigs.length ? ConnectionTimeoutConfigs[i] : 5) * 1000);
						conn.setReadTimeout((i < ConnectionTimeoutConfigs.length ? ConnectionTimeoutConfigs[i] : 5) * 1000);

						conn.setDoInput(true);
						conn.setDoOutput(true);

						conn.setRequestProperty("Content-type",	"application/x-www-form-urlencoded");
						conn.setRequestProperty("Cache-Control", "no-cache");

						conn.setInstanceFollowRedirects(true);
						OutputStream out = conn.getOutputStream();

						out.write(encodePostParam(kv));
						out.flush();

						int code = conn.getResponseCode();

						if (code == HttpURLConnection.HTTP_OK) {
							StringBuffer recvedBuffer = new StringBuffer();

							InputStream is = conn.getInputStream();
							BufferedReader reader = new BufferedReader(new InputStreamReader(is));
							String line;

							while ((line = reader.readLine()) != null) {
								recvedBuffer.append(line);
							}

							respTxt = recvedBuffer.toString();

							Log.d(Tag, "received: " + respTxt);

							break;

						} else {
							Log.d(Tag, "http request status code: " + code);
							conn.disconnect();
						}

					} catch(Exception e) {
						Log.d(Tag, e.getMessage(), e);
					}
				}

				if(handler != null) {
					final String result = respTxt;
					FNContext.getInstance().getUiThreadHandler().post(new Runnable() {
						@Override
						public void run() {
							// 所有重试都失败时没有响应内容
							if (result == null) {
								handler.onFail(-1, "", new JSONObject());
								return;
							}
							try {
								JSONObject obj = new JSONObject(result);
								handler.onSuccess(obj);
							} catch (JSONException e) {
								e.printStackTrace();
								handler.onFail(-1, result, new JSONObject());
							}

						}
					});
				}
			}
		}).start();
	}



	@Override
	public void onFail(int ret, String msg, JSONObject data) {
		Log.d(Tag, "onFail:" + ret + ", msg:" + msg);

		FNOrderMgr.OrderStatus(false);
		enableYes();
	}

	@Override
	public void onSuccess(JSONObject data) {
		try {
			int ret = data.getInt("ret");

			if(ret == 0) {
				JSONObject orderData = data.getJSONObject("data");

				Log.d(Tag, "onSuccess:" + orderData.getString("mweb_url"));

				// Storing these links later orderStatus queries made from onResume to this order.
				FNOrderResult.getInstance().setOrderid(orderData.getString("order_id"));
				FNOrderResult.getInstance().setPayId(orderData.getString("pay_id"));


				Map<String, String> extraHeaders = new HashMap<String, String>();
				extraHeaders.put("Referer", FNUtils.getApplicationMetaData("FN_CGI_PREFIX"));

				FNOrderMgr.OrderStatus(ret == 0);

				webview.loadUrl(orderData.getString("mweb_url"), extraHeaders);
			}else{

				// ret is non-zero here, so this reports failure and re-enables the button.
				FNOrderMgr.OrderStatus(ret == 0);
				enableYes();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void onClose(View v) {
		finish();
	}

	/**
	 * Clears the static handle before finishing. Passing zero animations removes the exit
	 * transition.
	 */
	public void finish() {
		instance = null;
		super.finish();
		overridePendingTransition(0, 0);
	}

	@Override
	public void onResume() {
		super.onResume();
		orderStatus(new IFNHandler() {
			@Override
			public void onSuccess(JSONObject data) {
				Log.d(Tag, "onResume->onSuccess:" + data.toString());
				try {
					String transaction_id = data.getString("transaction_id");
					if(TextUtils.isEmpty(transaction_id)){
						Log.d(Tag, "onResume->onSuccess is not pay Suc");
						enableYes();
					}else{
						Log.d(Tag, "pay_success");
						// This screen finishes first, then the success is reported, then
						// FNPayActivity is closed.
						finish();
						FNOrderMgr.PayResult(true, "");
						FNPayActivity.close();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					enableYes();
				}
			}
			@Override
			public void onFail(int ret, String msg, JSONObject data) {
				enableYes();
				Log.d(Tag, "onResume->onFail:" + data.toString());
			}
		});
	}

	@Override
	public void onBackPressed() {
		Log.d(Tag, "onBackPressed");
		//do nothing
	}
}
