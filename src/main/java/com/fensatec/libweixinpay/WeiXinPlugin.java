/*
 * Wraps the WeChat Open SDK for the whole process through one lazily created instance that
 * registers the app id read from manifest metadata, keeps the IWXAPI in a static field and
 * registers again whenever WeChat broadcasts a refresh. Payment runs in two stages: order posts
 * order, role and base parameters to a server endpoint on a background thread, retrying up to
 * three times, then onResult parses the reply, stores the order id and passes the signed fields to
 * doPay, which opens an H5 page or sends a PayReq. onResult then reports the outcome to
 * FNOrderMgr.OrderStatus. The static helpers read api directly, so init must have run first or
 * they throw NullPointerException.
 */
package com.fensatec.libweixinpay;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.fensatec.FNContext;
import com.fensatec.missions.FNMissions;
import com.fensatec.pay.FNOrderInfo;
import com.fensatec.pay.FNOrderMgr;
import com.fensatec.pay.FNOrderResult;
import com.fensatec.user.FNRoleinfo;
import com.fensatec.user.FNUserinfo;
import com.fensatec.util.FNUtils;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class WeiXinPlugin {
    private static final String TAG = WeiXinPlugin.class.getSimpleName();

    /**
     * Holds the whole parsed server reply of the last order whose ret was 0; it stays null until
     * such a reply arrives.
     */
    public static JSONObject orderJson = null;
    /**
     * Set only by init; null before init runs.
     */
    public static IWXAPI api;

    private static WeiXinPlugin instance = null;
    /**
     * Static, so init does its work once per process, even when called on different contexts.
     */
    private static boolean isInited = false;

    private int maxRetryTimes = 3;
    /**
     * Seconds allowed per attempt, used for both connect and read: attempt 0 gets 2 s, attempt 1
     * gets 5 s, attempt 2 gets 9 s; an attempt past the end of the array falls back to 5 s.
     */
    private int[] ConnectionTimeoutConfigs = { 2, 5, 9 };

    public static WeiXinPlugin getInstance() {
        if (instance == null) {
            // The second null check inside the lock keeps two threads that pass the first check
            // together from each creating an instance.
            synchronized (WeiXinPlugin.class) {
                if (instance == null) {
                    instance = new WeiXinPlugin();
                }
            }
        }
        return instance;
    }

    private WeiXinPlugin() {
    }

    public void init(final Context context) {
        if (isInited) {
            return;
        }
        // The flag is set before registration, so a later call returns at once even if this
        // registerApp fails.
        isInited = true;

        // The same metadata key is sent as game_appid by order.
        final String appId = FNUtils.getApplicationMetaData("FN_APP_ID");
        api = WXAPIFactory.createWXAPI(context, appId, true);

        // 将该app注册到微信
        boolean isSucc = api.registerApp(appId);
        Log.d(TAG, "api.registerApp ConstantsAPI:" + appId);

        // The three-argument registerReceiver exists from Android O; RECEIVER_EXPORTED lets the
        // refresh broadcast, which the WeChat app sends, reach this receiver.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // Registers the same captured app id again on each refresh broadcast.
                    api.registerApp(appId);
                }
            };
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP");
            context.registerReceiver(broadcastReceiver, filter);
        }else{
            BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    api.registerApp(appId);
                }
            };
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP");
            context.registerReceiver(broadcastReceiver, filter, Context.RECEIVER_EXPORTED);
        }

        // Reports only the first registerApp result, not those made later by the receiver.
        Log.d(TAG, isSucc ? "success" : "fail");
    }

    public IWXAPI getIWXAPI() {
        return api;
    }

    public static boolean checkWXPaySupport() {
        Log.d(TAG, "----> check wx pay support !");
        // Compares the API level of the installed WeChat app with the level needed for payment;
        // doPay refuses to send a PayReq when this is false.
        int wxSdkVersion = api.getWXAppSupportAPI();
        return wxSdkVersion >= com.tencent.mm.opensdk.constants.Build.PAY_SUPPORTED_SDK_INT;
    }

    public static boolean isWXAppInstalled() {
        return api.isWXAppInstalled();
    }

    public static void getAuthCode(String scope, String state) {
        SendAuth.Req req = new SendAuth.Req();
        req.scope = scope;
        req.state = state;
        api.sendReq(req);

        Log.d(TAG, "----> wx getAuthCode! scope : " + scope);
    }

    public static void LaunchMiniProgram(
            String userName, String path) {
        // Calling init here lets a mini program launch before any other setup; after the first
        // time the guard in init makes this call do nothing.
        WeiXinPlugin.getInstance().init(FNContext.getInstance().getApplicationContext());

        WXLaunchMiniProgram.Req launchMiniProgramReq = new WXLaunchMiniProgram.Req();
        launchMiniProgramReq.userName = userName;
        launchMiniProgramReq.path = path;
        launchMiniProgramReq.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;

        api.sendReq(launchMiniProgramReq);
    }

    /**
     * Null until setGetAuthCodeCallback is called; authResult then only logs.
     */
    private WXGetAuthCodeHandler getAuthCodehandler;

    /**
     * 设置获取授权码的回调，由外部逻辑处理，SDK只负责处理通知
     */
    public void setGetAuthCodeCallback(WXGetAuthCodeHandler handler) {
        this.getAuthCodehandler = handler;
    }

    /**
     * Forwards the result to the registered handler if there is one; the declared JSONException
     * comes from that handler.
     */
    public void authResult(JSONObject result) throws JSONException {

        if (getAuthCodehandler != null) {
            Log.d(TAG, "----> wx fire authCodeHandler: " + result.toString());
            getAuthCodehandler.onGetAuthCodeResult(result);
        }

        Log.d(TAG, "----> wx authResult: " + result.toString());
    }

    public static void doShare(int shareType, String content, String link, String description) {

    }

    public void order(String trade_type) {
        new Thread(new Runnable() {
            public void run() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("game_appid", FNUtils.getApplicationMetaData("FN_APP_ID"));
                // Reads the current order from FNOrderResult and the role from FNUserinfo, so both
                // must be filled before order is called; numeric ids become strings through + "".
                FNOrderInfo info = FNOrderResult.getInstance().info;
                FNRoleinfo roleInfo = FNUserinfo.getRoleinfo();
                params.put("game_openid", FNUserinfo.getInstance().FnUid);
                params.put("zone_id", roleInfo.ZoneId + "");
                params.put("role_id", roleInfo.RoleId + "");
                params.put("model_id", info.ModelId);
                params.put("price", info.Amount + "");
                params.put("params", info.Params);
                params.put("title", info.Title);
                params.put("desc", info.Desc);
                params.put("pid", info.Pid);
                params.put("trade_type", trade_type);


                // Base parameters are copied last, so a base key with the same name as an order
                // field replaces it.
                Map<String, String> baseParams = FNMissions.createBaseParaMap();
                for (Map.Entry<String, String> entry : baseParams.entrySet()) {
                    params.put(entry.getKey(), entry.getValue());
                }

                String portal = FNUtils.getApplicationMetaData("FN_CGI_PREFIX") + "/wxpay/v2/app_order";
                Log.d(TAG, "[FN][HTTP]post -> " + portal);

                boolean isSuccess = false;
                String result = null;
                // Stops at the first 200 response; a non-200 status or any exception, including a
                // RuntimeException from encodePostParam, counts as a failed attempt and moves on
                // to the next.
                for (int i = 0; i < maxRetryTimes; i++) {
                    HttpURLConnection conn = null;
                    try {
                        URL url = new URL(portal);
                        conn = (HttpURLConnection) url.openConnection();
                        conn.setRequestMethod("POST");
                        // On the third attempt, i is 2, so both timeouts are 9 * 1000 = 9000 ms.
                        conn.setConnectTimeout((i < ConnectionTimeoutConfigs.length ? ConnectionTimeoutConfigs[i] : 5) * 1000);
                        conn.setReadTimeout((i < ConnectionTimeoutConfigs.length ? ConnectionTimeoutConfigs[i] : 5) * 1000);
                        conn.setDoInput(true);
                        conn.setDoOutput(true);
                        conn.setRequestProperty("Content-type", "application/x-www-form-urlencoded");
                        conn.setRequestProperty("Cache-Control", "no-cache");
                        conn.setInstanceFollowRedirects(true);
                        OutputStream outputStream = conn.getOutputStream();
                        outputStream.write(encodePostParam(params));
                        outputStream.flush();
                        int responseCode = conn.getResponseCode();
                        if (responseCode == HttpURLConnection.HTTP_OK) {
                            StringBuffer stringBuffer = new StringBuffer();

                            InputStream inputStream = conn.getInputStream();
                            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
                            String input = null;
                            // readLine drops line breaks, so a body spread over several lines is
                            // joined into one string before parsing.
                            while ((input = bufferedReader.readLine()) != null) {
                                stringBuffer.append(input);
                            }

                            isSuccess = true;
                            result = stringBuffer.toString();
                            Log.d(TAG, "received: " + result);
                            break;
                        } else {
                            Log.d(TAG, "http request status code: " + responseCode);
                            conn.disconnect();
                        }
                    } catch (Exception e) {
                        Log.d(TAG, e.getMessage(), e);
                    }
                }
                // Runs on this background thread; result is null when all three attempts failed.
                WeiXinPlugin.this.onResult(isSuccess, result);
            }
        }).start();
    }

    private void onResult(boolean isSuccess, String result) {
        if (!isSuccess) {
            FNOrderMgr.OrderStatus(isSuccess);
            return;
        }

        try {
            JSONObject jsonObject = new JSONObject(result);
            // 0 means the order was created; -100 also opens the pay ban screen; any other value
            // simply fails.
            int ret = jsonObject.getInt("ret");
            if (ret == 0) {
                JSONObject data = jsonObject.getJSONObject("data");

                // A missing required key throws JSONException, which the catch below turns into a
                // failed order.
                String appId = data.getString("appid");
                String partnerId = data.getString("partnerid");
                String prepayId = data.getString("prepayid");
                String pkg = data.getString("package");
                String noncestr = data.getString("noncestr");
                String timestamp = data.getString("timestamp");
                String sign = data.getString("sign");
                String orderid = data.getString("order_id");
                // Defaults to APP when the key is absent or holds JSON null; extData defaults to
                // an empty string when absent.
                String wx_pay_method = "APP";
                if (!data.isNull("wx_pay_method")) {
                    wx_pay_method = data.getString("wx_pay_method");
                }
                String extData = "";

                // Stored before doPay, so it keeps the reply even when doPay returns false.
                orderJson = jsonObject;

                if (data.has("extData")) {
                    extData = data.getString("extData");
                }

                FNOrderResult.getInstance().setOrderid(orderid);

                // From here isSuccess means the pay request was dispatched, not that payment
                // completed.
                isSuccess = doPay(appId, partnerId, prepayId, noncestr, timestamp,pkg, sign, extData, wx_pay_method);
            } else {
                isSuccess = false;
                if (ret == -100) {
                    FNPayBanActivity.ShowPayBanActivity();
                }
            }
        } catch (JSONException e) {
            isSuccess = false;
            e.printStackTrace();
        }

        FNOrderMgr.OrderStatus(isSuccess);
    }

    /**
     * Builds a form-urlencoded body in HashMap iteration order, skipping null keys and values; for
     * example {"price":"6","title":"a b"} gives price=6&title=a+b, since URLEncoder turns a space
     * into +.
     */
    private byte[] encodePostParam(Map<String, String> postParam) {
        try {
            StringBuilder sb = new StringBuilder();
            final Iterator<String> iter = postParam.keySet().iterator();

            while (iter.hasNext()) {
                final String key = iter.next();
                if (key == null) {
                    continue;
                }
                final String value = postParam.get(key);
                if (value == null) {
                    continue;
                }
                if (sb.length() > 0) {
                    sb.append("&");
                }
                sb.append(URLEncoder.encode(key, "UTF-8"));
                sb.append("=");
                sb.append(URLEncoder.encode(value, "UTF-8"));
            }
            String postBody = sb.toString();
            Log.d(TAG, "post params: " + postBody);
            return postBody.getBytes("UTF-8");
        } catch (final Throwable e) {
            // Checked encoding errors are rethrown unchecked so callers need no throws clause.
            throw new RuntimeException(e);
        }
    }

    /**
     * For MWEB, every passed field is ignored and FNPay.H5PayNew opens the H5 payment page; the
     * method still returns true.
     */
    public static boolean doPay(final String appId, final String partnerId, final String prepayId, final String nonceStr, final String timeStamp, final String packageValue, final String sign, String extData, String wx_pay_method) {
        if (TextUtils.equals(wx_pay_method, "MWEB")) {
            Log.d(TAG, "doPayByH5 open h5 pay activity");
            FNPay.H5PayNew();
        } else {
            // When pay is unsupported, this sends no request and returns false, so the order is
            // reported as failed.
            if (!WeiXinPlugin.checkWXPaySupport()) return false;
            // Any other wx_pay_method value, not only APP, takes this in-app path.
            Log.d(TAG, "doPayByAPP send pay req");
            PayReq req = new PayReq();
            req.appId = appId;
            req.partnerId = partnerId;
            req.prepayId = prepayId;
            req.nonceStr = nonceStr;
            req.timeStamp = timeStamp;
            req.packageValue = packageValue;
            req.sign = sign;
            req.extData = extData;

            // Returning true after this means only that the request was handed to WeChat; the
            // payment result arrives separately.
            api.sendReq(req);
        }
        return true;
    }
}
