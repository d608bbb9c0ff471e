/*
 * Builds and queues HTTP POST jobs that send analytics, login, account, push, payment,
 * ad-placement and red-packet requests to a server whose base address comes from the app's
 * FN_CGI_PREFIX meta-data. Each add or report method wraps one endpoint in an anonymous
 * SendHttpRequestMission, puts it on the shared static deque at the head (addFirst) or the tail
 * (addLast), and then calls runRunner so the FNMissionRunner built around that deque is started on
 * first use. When a mission's perform runs, it starts from createBaseParaMap, lets onPrepareParam
 * add or replace fields, posts them form-encoded with up to five attempts, and passes the outcome
 * to onResult once. Login and response handlers are posted to FNContext's UI thread handler. The
 * account listener, the placement result and the static RFM and message-check handlers are called
 * directly on the thread that ran perform.
 */
package com.fensatec.missions;

import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.fensatec.FNAdjustInfo;
import com.fensatec.FNContext;
import com.fensatec.FNLifecycleBroadcast;
import com.fensatec.FNMsgCheck;
import com.fensatec.FNSdk;
import com.fensatec.analysis.FNActInfo;
import com.fensatec.conf.GameConf;
import com.fensatec.pay.FNRfm;
import com.fensatec.user.FNUserinfo;
import com.fensatec.util.FNUtils;
import com.fensatec.util.device_id.oaid.OaidV2Helper;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.BlockingDeque;
import java.util.concurrent.LinkedBlockingDeque;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FNMissions {

    /**
     * Push token sent as xg_token by the UID, login, instant-push and delay-push missions. It is
     * read when each mission runs, not when it is queued, so a token set later still reaches
     * missions already waiting; while it is null the encoder writes no xg_token pair.
     */
    public static String xgToken;
    private static String Tag = FNMissions.class.getSimpleName();
    /**
     * Set true as soon as the account query is queued, not when it succeeds. Later
     * addQueryAccountInfoMission calls therefore return without queuing anything, even if the
     * first request got no 200 or a non-zero ret.
     */
    public static boolean isAccountFinished = false;

    /**
     * Makes addAppLoadTimeReportMission queue the load time at most once while this class stays
     * loaded; every later duration is dropped.
     */
    private static boolean isDurationReported = false;

    /**
     * Shared job deque: addFirst puts urgent jobs such as login and account at its head, and
     * addLast appends routine reports at its tail. Being a LinkedBlockingDeque, it accepts adds
     * from any thread while the runner holds the same instance.
     */
    static BlockingDeque<IMission> queue = new LinkedBlockingDeque<>();
    /**
     * Built once around the deque above; it is only started by runRunner, so missions queued
     * before the first add call simply wait in the deque.
     */
    static FNMissionRunner runner = new FNMissionRunner(queue);
    static boolean isRunnerStarted = false;
    public static boolean isAccountRequestFinished = false;

    /**
     * Starts the runner on the first call only. Every add method calls this after queuing, so the
     * first mission queued triggers the start and later calls return at once.
     */
    static void runRunner() {
        if (isRunnerStarted) {
            return;
        }

        isRunnerStarted = true;
        runner.start();
    }

    /**
     * One unit of queued work. perform returns whether it succeeded; SendHttpRequestMission
     * returns true only after an HTTP 200.
     */
    public interface IMission {
        boolean perform();
    }

    /**
     * Queues a caller-built mission at the head of the deque, ahead of everything already waiting
     * there, and makes sure the runner is started.
     */
    public static void addToQueue(IMission mission) {
        Log.d(Tag, "add mission");
        queue.addFirst(mission);
        runRunner();
    }

    public static void addPlayerUIDReportMission(final String openid,final int zid,final int rid, final boolean isgs) {
        Log.d(Tag,"addPlayerUIDReportMission:{openid:"+openid+",zondid:"+zid+",rid:"+rid+",isgs"+isgs+"}");
        // Head of the deque. The body sends report_type openId with type 1 and sub_type 3; open_id
        // is FnUid from FNUserinfo as read when the mission runs, the same value the base map
        // already holds.
        queue.addFirst(new SendHttpRequestMission("/stats_sdk_new", 5) {
            @Override
            public void onPrepareParam(Map<String, String> paraMap) {
                paraMap.put("report_type","openId");
                paraMap.put("type","1");
                paraMap.put("sub_type","3");
                paraMap.put("open_id", FNUserinfo.getInstance().FnUid);
                paraMap.put("xg_token", xgToken);
                Log.d("FNMission", "run PlayerUIDReportMission");
            }

        });
        runRunner();
    }

    public static void addAppLoadTimeReportMission(final long duration) {

        if (isDurationReported) {
            return;
        }

        isDurationReported = true;

        // Appended to the tail, so the load-time report waits behind any jobs already queued;
        // duration is sent unchanged as a decimal string in value.
        queue.addLast(new SendHttpRequestMission("/stats_sdk_new", 5) {
            @Override
            public void onPrepareParam(Map<String, String> paraMap) {
                paraMap.put("report_type","loadtime");
                paraMap.put("type","15");
                paraMap.put("sub_type","1");
                paraMap.put("value", String.valueOf(duration));
                Log.d(Tag, "run AppLoadTimeReportMission:" + duration);
            }
        });
        runRunner();
    }

    public static void reportActivityBehavior(final JSONObject json, String uri) {

        // uri goes through the same constructor as the fixed endpoints, so it is resolved as
        // FN_CGI_PREFIX + "/box" + uri.
        queue.addLast(new SendHttpRequestMission(uri, 5) {

            @Override
            public void onPrepareParam(Map<String, String> paraMap) {
                paraMap.put("login_type", String.valueOf(FNUserinfo.getInstance().LoginType));
                // Seconds since the epoch, taken when the mission runs rather than when the event
                // was queued; for example 1234567 ms becomes 1234.
                paraMap.put("event_time", String.valueOf(new Date().getTime() / 1000));
                paraMap.put("is_gs", FNUserinfo.getRoleinfo().IsGs ? "1" : "0");
                paraMap.put("gamePlatform", "APP");
                // When no Openid is known yet, the device id replaces the base open_id (FnUid) as
                // the identifier sent with this event.
                if (TextUtils.isEmpty(FNUserinfo.getInstance().Openid)) {
                    paraMap.put("open_id", FNUserinfo.getInstance().FnDeviceId);
                }
                Log.d(Tag, "reportActivityBehavior:" + paraMap);
                // The caller's JSON fields are copied last, so any key they share with the fields
                // above or the base map wins. The try wraps the whole loop: if getString throws,
                // the remaining keys are not copied, but the request is still sent with what was
                // copied.
                Iterator<String> keys = json.keys();
                try {
                    while (keys.hasNext()) {
                        String key = keys.next();
                        String val = json.getString(key);
                        paraMap.put(key, val);
                    }
                }catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            protected void onResult(boolean isSuccess, String responseText) {
                super.onResult(isSuccess, responseText);
                Log.d("reportActivityBehavior",String.valueOf(responseText));
            }
        });
        runRunner();
    }

    public static void addEventReportGameTime(final long duration) {

        queue.addLast(new SendHttpRequestMission("/stats_sdk_new", 5) {
            @Override
            public void onPrepareParam(Map<String, String> paraMap) {
                // The cast applies to duration before the division, so a duration in milliseconds
                // such as 65432 becomes 65 seconds by integer division.
                int seconds = (int)duration / 1000;
                paraMap.put("report_type","duration");
                paraMap.put("type","1");
                paraMap.put("sub_type","12");
                paraMap.put("value", String.valueOf(seconds));
                Log.d(Tag, "run addEventReportGameTime:" + duration);

                // Runs inside onPrepareParam, so the broadcast fires when the mission is
                // performed, just before the POST, whether or not the request later succeeds.
                FNLifecycleBroadcast.getInstance().onReportOnlineTime(seconds);
            }
        });
        runRunner();
    }

    public static void addPlayerLevelReportMission(final int level) {
        queue.addLast(new SendHttpRequestMission("/stats_sdk_new", 5) {
            @Override
            public void onPrepareParam(Map<String, String> paraMap) {
                paraMap.put("report_type", "normal");
                paraMap.put("type", "16");
                paraMap.put("sub_type", "1");
                // The level travels in the generic extra field as a decimal string, with type 16
                // and sub_type 1.
                paraMap.put("extra", String.valueOf(level));
                Log.d(Tag, "run PlayerLevelReportMission");
            }
        });
        runRunner();
    }

    public static void addEventReportMission(final String subType) {
        queue.addLast(new SendHttpRequestMission("/stats_sdk_new", 5) {
            @Override
            public void onPrepareParam(Map<String, String> paraMap) {
                paraMap.put("report_type","analytics");
                paraMap.put("type","10");
                // Both flags are sent as "1" or "0". extra and uuid carry FNUserinfo booleans
                // here, and sub_type is whatever string the caller passed.
                paraMap.put("extra", FNUserinfo.getInstance().IsReportedOpenid ? "1" : "0");
                paraMap.put("uuid", FNUserinfo.getInstance().IsNewDevice ? "1" : "0");
                paraMap.put("sub_type",subType);
                Log.d(Tag, "run EventReportMission:" + paraMap);
            }
        });
        runRunner();
    }

    public static void addAdVideoButtonShowReportMission(final String scene) {
        queue.addLast(new SendHttpRequestMission("/stats_sdk_new", 5) {
            @Override
            public void onPrepareParam(Map<String, String> paraMap) {
                paraMap.put("report_type", "normal");
                paraMap.put("video_sence", scene);
                // Button-show uses type 5 with sub_type 6; the scene string is sent under the key
                // video_sence exactly as spelled.
                paraMap.put("type", "5");
                paraMap.put("sub_type", "6");
                Log.d(Tag, "run AdVideoButtonShowReportMission");
            }
        });
        runRunner();
    }

    public static void addAdVideoPlayStartReportMission(final String scene, final String advId) {
        queue.addLast(new SendHttpRequestMission("/stats_sdk_new", 5) {
            @Override
            public void onPrepareParam(Map<String, String> paraMap) {
                paraMap.put("report_type", "normal");
                paraMap.put("video_sence", scene);
                // Play start and play complete share type 2 and the same fields; they differ only
                // by sub_type 4 here versus 6 below, and advId goes in extra.
                paraMap.put("type", "2");
                paraMap.put("sub_type", "4");
                paraMap.put("extra", advId);
                Log.d(Tag, "run AdVideoPlayStartReportMission");
            }
        });
        runRunner();
    }

    public static void addAdVideoPlayCompleteReportMission(final String scene, final String advId) {
        queue.addLast(new SendHttpRequestMission("/stats_sdk_new", 5) {
            @Override
            public void onPrepareParam(Map<String, String> paraMap) {
                paraMap.put("report_type", "normal");
                paraMap.put("video_sence", scene);
                paraMap.put("type", "2");
                paraMap.put("sub_type", "6");
                paraMap.put("extra", advId);
                Log.d(Tag, "run AdVideoPlayCompleteReportMission");
            }
        });
        runRunner();
    }

    public static void addInstantPushMission(final JSONObject json) {
        queue.addLast(new SendHttpRequestMission("/app/push/instant", 5) {
            @Override
            public void onPrepareParam(Map<String, String> paraMap) {
                // The caller's JSON goes in first and xg_token is written after it, so the token
                // set here overrides any xg_token in the JSON. As in reportActivityBehavior, one
                // failing getString stops the copy of the remaining keys.
                Iterator<String> keys = json.keys();
                try {
                    while (keys.hasNext()) {
                        String key = keys.next();
                        String val = json.getString(key);
                        paraMap.put(key, val);
                    }
                }catch (JSONException e) {
                    e.printStackTrace();
                }
                paraMap.put("xg_token", xgToken);
                Log.d(Tag, "run addPushMission");
            }
        });
        runRunner();
    }

    public static void addDelayPushMission(final String templateId, final JSONObject params, final int extra,
                                           final int delay, final String opType) {
        queue.addLast(new SendHttpRequestMission("/app/push/delay", 5) {
            @Override
            public void onPrepareParam(Map<String, String> paraMap) {
                paraMap.put("target", FNUserinfo.getInstance().FnUid);
                paraMap.put("template_id", templateId);
                // The whole params object is serialized to JSON text and sent as one form field;
                // delay and extra are turned into decimal strings, and target is FnUid read when
                // the mission runs.
                paraMap.put("params", params.toString());
                paraMap.put("delay", ""+delay);
                paraMap.put("xg_token", xgToken);
                paraMap.put("extra", ""+extra);
                paraMap.put("optype", opType);
                Log.d("FNMission", "run addPushMission");
            }
        });
        runRunner();
    }


    public static void addPayFailReportMission(final int errCode, final int getType){
        Log.d(Tag, "addPayFailReportMissioin run addPayFailReportMissioin");
        // The error code and source type go out as decimal strings; the override below only logs
        // the body on a 200.
        queue.addLast(new SendHttpRequestMission("/app/payfail", 5){
            @Override
            public void onPrepareParam(Map<String, String> paraMap) {
                paraMap.put("errCode", ""+errCode);
                paraMap.put("getType", ""+getType);
                Log.d("[FN][HTTP]pay_fail ", paraMap.toString());
            }

            @Override
            protected void onResult(boolean isSuccess, String responseText) {
                super.onResult(isSuccess, responseText);
                if (isSuccess) {

                    try {

                        Log.d("[FN][HTTP]payfail", responseText);

                    } catch (Throwable t) {

                        Log.d("FNMission", t.getMessage(), t);
                    }
                }
            }
        });
        runRunner();
    }

    public static void addLoginMission(final int loginType, final Map<String, String> params, final FNLoginHandler handler) {
        Log.d(Tag, "addLoginMission run addLoginMission:" + queue.size());
        // The start event is reported before the request is queued, so it goes out even if the
        // login request never completes.
        FNSdk.reportActivityBehavior(new FNActInfo("100","login","start",FNUserinfo.getInstance().IsNewDevice ? "1" : "0"));
        // Login goes to the head of the deque, so it runs ahead of routine reports still waiting
        // at the tail.
        queue.addFirst(new SendHttpRequestMission("/app/login", 5){
            @Override
            public void onPrepareParam(Map<String, String> paraMap) {
                // Caller params replace base fields with the same key. xg_token and login_type are
                // written afterwards and override any same-named caller entries.
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    paraMap.put(entry.getKey(), entry.getValue());
                }
                paraMap.put("xg_token", xgToken);
                paraMap.put("login_type", ""+loginType);
                Log.d("[FN][HTTP]login ", paraMap.toString());
            }

            @Override
            protected void onResult(boolean isSuccess, String responseText) {
                super.onResult(isSuccess, responseText);
                // Codes passed to the handler: 0 success, -1000 server ret not 0 (with the
                // server's msg), -1001 the body could not be parsed or a step below threw, -1002 no
                // HTTP 200 after all attempts.
                final int iRet;
                String serverMsg = "";
                if (isSuccess) {
                    int result = 0;

                    try {

                        Log.d(Tag, responseText);
                        JSONObject json = new JSONObject(responseText);
                        int ret =  json.getInt("ret") ;
                        if ( ret == 0)
                        {
                            FNSdk.reportActivityBehavior(new FNActInfo("100", "login", "suc", (FNUserinfo.getInstance().IsNewDevice ? "1" : "0")));
                            JSONObject jsonInfo = json.getJSONObject("data");
                            // GameConf and FNUserinfo are updated from data before is_new_user is
                            // read. If that key is missing, getBoolean throws after the update,
                            // and the handler gets -1001 even though the login info was already
                            // stored.
                            GameConf.initLoginInfo(jsonInfo);
                            FNUserinfo.getInstance().initUserInfo(jsonInfo);
                            boolean isNewUser = jsonInfo.getBoolean("is_new_user");
                            if (isNewUser) {
                                FNLifecycleBroadcast.getInstance().onRegistration();
                            }
                        }
                        else
                        {
                            FNSdk.reportActivityBehavior(new FNActInfo("100", "login", "fail", (FNUserinfo.getInstance().IsNewDevice ? "1" : "0")));
                            result = -1000;
                            serverMsg = json.optString("msg");
                        }

                    } catch (Throwable t) {

                        Log.d(Tag, t.getMessage(), t);

                        result = -1001;
                    }

                    iRet = result;
                }
                else
                {
                    iRet = -1002;
                }

                // Copied into a final local so the posted Runnable can capture it; it stays empty
                // unless the server answered with a non-zero ret.
                final String msg = serverMsg;
                if (handler != null) {
                    // The handler runs on the UI thread, not the runner thread, so it may touch
                    // views; it is skipped entirely when no handler was passed.
                    FNContext.getInstance().getUiThreadHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            handler.onLoginResult(iRet, msg);
                        }
                    });
                }
            }

        });
        Log.d(Tag, "addLoginMission queue length:" + queue.size());
        runRunner();
    }

    public static void addRedPacketInfoMission(final long start, final FNResponseHandler handler) {
        Log.d(Tag, "addRedPacketInfoMission:" + queue.size());
        queue.addFirst(new SendHttpRequestMission("/redenvelop/info", 5) {
            @Override
            public void onPrepareParam(Map<String, String> paraMap) {
                // start is sent unchanged as zone_open_time, in whatever unit the caller uses.
                paraMap.put("zone_open_time", String.valueOf(start));
                Log.d("[FN][HTTP]packetInfo", paraMap.toString());
            }

            @Override
            protected void onResult(boolean isSuccess, String responseText) {
                super.onResult(isSuccess, responseText);
                Log.d("[FN][HTTP]redPacketInfo", String.valueOf(responseText));

                // isSuccess is true only after a 200. responseText is then the raw body; with no
                // 200 after all attempts it is null, and the handler receives it as is. A
                // JSONException the handler throws is caught and printed on the UI thread.
                if (handler != null) {
                    FNContext.getInstance().getUiThreadHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                handler.onResponse(isSuccess, responseText);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }
        });
        Log.d(Tag, "addRedPacketInfoMission queue length:" + queue.size());
        runRunner();
    }

    public static void addRedPacketGetTaskRewardMission(final String id, final FNResponseHandler handler) {
        Log.d(Tag, "addRedPacketGetTaskRewardMission:" + queue.size());
        queue.addFirst(new SendHttpRequestMission("/redenvelop/collect", 5) {
            @Override
            public void onPrepareParam(Map<String, String> paraMap) {
                // The task id goes out as task_id; as with the info request, the handler gets the
                // raw body or null on the UI thread.
                paraMap.put("task_id", id);
                Log.d("[FN][HTTP]redPacketGet", paraMap.toString());
            }

            @Override
            protected void onResult(boolean isSuccess, String responseText) {
                super.onResult(isSuccess, responseText);
                Log.d("[FN][HTTP]redPacketGet", String.valueOf(responseText));

                if (handler != null) {
                    FNContext.getInstance().getUiThreadHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                handler.onResponse(isSuccess, responseText);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }
        });
        Log.d(Tag, "addRedPacketGetTaskRewardMission queue length:" + queue.size());
        runRunner();
    }

    public static void addBindWXMission(final String code, final String id, final FNResponseHandler handler) {
        Log.d(Tag, "addBindWXMission:" + queue.size());
        queue.addFirst(new SendHttpRequestMission("/app/bind", 5) {
            @Override
            public void onPrepareParam(Map<String, String> paraMap) {
                // Sends the auth code and id alongside the base map; the result reaches the
                // handler on the UI thread just like the red-packet requests.
                paraMap.put("auth_code", code);
                paraMap.put("id", id);
                Log.d("[FN][HTTP]BindWX", paraMap.toString());
            }

            @Override
            protected void onResult(boolean isSuccess, String responseText) {
                super.onResult(isSuccess, responseText);
                Log.d("[FN][HTTP]redPacketBind", String.valueOf(responseText));

                if (handler != null) {
                    FNContext.getInstance().getUiThreadHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                handler.onResponse(isSuccess, responseText);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }
        });
        Log.d(Tag, "addBindWXMission queue length:" + queue.size());
        runRunner();
    }

    public static void addRedPacketLevelUpMission(final String id, final String level, final FNResponseHandler handler) {
        Log.d(Tag, "addRedPacketLevelUpMission:" + queue.size());
        queue.addFirst(new SendHttpRequestMission("/levelup", 5) {
            @Override
            public void onPrepareParam(Map<String, String> paraMap) {
                // role_id here comes from the id argument and replaces the base role_id taken from
                // the current role info.
                paraMap.put("role_id", id);
                paraMap.put("level", level);
                Log.d("[FN][HTTP]login ", paraMap.toString());
            }

            @Override
            protected void onResult(boolean isSuccess, String responseText) {
                super.onResult(isSuccess, responseText);
                Log.d("[FN][HTTP]packetLevel", String.valueOf(responseText));

                if (handler != null) {
                    FNContext.getInstance().getUiThreadHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                handler.onResponse(isSuccess, responseText);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }
        });
        Log.d(Tag, "addRedPacketLevelUpMission queue length:" + queue.size());
        runRunner();
    }

    public static void addRedPacketPayReportMission(final String amount, final FNResponseHandler handler) {
        Log.d(Tag, "addRedPacketLevelUpMission:" + queue.size());
        queue.addFirst(new SendHttpRequestMission("/redenvelop/test/payment", 5) {
            @Override
            public void onPrepareParam(Map<String, String> paraMap) {
                // amount is passed through as the caller's string, unparsed; the handler gets the
                // raw response on the UI thread.
                paraMap.put("amount", amount);
                Log.d("[FN][HTTP]packetPay", paraMap.toString());
            }

            @Override
            protected void onResult(boolean isSuccess, String responseText) {
                super.onResult(isSuccess, responseText);
                Log.d("[FN][HTTP]packetPay", String.valueOf(responseText));

                if (handler != null) {
                    FNContext.getInstance().getUiThreadHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                handler.onResponse(isSuccess, responseText);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }
        });
        Log.d(Tag, "addRedPacketLevelUpMission queue length:" + queue.size());
        runRunner();
    }

    public static void addQueryAccountInfoMission(final FNRequestFinishedListener handler) {
        Log.d(Tag, "addQueryAccountInfoMission run QueryAccountInfoMission");
        // The flag is set below before the request is sent, so a second call made while the first
        // is still queued also returns here.
        if (isAccountFinished) {
            Log.d(Tag, "addQueryAccountInfoMission run QueryAccountInfoMission isAccountFinished");
            return;
        }
        isAccountFinished = true;
        queue.addFirst(new SendHttpRequestMission("/app/account", 5) {
            @Override
            public void onPrepareParam(Map<String, String> paraMap) {
                Log.d("[FN][HTTP]ACCOUNT ", paraMap.toString());
            }

            @Override
            protected void onResult(boolean isSuccess, String responseText) {
                super.onResult(isSuccess, responseText);

                if (isSuccess) {

                    try {

                        Log.d("[FN][HTTP]ACCOUNT RESP", responseText);
                        JSONObject json = new JSONObject(responseText);
                        int ret =  json.getInt("ret") ;
                        if ( ret == 0)
                        {
                            JSONObject jsonInfo = json.getJSONObject("data");

                            // Device id, account token and new-device flag are stored before any
                            // other step, so missions performed afterwards carry fn_device_id_v1
                            // and account_token in their base map.
                            boolean isNewDevice = jsonInfo.getBoolean("is_new");
                            String fnDeviceId = jsonInfo.getString("fn_device_id");
                            String fnToken = jsonInfo.getString("account_token");
                            FNUserinfo.getInstance().initDeviceinfo(fnDeviceId,fnToken,isNewDevice);

                            FNUserinfo.getInstance().IsReportedOpenid = jsonInfo.getBoolean("is_reported_openid");


                            GameConf.initConf(jsonInfo);

                            FNSdk.onLogEvent(0);

                            FNContext.isCheckPrivacy = jsonInfo.getBoolean("privacy_checked");

                            FNLifecycleBroadcast.getInstance().onAntiAddictCountDown();
                            Log.d(Tag, "isAccountRequestFinished set to true");
                            // Set only on the ret 0 path once the steps above have all run. A
                            // later throw, for example a missing adjust_info, still leaves it true
                            // while the listener receives false.
                            isAccountRequestFinished = true;
                            JSONObject adjustInfo = jsonInfo.getJSONObject("adjust_info");
                            FNAdjustInfo.initToken(adjustInfo);
                            FNLifecycleBroadcast.getInstance().onAccountRequestFinished();
                            if (isNewDevice) {
                                FNLifecycleBroadcast.getInstance().onDeviceActive();
                            }
                        }

                    } catch (Throwable t) {

                        Log.d(Tag, t.getMessage(), t);
                        // Reassigning the parameter makes the listener see false on a parse or
                        // processing error. A 200 whose ret is not 0 leaves isSuccess true and
                        // changes no state.
                        isSuccess = false;
                    }
                }

                // Called directly on the thread that ran perform, unlike the handlers that are
                // posted to the UI thread.
                if (handler != null) {
                    handler.onRequestFinished(isSuccess);
                }
            }
        });
        runRunner();
    }

    public static void addRedPackCashOutMission(final String amount,final String roleId,final FNResponseHandler handler) {
        Log.d(Tag, "addRedPackCashOutMission:" + queue.size());
        queue.addFirst(new SendHttpRequestMission("/redenvelop/withdraw", 5) {
            @Override
            public void onPrepareParam(Map<String, String> paraMap) {
                paraMap.put("amount", amount);
                paraMap.put("roleId", roleId);
                Log.d("[FN][HTTP]packetCashOut", paraMap.toString());
            }

            @Override
            protected void onResult(boolean isSuccess, String responseText) {
                super.onResult(isSuccess, responseText);
                Log.d("[FN][HTTP]packetCashOut", String.valueOf(responseText));

                if (handler != null) {
                    FNContext.getInstance().getUiThreadHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                handler.onResponse(isSuccess, responseText);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }
        });
        Log.d(Tag, "addRedPacketInfoMission queue length:" + queue.size());
        runRunner();
    }

    //RFM
    public static void addRfmListMission(final JSONObject json) {
        Log.d(Tag,"addRfmListMission run addRfmListMission");
        queue.addLast(new SendHttpRequestMission("/rfm/list",5){
            @Override
            public void onPrepareParam(Map<String, String> paraMap) {
                Log.d("addRfmListMission",paraMap.toString());
                // Unlike reportActivityBehavior, the try sits inside the loop, so a key that fails
                // is skipped and the rest are still copied. Values go through toString, so nested
                // objects or arrays become JSON text.
                Iterator<String> keys = json.keys();
                while (keys.hasNext())
                {
                    String  key = keys.next();
                    try {
                        paraMap.put(key ,json.get(key).toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    Log.d(Tag,"run QueryAccountInfoMission");
                }
            }

            protected void onResult(boolean isSuccess, String responseText) {
                super.onResult(isSuccess, responseText);

                // Nothing reaches FNRfm.rfmHandler when no 200 arrived or the body cannot be
                // parsed. A non-zero ret is passed with an empty array, so the handler can tell a
                // failure from an empty list by the code.
                if (isSuccess) {

                    try {

                        Log.d("[FN][HTTP]RFM",responseText);
                        JSONObject json = new JSONObject(responseText);
                        int ret =  json.getInt("ret") ;
                        if ( ret == 0)
                        {
                            JSONArray jsonInfo = json.getJSONArray("data");
                            FNRfm.rfmHandler.onResponse(ret,jsonInfo);

                        }
                        else
                        {
                            // 错误上报
                            FNRfm.rfmHandler.onResponse(ret,new JSONArray());
                        }
                    } catch (Throwable t) {
                        Log.d(Tag, t.getMessage() + t);
                    }
                }
            }
        });
        runRunner();
    }

    public static void addRegPostbackedMission() {
        Log.d(Tag, "[FN][HTTP]postback1");
        // Sends only the base map, since onPrepareParam adds nothing; the response is logged on a
        // 200 and otherwise ignored.
        queue.addLast(new SendHttpRequestMission("/app/client_regpostbacked",5) {
            @Override
            public void onPrepareParam(Map<String, String> paraMap) {

                Log.d("[FN][HTTP]postback2", paraMap.toString());
            }

            @Override
            protected void onResult(boolean isSuccess, String responseText) {
                super.onResult(isSuccess, responseText);

                if (isSuccess) {

                    Log.d("[FN][HTTP]reg_postback3", responseText);
                }
            }

        });
        runRunner();
    }

    public static void getVerifyCodeMission(final JSONObject json,final FNLoginHandler callback) {
        Log.d(Tag,"run getVerifyCodeMission");
        queue.addLast(new SendHttpRequestMission("/app/vcode",5){
            @Override
            public void onPrepareParam(Map<String, String> paraMap) {
                Log.d("getVerifyCodeMission",paraMap.toString());
                Iterator<String> keys = json.keys();
                while (keys.hasNext())
                {
                    String  key = keys.next();
                    try {
                        paraMap.put(key ,json.get(key).toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    Log.d(Tag,"run getVerifyCodeMission");
                }
            }

            protected void onResult(boolean isSuccess, String responseText) {
                super.onResult(isSuccess, responseText);
                // result stays 0 unless a 200 body carries a non-zero ret, which is passed through
                // as is, or cannot be parsed, which gives -1000. The message handed to the
                // callback is always empty.
                int result = 0;
                if (isSuccess) {

                    try {

                        Log.d("[FN][HTTP]VCode",responseText);
                        JSONObject json = new JSONObject(responseText);
                        int ret =  json.getInt("ret") ;
                        if ( ret != 0)
                        {
                            result =  ret;
                        }
                    } catch (Throwable t) {
                        Log.d(Tag, t.getMessage());
                        result = -1000;
                    }
                }

                // Like login, the callback is posted to the UI thread and skipped when null.
                if (callback != null) {
                    final int finalResult = result;
                    FNContext.getInstance().getUiThreadHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onLoginResult(finalResult, "");
                        }
                    });
                }
            }

        });
        runRunner();
    }

    public static void addMsgCheckMission(final String content) {
        Log.d(Tag,"addMsgCheckMission run addMsgCheckMission");
        // Queued at the head. On a 200 the handler receives ret, plus the original content when
        // ret is 0 or an empty string otherwise; a parse failure or no 200 calls nothing.
        queue.addFirst(new SendHttpRequestMission("/app/msgSecCheck",5){
            @Override
            public void onPrepareParam(Map<String, String> paraMap) {
                paraMap.put("content", content);
                Log.d("addMsgCheckMission",paraMap.toString());
            }

            protected void onResult(boolean isSuccess, String responseText) {
                super.onResult(isSuccess, responseText);

                if (isSuccess) {

                    try {

                        Log.d("[FN][HTTP]RFM",responseText);
                        JSONObject json = new JSONObject(responseText);
                        int ret =  json.getInt("ret") ;
                        FNMsgCheck.msgCheckHandler.onResponse(ret,ret == 0 ? content : "");

                    } catch (Throwable t) {
                        Log.d(Tag, t.getMessage() + t);
                    }
                }
            }
        });
        runRunner();
    }

    public static void addReadPrivacyMission() {
        Log.d(Tag, "run addReadPrivacyMission");
        // Posts the base map only, at the head of the deque; the body is logged on a 200 and has
        // no other effect.
        queue.addFirst(new SendHttpRequestMission("/app/v1/privacy_read", 5){
            @Override
            public void onPrepareParam(Map<String, String> paraMap) {
                Log.d(Tag, paraMap.toString());
            }

            protected void onResult(boolean isSuccess, String responseText) {
                super.onResult(isSuccess, responseText);

                if (isSuccess) {

                    try {
                        Log.d("[FN][HTTP]PrivacyRead",responseText);
                    } catch (Throwable t) {
                        Log.d(Tag, t.getMessage() + t);
                    }
                }
            }
        });
        runRunner();
    }

    public static void getPlacementIdMission(final String adType, final FNReplaceResult fnReplaceResult) {
        Log.d(Tag,"run getPlacementIdMission");
        queue.addFirst(new SendHttpRequestMission("/app/video_ad_conf", 5){

            @Override
            public void onPrepareParam(Map<String, String> paraMap) {
                // Clearing removes every base field, so only appid and ad_type are posted for this
                // request.
                paraMap.clear();
                paraMap.put("appid", FNUtils.getApplicationMetaData("FN_APP_ID"));
                paraMap.put("ad_type", adType);
            }
            protected void onResult(boolean isSuccess, String responseText) {
                super.onResult(isSuccess, responseText);
                Log.d("==============", String.valueOf(responseText));
                if (!isSuccess) {
                    return;
                }
                // The LinkedHashMap keeps placements in the order the JSON iterator returns them,
                // so the callback sees that order.
                Map<String, String> result = new LinkedHashMap<String, String>();
                try {
                    JSONObject data = new JSONObject(responseText).getJSONObject("data");
                    JSONObject placementJsonObject = data.getJSONObject(adType);
                    Iterator<String> placements = placementJsonObject.keys();
                    while (placements.hasNext()) {
                        String placementName = placements.next();
                        // getString takes a value that is not a JSON string as its text.
                        String placementId = placementJsonObject.getString(placementName);
                        result.put(placementName,placementId);
                    }
                    // Called only when data and data[adType] both parse. With no 200, or on any
                    // JSONException, the callback is never invoked and no error is reported.
                    fnReplaceResult.onResponse(result);
                } catch (JSONException e) { }
            }
        });
        runRunner();
    }

    public static void addPayPostbackMission(final String contentType, final String title, final String pid, final String paymethod,final int amount, final FNResponseHandler handler){
        Log.d(Tag, "addPayPostbackMission:" + queue.size());
        // Head of the deque; amount is an int sent as a decimal string, and the other fields are
        // passed through unchanged.
        queue.addFirst(new SendHttpRequestMission("/ad/client_pay/callback", 5) {
            @Override
            public void onPrepareParam(Map<String, String> paraMap) {
                paraMap.put("content_type", contentType);
                paraMap.put("title", title);
                paraMap.put("pid", pid);
                paraMap.put("paymethod", paymethod);
                paraMap.put("amount", ""+amount);
                Log.d("[FN][HTTP]postback1", paraMap.toString());
            }

            @Override
            protected void onResult(boolean isSuccess, String responseText) {
                super.onResult(isSuccess, responseText);
                Log.d("[FN][HTTP]postback2", String.valueOf(responseText));

                if (handler != null) {
                    FNContext.getInstance().getUiThreadHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                handler.onResponse(isSuccess, responseText);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }
        });
        Log.d(Tag, "addPayPostbackMission queue length:" + queue.size());
        runRunner();
    }

    public static void reportPayPostbackMission(final int amount, final int reportId){

        Log.d(Tag, "reportPayPostbackMission:" + queue.size());
        // amount and reportId go out as decimal strings; the response is only logged and nobody is
        // notified.
        queue.addFirst(new SendHttpRequestMission("/ad/client_pay/report", 5) {
            @Override
            public void onPrepareParam(Map<String, String> paraMap) {
                paraMap.put("amount", ""+amount);
                paraMap.put("report_id", ""+reportId);
                Log.d("[FN][HTTP]rpostback", paraMap.toString());
            }

            @Override
            protected void onResult(boolean isSuccess, String responseText) {
                super.onResult(isSuccess, responseText);
                Log.d("[FN][HTTP]rpostback", String.valueOf(responseText));
            }
        });
        Log.d(Tag, "reportPayPostbackMission queue length:" + queue.size());
        runRunner();
    }

    /**
     * Builds a fresh map on every perform, so each request carries the identity, device and role
     * state current at that moment. HashMap order is not insertion order, so the encoded body
     * lists fields in hash order; null values here are left out by encodePostParam.
     */
    public static Map<String, String> createBaseParaMap() {
        Map<String, String> paraMap = new HashMap<String, String>();
        paraMap.put("package_id", FNUtils.getPackageName());
        paraMap.put("appid", FNUtils.getApplicationMetaData("FN_APP_ID"));
        // appid and project_id both come from the FN_APP_ID meta-data.
        paraMap.put("project_id", FNUtils.getApplicationMetaData("FN_APP_ID"));
        paraMap.put("qq_appid", FNUtils.getApplicationMetaData("FN_QQ_APP_ID"));
        paraMap.put("version", FNUtils.getAppVersionName());
        paraMap.put("XG_V2_ACCESS_ID", FNUtils.getApplicationMetaData("XG_V2_ACCESS_ID"));
        paraMap.put("XG_ACCESS_KEY", FNUtils.getApplicationMetaData("XG_V2_ACCESS_ID"));
        paraMap.put("XG_VIVO_APPID", FNUtils.getApplicationMetaData("XG_VIVO_APPID"));
        paraMap.put("XG_VIVO_APPKEY", FNUtils.getApplicationMetaData("XG_VIVO_APPKEY"));
        paraMap.put("sdkVersion", FNUtils.getApplicationMetaData("FN_VERSION"));
        paraMap.put("ads", FNUtils.getApplicationMetaData("FN_CHANNEL_ID"));
        paraMap.put("oaid", OaidV2Helper.getOaid());
        paraMap.put("vaid",OaidV2Helper.getVaid());
        paraMap.put("aaid", OaidV2Helper.getAaid());
        paraMap.put("cnAdid", FNContext.cnAdid);
        paraMap.put("guid", FNContext.guid);
        paraMap.put("drmid", FNContext.drmid);
        paraMap.put("emulator", FNContext.is_emulator ? "1" : "0");
        paraMap.put("channel_type", FNUserinfo.getInstance().ChannelId);
        paraMap.put("networkType", FNUtils.getNetworkType());
        paraMap.put("model", Build.MODEL.trim());
        paraMap.put("brand", Build.BRAND);
        paraMap.put("manufacturer", Build.MANUFACTURER);
        paraMap.put("os", Build.VERSION.RELEASE);
        paraMap.put("device", "android");
        paraMap.put("channel", "android");
        paraMap.put("boot_time", String.valueOf(FNUtils.bootTime()));
        paraMap.put("agent", FNContext.UserAgent);
        paraMap.put("mac1", FNContext.MAC1);
        paraMap.put("mac2", FNContext.MAC2);
        paraMap.put("android_id", FNContext.ANDROIDID);
        paraMap.put("imei", FNContext.IMEI);
        paraMap.put("device_name", FNContext.DeviceName);
        // Seconds since the epoch, from milliseconds by integer division, taken when perform
        // builds the map.
        paraMap.put("system_time", String.valueOf(System.currentTimeMillis() / 1000));
        paraMap.put("_openid", FNUserinfo.getInstance().Openid);
        paraMap.put("_union_id", FNUserinfo.getInstance().UnionId);
        paraMap.put("_mini_open_id", FNUserinfo.getInstance().MiniOpenid);

        paraMap.put("gamePlatform", "APP");

        // open_id and fn_uid both carry FnUid. Several missions overwrite open_id in
        // onPrepareParam, while fn_uid keeps the base value.
        paraMap.put("open_id", FNUserinfo.getInstance().FnUid);
        paraMap.put("loginType", ""+FNUserinfo.getInstance().LoginType);
        paraMap.put("fn_uid", FNUserinfo.getInstance().FnUid);
        paraMap.put("fn_device_id_v1", FNUserinfo.getInstance().FnDeviceId);
        paraMap.put("adjust_id", FNAdjustInfo.adjustId);
        paraMap.put("adjust_token", FNUtils.getApplicationMetaData("FN_ADJUST_TOKEN"));
        paraMap.put("account_token", FNUserinfo.getInstance().Token);
        paraMap.put("firstInstallTime", String.valueOf(FNUtils.getPackageInfo().firstInstallTime));
        paraMap.put("lastUpdateTime", String.valueOf(FNUtils.getPackageInfo().lastUpdateTime));
        paraMap.put("zone_id",""+FNUserinfo.getRoleinfo().ZoneId);
        paraMap.put("role_id",""+FNUserinfo.getRoleinfo().RoleId);
        paraMap.put("srole_id", FNUserinfo.getRoleinfo().RoleIdStr);
        paraMap.put("cp_uid", FNUserinfo.getRoleinfo().Uid);
        paraMap.put("zone_open_at",""+FNUserinfo.getRoleinfo().OpenZoneTime);
        paraMap.put("lvl",""+FNUserinfo.getRoleinfo().Level);
        // ordinal() sends the enum constant's position, so reordering the minorLevel enum's
        // constants changes the number sent.
        paraMap.put("fcm_minor",""+GameConf.minorLevel.ordinal());
        paraMap.put("fcm_switch",""+GameConf.fcmSwitch);
        paraMap.put("is_realnamed", GameConf.isRealNamed ? "1" : "0");
        paraMap.put("need_realnamed", GameConf.needRealName ? "1" : "0");
        paraMap.put("is_client_postback", GameConf.isClientPostback ? "1" : "0");
        return paraMap;
    }

    /**
     * Template for one POST: subclasses supply fields in onPrepareParam and may override onResult,
     * and perform drives both and returns the success flag to the caller.
     */
    public static abstract class SendHttpRequestMission implements IMission {
        // connect/read timeout in seconds per attempt; later attempts use 5
        private static final int[] ConnectionTimeoutConfigs = new int[] { 2, 3, 4, 5};

        private String urlString;
        private int maxRetryTimes;

        /**
         * Default only logs; the overrides call super first and then act. isSuccess is true only
         * after an HTTP 200, with responseText the body; otherwise responseText is null.
         */
        protected void onResult(boolean isSuccess, String responseText) {
            Log.d("[FN][HTTP]", "isSuccess:" + isSuccess + " responseText:" + responseText);
        }

        /**
         * Reads FN_CGI_PREFIX when the mission is constructed, on the caller's thread.
         * "/app/login" becomes prefix + "/box/app/login"; every add method here uses this form
         * with 5 attempts.
         */
        public SendHttpRequestMission(String url, int maxRetryTimes) {
            this.urlString = FNUtils.getApplicationMetaData("FN_CGI_PREFIX") + "/box" + url;
            this.maxRetryTimes = maxRetryTimes;
        }

        /**
         * This form inserts only "/" with no /box segment and fixes five attempts.
         */
        public SendHttpRequestMission(String url) {
            this.urlString = FNUtils.getApplicationMetaData("FN_CGI_PREFIX") + "/" + url;
            this.maxRetryTimes = 5;
        }

        protected abstract void onPrepareParam(Map<String, String> paraMap);

        @Override
        public boolean perform() {
            // Parameters are prepared once, so every retry reposts the same map, and per-request
            // values such as system_time keep the value from the first attempt.
            final Map<String, String> paraMap = createBaseParaMap();
            onPrepareParam(paraMap);
            Log.d("[FN][HTTP]", paraMap.toString());
            Log.d("[FN][HTTP]", "post -> " + urlString);

            boolean isSuccess = false;
            String responseText = null;
            // maxRetryTimes counts total attempts, not extra ones: 5 means at most five POSTs.
            // Zero or less sends nothing and reports failure.
            for (int retryTimes = 0; retryTimes < maxRetryTimes; ++retryTimes) {
                try {
                    URL url = new URL(urlString);
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    conn.setRequestMethod("POST");
                    // Attempts 0 to 3 use 2, 3, 4 and 5 seconds. Attempt 4 falls outside the table
                    // and also uses 5, so five attempts allow at most 2+3+4+5+5 = 19 seconds of
                    // connect timeout, and as much again for reads.
                    conn.setConnectTimeout((retryTimes < ConnectionTimeoutConfigs.length ? ConnectionTimeoutConfigs[retryTimes] : 5) * 1000);
                    conn.setReadTimeout((retryTimes < ConnectionTimeoutConfigs.length ? ConnectionTimeoutConfigs[retryTimes] : 5) * 1000);
                    conn.setDoInput(true);
                    conn.setDoOutput(true);
                    conn.setRequestProperty("Content-type", "application/x-www-form-urlencoded");
                    conn.setRequestProperty("Cache-Control", "no-cache");
                    conn.setInstanceFollowRedirects(true);

                    OutputStream outputStream = conn.getOutputStream();
                    // encodePostParam wraps any failure in a RuntimeException. The catch below
                    // logs it like any other error, and the loop tries again.
                    outputStream.write(encodePostParam(paraMap));
                    outputStream.flush();

                    StringBuffer buffer = new StringBuffer();
                    int code = conn.getResponseCode();
                    // Only 200 counts as success. Other codes, including other 2xx codes, are
                    // logged and retried without reading the body.
                    if (code == HttpURLConnection.HTTP_OK) {
                        InputStream inputStream = conn.getInputStream();
                        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
                        String line = null;
                        // readLine drops the line separators, so a multi-line body arrives joined
                        // into one string.
                        while ((line = bufferedReader.readLine()) != null) {
                            buffer.append(line);
                        }

                        isSuccess = true;
                        responseText = buffer.toString();
                        Log.d("[FN][HTTP][Response]", "received: " + responseText);

                    } else {

                        Log.d("[FN][HTTP]", "http request status code: " + code);
                    }

                    conn.disconnect();

                    // The break comes after disconnect, so the connection is released on the
                    // success path as well.
                    if (code == HttpURLConnection.HTTP_OK) {
                        break;
                    }
                } catch (Exception e) {

                    // Timeouts, I/O and encoding errors all land here. Each counts as one attempt,
                    // and the next attempt starts at once with no pause.
                    Log.d("[FN][HTTP]", e.getMessage(), e);
                }
            }

            // Runs once per perform after the loop, on the thread that called perform, with the
            // last state reached.
            onResult(isSuccess, responseText);
            return isSuccess;
        }

        /**
         * Produces application/x-www-form-urlencoded text: each key and value is URL-encoded as
         * UTF-8, and pairs are joined with &. For a value "x y" under key a the pair is a=x+y.
         */
        private byte[] encodePostParam(Map<String, String> params) {
            try {

                StringBuilder postParams = new StringBuilder();
                for (String key : params.keySet()) {
                    if (postParams.length() > 0)
                        postParams.append("&");

                    // A null key or a null value writes no key=value pair; this is how an unset
                    // xg_token or identifier is left out of the body.
                    if (key == null) {
                        continue;
                    }


                    String value = params.get(key);
                    if (value == null) {
                        continue;
                    }

                    postParams.append(URLEncoder.encode(key, "UTF-8"));
                    postParams.append("=");
                    postParams.append(URLEncoder.encode(value, "UTF-8"));
                }

                String encodedString = postParams.toString();
                Log.d("[FN][HTTP]", "post params: " + encodedString);
                return encodedString.getBytes("UTF-8");

            } catch (Throwable t) {
                throw new RuntimeException(t);
            }
        }
    }
}
