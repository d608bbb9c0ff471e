/*
 * Places a payment order with the game's server and then hands the returned order string to the
 * Alipay SDK. order() builds form parameters from the pending order, the role and the user, adds
 * the shared base parameters, and posts them from a worker thread with up to three attempts.
 * onResult() parses the reply. On ret 0 it stores the order id and starts a second thread that
 * picks the online or sandbox environment and runs the blocking payV2 call. The SDK's result comes
 * back through mHandler, which reports success or failure to FNOrderMgr.
 */
package com.fensatec.libweixinpay;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.alipay.sdk.app.EnvUtils;
import com.alipay.sdk.app.PayTask;
import com.fensatec.FNContext;
import com.fensatec.missions.FNMissions;
import com.fensatec.pay.FNOrderInfo;
import com.fensatec.pay.FNOrderMgr;
import com.fensatec.pay.FNOrderResult;
import com.fensatec.user.FNRoleinfo;
import com.fensatec.user.FNUserinfo;
import com.fensatec.util.FNUtils;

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

public class Alipay {
    //logTag
    private final static String TAG = Alipay.class.getSimpleName();

    //单例模式
    private static Alipay instance = null;
    /**
     * Lazily creates the shared instance, rechecking inside the class lock so that a thread which
     * waited on the lock does not build a second one.
     */
    public static Alipay getInstance() {
        if(instance == null){
            synchronized (Alipay.class){
                if(instance == null)
                    instance = new Alipay();
            }
        }
        return instance;
    }

    //支付结果标志
    private static final int SDK_PAY_FLAG = 1;

    /**
     * The HTTP exchange blocks, so it runs on a new thread; onResult is then called on that worker
     * thread, not on the caller's.
     */
    public void order(){
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                //初始化
                FNOrderInfo mFNOrderInfo = FNOrderResult.getInstance().info;
                FNRoleinfo role = FNUserinfo.getRoleinfo();
                //参数拼接
                Map<String, String> params = new HashMap<>();
                params.put("game_appid", FNUtils.getApplicationMetaData("FN_APP_ID"));
                params.put("game_openid", FNUserinfo.getInstance().FnUid);
                params.put("zone_id",role.ZoneId + "");
                params.put("role_id", role.RoleId + "");
                params.put("model_id", mFNOrderInfo.ModelId);
                params.put("price", mFNOrderInfo.Amount + "");
                params.put("params", mFNOrderInfo.Params);
                params.put("title", mFNOrderInfo.Title);
                params.put("desc", mFNOrderInfo.Desc);
                params.put("pid", mFNOrderInfo.Pid);
                params.put("trade_type", "APP");

                //base拼接
                Map<String, String> baseParam = FNMissions.createBaseParaMap();
                // Base entries are copied after the order fields, so a base key with the same name
                // replaces the order value.
                for(Map.Entry<String, String> entry : baseParam.entrySet()){
                    params.put(entry.getKey(), entry.getValue());
                }

                //创建url
                String strUrl = FNUtils.getApplicationMetaData("FN_CGI_PREFIX") + "/wxpay/ali/order";
                Log.d(TAG, "[FN][HTTP]post -> " + strUrl);

                //发送http
                boolean success = false;
                String response = null;
                // Attempt i uses ConnectionTimeoutConfigs[i] seconds for both the connect and the
                // read timeout: 2, 5, then 9 s, with 5 s for any index past the table. A non-200
                // status or any exception moves on to the next attempt; if all three fail, success
                // is false and response is null.
                for(int i = 0;i < maxRetryTimes;++i){
                    try {
                        //连接服务器
                        URL url = new URL(strUrl);
                        HttpURLConnection conn = (HttpURLConnection)url.openConnection();
                        conn.setRequestMethod("POST");
                        conn.setConnectTimeout((i < ConnectionTimeoutConfigs.length ? ConnectionTimeoutConfigs[i] : 5) * 1000);
                        conn.setReadTimeout((i < ConnectionTimeoutConfigs.length ? ConnectionTimeoutConfigs[i] : 5) * 1000);
                        conn.setDoInput(true);
                        conn.setDoOutput(true);
                        conn.setRequestProperty("Content-type", "application/x-www-form-urlencoded");
                        conn.setRequestProperty("Cache-Control", "no-cache");
                        conn.setInstanceFollowRedirects(true);

                        //发送数据
                        OutputStream os = conn.getOutputStream();
                        os.write(encodePostParam(params));
                        os.flush();

                        //服务器回应
                        int resCode = conn.getResponseCode();
                        // The body of a non-200 reply is not read; the connection is closed and
                        // the loop tries again.
                        if(resCode != HttpURLConnection.HTTP_OK){
                            Log.d(TAG, "http request status code: " + resCode);
                            conn.disconnect();
                            continue;
                        }

                        StringBuffer sb = new StringBuffer();
                        InputStream is = conn.getInputStream();
                        BufferedReader br = new BufferedReader(new InputStreamReader(is));

                        String strTemp = null;
                        // readLine drops line breaks, so a body spread over several lines is
                        // joined into one string before it is parsed.
                        while(null != (strTemp = br.readLine())){
                            sb.append(strTemp);
                        }
                        success = true;
                        response = sb.toString();
                        Log.d(TAG, "received: " + response);
                        break;
                    } catch (Exception e) {
                        success = false;
                        Log.d(TAG, e.getMessage(), e);
                    }
                }
                // Reached exactly once per order(), whether the last attempt succeeded or not.
                onResult(success, response);
            }
        });
        t.start();
    }

    /**
     * Sets the SDK environment directly; onResult later sets it again from the server's sandbox
     * flag before each payment.
     */
    public void setEnv(EnvUtils.EnvEnum env){
        EnvUtils.setEnv(env);
    }

    /**
     * http请求回调
     * @param success 代表http请求是否成功
     * @param orderResponse http返回内容
     */
    private void onResult(boolean success, String orderResponse){
        //请求失败
        if(!success){
            // A network failure reports the order as failed, and no payment is started.
            FNOrderMgr.OrderStatus(success);
        }

        //请求成功
        else{
            try{

                //解析jsonobject
                JSONObject o = new JSONObject(orderResponse);
                int ret = o.getInt("ret");

                //下单成功
                if(ret == 0){
                    // ret 0 means the server created the order, and data carries the order string,
                    // the sandbox flag and the order id. A missing field throws JSONException,
                    // which reports failure before the pay thread starts.
                    o = o.getJSONObject("data");
                    final String orderInfo = o.getString("order_info");
                    final int sandbox = o.getInt("sandbox");
                    // The order id is put on the shared FNOrderResult before payment begins.
                    FNOrderResult.getInstance().setOrderid(o.getString("order_id"));
                    //启动支付宝SDK
                    Runnable payRunnable = new Runnable() {
                        @Override
                        public void run() {
                            // sandbox 0 selects the live environment and any other value selects
                            // the sandbox; this is set inside the pay thread just before PayTask
                            // is created.
                            if (sandbox == 0){
                                EnvUtils.setEnv(EnvUtils.EnvEnum.ONLINE);
                            }else{
                                EnvUtils.setEnv(EnvUtils.EnvEnum.SANDBOX);
                            }
                            PayTask alipay = new PayTask(FNContext.getInstance().getGameActivity());
                            Log.d(TAG, "支付参数:" + orderInfo);
                            // payV2 blocks until the SDK returns its result map, which is why it
                            // runs on its own thread.
                            Map<String, String> result = alipay.payV2(orderInfo, true);
                            Message msg = new Message();
                            msg.what = SDK_PAY_FLAG;
                            msg.obj = result;
                            // The result map goes to mHandler and is processed on that handler's
                            // looper thread.
                            mHandler.sendMessage(msg);
                        }
                    };
                    Thread payThread = new Thread(payRunnable);
                    payThread.start();
                }

                //下单失败
                else{
                    success = false;
                    // -100 opens the pay-ban screen; every non-zero ret reports the order as
                    // failed.
                    if(-100 == ret){
                        FNPayBanActivity.ShowPayBanActivity();
                    }
                }

            }catch(JSONException e){
                success = false;
                e.printStackTrace();
            }
            // On ret 0 this reports the order as placed as soon as the pay thread starts, before
            // the user has paid; the payment outcome is reported separately through
            // FNOrderMgr.PayResult.
            FNOrderMgr.OrderStatus(success);
        }
    }

    /**
     * 将map按照http协议拼接写入流
     *
     */
    private byte[] encodePostParam(Map<String, String> MapParam) {
        //按照协议拼接postbody
        try {
            // Joins key=value pairs with &, URL-encoding each side as UTF-8 and skipping null keys
            // and values. For example, {title: "a b", desc: null} gives "title=a+b". Pair order
            // follows the map's iteration order.
            StringBuilder b = new StringBuilder();
            for (String k : MapParam.keySet()) {
                if (k == null)
                    continue;
                String v = MapParam.get(k);
                if (v == null)
                    continue;
                // no ampersand before the first entry
                if (b.length() > 0)
                    b.append("&");
                b.append(URLEncoder.encode(k, "UTF-8"));
                b.append("=");
                b.append(URLEncoder.encode(v, "UTF-8"));
            }
            String orderInfoParam =b.toString();
            Log.d(TAG, "alipay order params: " + orderInfoParam);
            return orderInfoParam.getBytes("UTF-8");
        } catch (Throwable t) {
            // The wrapped exception is thrown into order()'s try block, where it counts as a
            // failed attempt.
            throw new RuntimeException(t);
        }
    }

    /**
     * 授权标志
     */
    private static final int SDK_AUTH_FLAG = 2;

    /**
     * Built without a looper argument, so it handles messages on the looper of the thread that
     * creates the Alipay instance.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            Log.d(TAG, msg.what + "," + msg.toString());
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    AliPayResult payResult = new AliPayResult((Map<String, String>) msg.obj);
                    String resultStatus = payResult.getResultStatus();
                    boolean bSuccess = false;
                    // 判断resultStatus 9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        bSuccess = true;
                        // Only status 9000 closes the pay screen; any other status is reported as
                        // a failure, passed on with the SDK's memo.
                        FNPayActivity.close();
                    }
                    FNOrderMgr.PayResult(bSuccess, payResult.getMemo());
                    break;
                }
                // Auth results are only logged; nothing here reports them any further.
                case SDK_AUTH_FLAG: {
                    AliAuthResult authResult = new AliAuthResult((Map<String, String>) msg.obj, true);
                    String resultStatus = authResult.getResultStatus();

                    // 判断resultStatus 为“9000”且result_code
                    // 为“200”则代表授权成功
                    if (TextUtils.equals(resultStatus, "9000") && TextUtils.equals(authResult.getResultCode(), "200")) {
                        Log.d(TAG, "授权成功：" + authResult);
                    } else {
                        // 其他状态值则为授权失败
                        Log.d(TAG, "授权失败：" + authResult);
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * With three attempts, each try gets its own entry in ConnectionTimeoutConfigs.
     */
    private int maxRetryTimes = 3;
    private int[] ConnectionTimeoutConfigs = new int[]{2, 5, 9};
}
