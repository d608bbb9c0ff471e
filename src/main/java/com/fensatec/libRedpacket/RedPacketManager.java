/*
 * Holds the red-packet activity's state in static fields and drives its screens and server calls.
 * initActivityInfo requests activity info through FNMissions. When the reply has ret 0, it copies
 * the stats and user info into the statics and rebuilds the task, cash-out, broadcast and
 * withdrawal-tier lists. init and show both go through it, and show then opens the login screen or
 * the in-game screen depending on whether a role id is set. getTaskReward and cashOut send their
 * own missions and patch the same state from the reply before calling the caller's handler. Each
 * list is replaced by a new object rather than cleared, so code holding an earlier reference keeps
 * the old contents.
 */
package com.fensatec.libRedpacket;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.fensatec.FNContext;
import com.fensatec.FNLifecycleBroadcast;
import com.fensatec.IFNHandler;
import com.fensatec.libweixinpay.FNLogin;
import com.fensatec.missions.FNMissions;
import com.fensatec.missions.FNResponseHandler;
import com.fensatec.user.FNUserinfo;
import com.fensatec.util.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RedPacketManager {
	// 玩家进入游戏至今所累计的微信红包
	public static long remainNum = 0L;
	// 参与抽奖的人数
	public static long joinNum = 222222;
	// 累计发放红包数
	public static long giveOutNum = 1111;
	public static String getRewardNum = "888";
	/**
	 * Starts at 8 hours in seconds (3600*8 = 28800) and is replaced by info.act_end_time on each
	 * successful activity-info reply.
	 */
	public static long remainTime = 3600*8;
	public static String Tag = RedPacketManager.class.getSimpleName();
	
	/**
	 * A single shared object; activity info, task-reward and cash-out replies update its isBindWx,
	 * redPacket and cashOut fields in place.
	 */
	public static RedPacketUserInfo userInfo = new RedPacketUserInfo();

	// 广播列表
	public static ArrayList<HashMap<String, String>> broadCastList = new ArrayList<HashMap<String, String>>();

	// 任务详情
	public static ArrayList<HashMap<String, String>> taskDetailList = new ArrayList<HashMap<String, String>>();

	// 领取详情
	public static ArrayList<HashMap<String, String>> cashOutDetailList = new ArrayList<HashMap<String, String>>();

	// 提现档次列表
	public static ArrayList<Integer> cashOutLimit;

	/**
	 * Runs on player login; a successful reply triggers
	 * FNLifecycleBroadcast.onFetchInsertionGameInfo(1), and anything else is only logged.
	 */
	public static void init() {
		RedPacketManager.initActivityInfo(new FNResponseHandler() {
			@Override
			public void onResponse(boolean responseResult, String response) throws JSONException {
				// The body is parsed before responseResult is checked, so a body that is not JSON
				// or has no ret key throws JSONException out of this handler.
				JSONObject obj = new JSONObject(response);
				int ret = obj.getInt("ret");
				if (responseResult && ret == 0) {
					FNLifecycleBroadcast.getInstance().onFetchInsertionGameInfo(1);
				} else {
					Log.d(Tag, response);
				}
			}
		});
	}

	/**
	 * Sends the role's OpenZoneTime with the info request. handler may be null. It receives true
	 * only after every field below has been read.
	 */
	public static void initActivityInfo(FNResponseHandler handler) {
		long openZoneTime = FNUserinfo.getRoleinfo().OpenZoneTime;
		FNMissions.addRedPacketInfoMission(openZoneTime, new FNResponseHandler() {
			@Override
			public void onResponse(boolean responseResult, String response) throws JSONException {
				Log.d(Tag, response);
				JSONObject obj = new JSONObject(response);
				int ret = obj.getInt("ret");
				boolean isSuc = false;
				if (responseResult && ret == 0) {
					JSONObject dataObj = obj.getJSONObject("data");
					JSONObject stats = dataObj.getJSONObject("stats");
					JSONObject userinfo = dataObj.getJSONObject("info");
					// Fields are written one by one. If a later key is missing, the earlier
					// statics keep their new values, and the exception skips the handler call
					// below.
					RedPacketManager.giveOutNum = stats.getLong("total_withdraw_amount");
					RedPacketManager.joinNum = stats.getLong("participants");
					RedPacketManager.remainNum = stats.getLong("collectable_amount");
					RedPacketManager.remainTime = userinfo.getLong("act_end_time");
					RedPacketManager.userInfo.isBindWx = userinfo.getBoolean("is_bind_wx");
					RedPacketManager.userInfo.redPacket = userinfo.getLong("total_amount");
					RedPacketManager.userInfo.cashOut = userinfo.getLong("withdraw_amount");
					RedPacketManager.initTaskDetails(dataObj.getJSONArray("task_details"));
					RedPacketManager.initCashOutDetails(dataObj.getJSONArray("withdraw_details"));
					RedPacketManager.initBroadCastsInfo(dataObj.getJSONArray("broadcasts"));
					RedPacketManager.initCashOutLimit(dataObj.getJSONArray("withdraw_gear"));
					isSuc = true;
				}
				if (handler != null) {
					handler.onResponse(isSuc, response);
				}
			}
		});
	}

	/**
	 * Activity info is fetched again before every open, so the screen reads current statics. A
	 * null or empty role id selects RedPacketLoginState, and any other id selects
	 * RedPacketInGameState. On failure, the raw response is shown in a toast.
	 */
	public static void show() {
		Log.d(Tag, "show");
		RedPacketManager.initActivityInfo(new FNResponseHandler() {
			@Override
			public void onResponse(boolean responseResult, String response) throws JSONException {
				JSONObject obj = new JSONObject(response);
				int ret = obj.getInt("ret");
				if (responseResult && ret == 0) {
					if (TextUtils.isEmpty(FNUserinfo.getRoleinfo().getRoleId())) {
						showLoginState();
					} else {
						showInGameState();
					}
				} else {
					ToastUtil.toast("初始化活动失败：" + response);
				}
			}
		});
	}

	/**
	 * Compares the class name of the top activity in the most recent task with activityClass. A
	 * true result lets callers skip launching a screen that is already in front.
	 */
	public static boolean isMultipleClick(Class activityClass) {
		// get top running activity
		ActivityManager activityManager = (ActivityManager) FNContext.getInstance().getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
		ComponentName cn = activityManager.getRunningTasks(1).get(0).topActivity;
		return cn.getClassName().equals(activityClass.getName());
	}	
	
	public static void showLoginState() {
		if (isMultipleClick(RedPacketLoginState.class)) {
			return;
		}
		
    	Intent intent = new Intent(FNContext.getInstance().getGameActivity(), RedPacketLoginState.class);
 		 // 设置Flags
 		 intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
 		 // 启动Activity
 		 FNContext.getInstance().getGameActivity().startActivity(intent);
    }
	
	/**
	 * Unlike the login and rule screens, this launch has no top-activity check, so it starts even
	 * if the screen is already on top.
	 */
	public static void showInGameState() {
		Intent intent = new Intent(FNContext.getInstance().getGameActivity(), RedPacketInGameState.class);
		// 设置Flags
		intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
		// 启动Activity
		FNContext.getInstance().getGameActivity().startActivity(intent);
    }
	
	public static void showRule() {
		if (isMultipleClick(RedPacketRule.class)) {
			return;
		}
    	
		 Intent intent = new Intent(FNContext.getInstance().getGameActivity(), RedPacketRule.class);
		 // 设置Flags
		 intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
		 // 启动Activity
		 FNContext.getInstance().getGameActivity().startActivity(intent);
    }

	/**
	 * 初始化任务列表
	 * @param jsonArray
	 */
	public static void initTaskDetails(JSONArray jsonArray) {
		// Each entry becomes a map of strings. status and amount are read as ints and stored as
		// decimal text, so {"task_id":"t1","status":1,"amount":50} gives status "1" and amount
		// "50". An entry missing any key is logged and dropped while the rest are kept.
		taskDetailList = new ArrayList<HashMap<String, String>>();
		for (int i = 0; i < jsonArray.length(); i++) {
			try {
				JSONObject obj = jsonArray.getJSONObject(i);
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("task_id", obj.getString("task_id"));
				map.put("desc", obj.getString("desc"));
				map.put("status", Integer.toString(obj.getInt("status")));
				map.put("amount", Integer.toString(obj.getInt("amount")));
				taskDetailList.add(map);
			} catch (Exception e) {
				Log.d(Tag, e.getMessage());
			}
		}
	}

	/**
	 * 初始化领取详情
	 * @param jsonArray
	 */
	public static void initCashOutDetails(JSONArray jsonArray) {
		Log.d(Tag, "initCashOutDetails:" + jsonArray.toString());
		// withdraw_time is stored under the key "time". Entries missing a key are logged and
		// skipped.
		cashOutDetailList = new ArrayList<HashMap<String, String>>();
		for (int i = 0; i < jsonArray.length(); i++) {
			try {
				JSONObject obj = jsonArray.getJSONObject(i);
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("time", obj.getString("withdraw_time"));
				map.put("amount", Integer.toString(obj.getInt("amount")));
				cashOutDetailList.add(map);
			} catch (Exception e) {
				Log.d(Tag, e.getMessage());
			}
		}
	}

	/**
	 * 发送领取任务奖励请求
	 * @param taskId
	 * @param handler
	 */
	public static void getTaskReward(final String taskId, final FNResponseHandler handler) {
		// On success only total_amount is refreshed, and the claimed task is marked locally
		// instead of the list being fetched again. handler must be non-null because both branches
		// call it.
		FNMissions.addRedPacketGetTaskRewardMission(taskId, new FNResponseHandler() {
			@Override
			public void onResponse(boolean responseResult, String response) throws JSONException {
				Log.d(Tag, response);
				JSONObject obj = new JSONObject(response);
				int ret = obj.getInt("ret");
				if (responseResult && ret == 0) {
					JSONObject dataObj = obj.getJSONObject("data");
					JSONObject userinfo = dataObj.getJSONObject("info");
					RedPacketManager.userInfo.redPacket = userinfo.getLong("total_amount");
					RedPacketManager.updateTaskDetails(taskId);
					handler.onResponse(true, response);
				} else {
					handler.onResponse(false, response);
				}
			}
		});
	}

	/**
	 * 领取任务成功过后更新taskDetailList
	 * @param taskId
	 */
	public static void updateTaskDetails(String taskId) {
		// Sets status to "2" on the first entry whose task_id matches (TextUtils.equals also
		// accepts nulls) and then stops. An unknown taskId leaves the list unchanged.
		for (int i = 0; i < taskDetailList.toArray().length; i++) {
			try {
				HashMap<String, String> map = taskDetailList.get(i);
				String task_id = map.get("task_id");
				if (TextUtils.equals(task_id, taskId)) {
					map.put("status", "2");
					break;
				}
			} catch (Exception e) {
				Log.d(Tag, e.getMessage());
			}
		}
	}

	/**
	 * 初始化广播信息列表
	 * @param jsonArray
	 */
	public static void initBroadCastsInfo(JSONArray jsonArray) {
		// The server's "id" is stored under the key "uid". Entries missing id or amount are logged
		// and skipped.
		broadCastList = new ArrayList<HashMap<String, String>>();
		for (int i = 0; i < jsonArray.length(); i++) {
			try {
				JSONObject obj = jsonArray.getJSONObject(i);
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("uid", obj.getString("id"));
				map.put("amount", Integer.toString(obj.getInt("amount")));
				broadCastList.add(map);
			} catch (Exception e) {
				Log.d(Tag, e.getMessage());
			}
		}
	}

	/**
	 * 初始化提现档次列表
	 * @param jsonArray
	 */
	public static void initCashOutLimit(JSONArray jsonArray) {
		cashOutLimit = new ArrayList<Integer>();
		for (int i = 0; i < jsonArray.length(); i++) {
			try {
				// The cast accepts only values that org.json gives as Integer. A tier such as 1.5
				// (Double), or one beyond int range (Long), fails the cast and is logged and
				// skipped.
				cashOutLimit.add((Integer) jsonArray.get(i));
			} catch (Exception e) {
				Log.d(Tag, e.getMessage());
			}
		}
	}

	/**
	 * 调用微信平台登录拿到auth_code
	 */
	public static void bindWX(final FNResponseHandler handler) {
		// Works in two steps: the platform login yields auth_code, which is sent with the role's
		// Uid to the bind mission, and only that mission's result reaches handler. A login failure
		// shows a toast, and a missing auth_code is logged; in neither case is handler called.
		FNLogin.onBindWx(new IFNHandler() {
			@Override
			public void onSuccess(JSONObject response) {
				try {
					String code = response.getString("auth_code");
					String roleID = FNUserinfo.getRoleinfo().Uid;
					FNMissions.addBindWXMission(code, roleID, new FNResponseHandler() {
						@Override
						public void onResponse(boolean responseResult, String response) throws JSONException {
							handler.onResponse(responseResult, response);
						}
					});
				} catch (Exception e) {
					Log.d(Tag, e.getMessage());
				}
			}
			@Override
			public void onFail(int ret, String msg, JSONObject response) {
				ToastUtil.toast("微信绑定失败 " + ret + "," + msg);
			}
		});
	}

	/**
	 * On success it refreshes the totals, the user amounts, and the cash-out and broadcast lists;
	 * remainNum, remainTime and the task list stay as they were. On failure handler gets false
	 * with an empty string, and the server's msg is shown as a toast.
	 */
	public static void cashOut(String amount, String roleId, final FNResponseHandler handler) {
		FNMissions.addRedPackCashOutMission(amount, roleId, new FNResponseHandler() {
			@Override
			public void onResponse(boolean responseResult, String response) throws JSONException {
				JSONObject obj = new JSONObject(response);
				int ret = obj.getInt("ret");
				if (responseResult && ret == 0) {
					// 更新用户信息、参与人数、累计红包
					JSONObject dataObj = obj.getJSONObject("data");
					JSONObject stats = dataObj.getJSONObject("stats");
					JSONObject userinfo = dataObj.getJSONObject("info");
					RedPacketManager.giveOutNum = stats.getInt("total_withdraw_amount");
					RedPacketManager.joinNum = stats.getInt("participants");
					RedPacketManager.userInfo.redPacket = userinfo.getLong("total_amount");
					RedPacketManager.userInfo.cashOut = userinfo.getLong("withdraw_amount");
					// 更新领取列表
					RedPacketManager.initCashOutDetails(dataObj.getJSONArray("withdraw_details"));
					// 更新广播列表
					RedPacketManager.initBroadCastsInfo(dataObj.getJSONArray("broadcasts"));

					handler.onResponse(true, response);
				} else {
					handler.onResponse(false, "");
					ToastUtil.toast(obj.getString("msg"));
					Log.d(Tag, String.valueOf(ret));
				}
			}
		});
	}


	/**
	 * Opens the reward confirmation screen with no top-activity check.
	 */
	public static void showGetRewardConfirm() {
		Intent intent = new Intent(FNContext.getInstance().getGameActivity(), RedPacketGetRewardConfirm.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
		FNContext.getInstance().getGameActivity().startActivity(intent);
	}

}
