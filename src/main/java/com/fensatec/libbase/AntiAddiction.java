/*
 * Gathers anti-addiction helpers. query posts a JSON body to the "/box/fcm" path under the
 * FN_CGI_PREFIX metadata prefix. The static methods open the real-name form, confirmation, tips
 * and ban activities over the game activity. startCountTimer counts down GameConf.cutdown seconds
 * and then shows the ban dialog. isBanShow is set here and cleared by FcmBanActivity.finish, so a
 * ban dialog already open blocks another.
 */
package com.fensatec.libbase;

import android.content.Intent;
import android.os.CountDownTimer;
import android.util.Log;

import com.fensatec.FNContext;
import com.fensatec.conf.GameConf;
import com.fensatec.missions.FNMissions;
import com.fensatec.util.FNUtils;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AntiAddiction {
    /**
     * This is the total number of attempts, not retries after the first, so query sends at most
     * three requests.
     */
    static final int retryTimes = 3;

    /**
     * Receives either the server's parsed JSON or the local ret -10000 object after every attempt
     * has failed.
     */
    public interface VerifyCallback {
        void verifyResult(JSONObject ret);
    }

    static final String TAG = AntiAddiction.class.getSimpleName();

    /**
     * Runs on a new thread, so verifyResult is called off the UI thread. A non-200 response
     * retries until the third attempt, which reports ret -10000, as does an exception on the third.
     */
    public void query(JSONObject data, final VerifyCallback callback) {
        Log.d(TAG, "query start");
        final JSONObject finalData = data;
        new Thread(new Runnable() {
            @Override
            public void run() {
                String fnCgiPrefix = FNUtils.getApplicationMetaData("FN_CGI_PREFIX");
                String fcmUrl = fnCgiPrefix + "/box/fcm";
                // 重复访问验证
                for (int i = 0; i < retryTimes; i++) {
                    HttpURLConnection connection = null;
                    try {
                        URL url = new URL(fcmUrl);
                        connection = (HttpURLConnection) url.openConnection();
                        connection.setRequestMethod("POST");     // 提交模式
                        connection.setConnectTimeout(10000);	 // 连接超时 单位毫秒
                        connection.setReadTimeout(10000);   	 // 读取超时 单位毫秒
                        connection.setDoInput(true);                        // 是否输入参数
                        connection.setDoOutput(true);
                        connection.setRequestProperty("Content-type", "application/json");
                        connection.setRequestProperty("Cache-Control", "no-cache");
                        connection.setInstanceFollowRedirects(true);

                        // finalData is the caller's own object, so the base parameters are written
                        // into it. On a retry the same keys are overwritten, not duplicated.
                        Map<String, String> baseParam = FNMissions.createBaseParaMap();
                        for (Map.Entry<String, String> entry : baseParam.entrySet()) {
                            finalData.put(entry.getKey(), entry.getValue());
                        }
                        OutputStream os = connection.getOutputStream();
                        String params = finalData.toString();
                        os.write(params.getBytes("UTF-8"));
                        os.flush();
                        JSONObject result = new JSONObject();
                        StringBuffer stringBuffer = new StringBuffer();

                        // Sends the request and blocks until a status arrives or the ten-second
                        // timeouts expire.
                        int responseCode = connection.getResponseCode();
                        if (responseCode == HttpURLConnection.HTTP_OK) {
                            // 读取请求返回值
                            InputStream inputStream = connection.getInputStream();
                            BufferedReader bufferedReader = new BufferedReader(
                                    new InputStreamReader(inputStream));
                            String temp;
                            while ((temp = bufferedReader.readLine()) != null) {
                                stringBuffer.append(temp);
                            }
                            String httpResponseMsg = stringBuffer.toString();
                            Log.d(TAG, "result: " + httpResponseMsg);
                            // A body that is not valid JSON throws here, and that attempt counts
                            // as failed just like a non-200 status.
                            result = new JSONObject(httpResponseMsg);
                            callback.verifyResult(result);
                            // 释放资源
                            connection.disconnect();
                            // Returning here skips the -10000 fallback. The finally block still
                            // runs.
                            return;
                        } else {
                            Log.d(TAG, "http request status code:" + responseCode);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.d(TAG, String.valueOf(e.getMessage()));
                    } finally {
                        if (connection != null) {
                            connection.disconnect();
                        }
                    }
                }
                // Reached only after every attempt either got a non-200 status or threw.
                try {
                    callback.verifyResult(new JSONObject().put("ret", -10000).put("msg", "bad netwrok status!"));
                } catch (JSONException ignored) {
                }

            }
        }).start();
    }

    public static void showFcmTipsDailog() {
        Log.d(TAG, "showFcmTipsDailog");
        Intent intent = new Intent(FNContext.getInstance().getGameActivity(), FcmTipsActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        FNContext.getInstance().getGameActivity().startActivity(intent);
    }

    /**
     * The confirmation screen receives the name and ID under the extras "name" and "id".
     */
    public static void showConfirmDialog(String name, String id) {
        Intent intent = new Intent(FNContext.getInstance().getGameActivity(), FcmConfirmActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        intent.putExtra("name", name);
        intent.putExtra("id", id);
        FNContext.getInstance().getGameActivity().startActivity(intent);
    }

    public static void showFcmDailog(String name, String id) {
        Log.d(TAG, "showFcmDailog");
        // FcmActivity reads the "name" and "id" extras to prefill its fields.
        Intent intent = new Intent(FNContext.getInstance().getGameActivity(), FcmActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        intent.putExtra("name", name);
        intent.putExtra("id", id);
        FNContext.getInstance().getGameActivity().startActivity(intent);
    }

    public static void hideFcmDialog() {
        Log.d("AntiAddiction", "hideFcmDialog");
        // This works only while an FcmActivity is recorded in its static instance. Otherwise it
        // just logs.
        FcmActivity.hide();
    }

    // 当能确定弹窗时再设置此变量为true
    public static boolean isBanShow = false;

    /**
     * The first call sets isBanShow and opens the ban screen. Later calls return early until
     * FcmBanActivity.finish clears the flag.
     */
    public static void showFcmBanDialog() {
        Log.d("AntiAddiction", "showFcmBanDialog");
        if (isBanShow) {
            Log.d("AntiAddiction", "showFcmBanDialog isBanShow");
            return;
        }
        Log.d("AntiAddiction", "showFcmBanDialog 111");
        isBanShow = true;
        Intent intent = new Intent(FNContext.getInstance().getGameActivity(), FcmBanActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        FNContext.getInstance().getGameActivity().startActivity(intent);
    }

    /**
     * A negative cutdown disables the timer. Example: a cutdown of 300 gives 300000 ms, with a log
     * every second, and then showFcmBanDialog runs.
     */
    public static void startCountTimer() {
        Log.d(TAG, "startCountTimer:" + GameConf.cutdown);
        if (GameConf.cutdown < 0)
            return;

        new CountDownTimer(GameConf.cutdown * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                Log.d(TAG, "onTick:" + GameConf.cutdown);
            }

            @Override
            public void onFinish() {
                Log.d(TAG, "timer finished");
                showFcmBanDialog();
            }
        }.start();
    }
}
