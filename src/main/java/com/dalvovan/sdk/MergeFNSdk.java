/*
 * Static bridge methods that pass game-side requests, given mostly as JSON strings, to FNSdk and,
 * for login and payment, send the outcome back with JsbBridge.sendToScript. Login and Pay are
 * asynchronous: FNSdk later calls a notifier, which shows a toast, logs, and builds a JSON reply
 * with "result" 0 for success, -2 for cancel and -1 for failure. The reply goes to the script
 * event "onLoginCallback" or "onPayCallback". The report methods read fields with the opt getters,
 * so a missing key becomes "", 0 or false rather than an error. They build an FNSdk info object
 * and forward it without any reply to the script.
 */
package com.dalvovan.sdk;

import android.util.Log;

import com.cocos.lib.JsbBridge;
import com.fensatec.FNSdk;
import com.fensatec.IFNCallBackHandler;
import com.fensatec.analysis.FNActInfo;
import com.fensatec.analysis.FNResourceChange;
import com.fensatec.notifier.FNLoginNotifier;
import com.fensatec.notifier.FNLoginUserinfo;
import com.fensatec.notifier.FnPaymentNotifier;
import com.fensatec.pay.FNOrderInfo;
import com.fensatec.pay.FNOrderResult;
import com.fensatec.user.FNRoleinfo;
import com.fensatec.user.FNUserinfo;
import com.fensatec.util.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class MergeFNSdk {

    /**
     * Both handler bodies are empty, so the privacy result from FNSdk is received but not acted on
     * or passed to the script.
     */
    public static void initPrivacyCallback() {
        FNSdk.onPrivacyResult(new IFNCallBackHandler() {
			@Override
			public void onSuccess(String msg) {

			}

			@Override
			public void onFail(String msg) {

			}
		});
    }

    /**
     * JsonParams is not read. The outcome reaches the script only later, through the
     * "onLoginCallback" event.
     */
    public static void Login(String JsonParams) {
        FNSdk.Login(new FNLoginNotifier() {
			@Override
			public void onSuccess(FNLoginUserinfo userinfo) {
				ToastUtil.toast("登录成功");
				Log.d("MergeFNSdk", "onLogin FNLoginNotifier:" + userinfo.toString());

				// These ids and loginType come from the FNUserinfo singleton, not from the
				// notifier's userinfo. Only loginType is put into the reply; the three ids are
				// only logged.
				String openid = FNUserinfo.getInstance().Openid;
				String miniOpenid = FNUserinfo.getInstance().MiniOpenid;
				String unionId = FNUserinfo.getInstance().UnionId;
				int loginType = FNUserinfo.getInstance().LoginType;

				Log.d("MergeFNSdk", "openid:" + openid + ",miniOpenid:" + miniOpenid + ",unionId:" + unionId + ",loginType:" + loginType);
				JSONObject result = new JSONObject();
				// If a put throws, the exception is only printed and the script never gets
				// "onLoginCallback", though the success toast has already shown.
				try {
					result.put("result", 0);
					result.put("msg", "登录成功");
					result.put("uid", userinfo.Uid);
					result.put("nick", userinfo.Nick);
					result.put("avatar", userinfo.Avatar);
					result.put("token", userinfo.Token);
					result.put("deviceId", userinfo.DeviceId);
					result.put("loginType", loginType);
					JsbBridge.sendToScript("onLoginCallback", result.toString());
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onCancel() {
				ToastUtil.toast("取消登录");
				Log.d("MergeFNSdk", "onLogin FNLoginNotifier:onCancel");
				JSONObject result = new JSONObject();
				try {
					result.put("result", -2);
					result.put("msg", "取消登录");
					JsbBridge.sendToScript("onLoginCallback", result.toString());
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailed(String msg1, String msg2) {
				ToastUtil.toast("登录失败");
				Log.d("MergeFNSdk", "onLogin FNLoginNotifier:onFailed");
				JSONObject result = new JSONObject();
				try {
					result.put("result", -1);
					result.put("msg", "登录失败");
					result.put("msg1", msg1);
					result.put("msg2", msg2);
					JsbBridge.sendToScript("onLoginCallback", result.toString());
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
    }

    /**
     * Absent keys fall back to opt defaults. For example, {"pid":"p1","amount":600} yields pid
     * "p1", amount 600 and "" for title, desc, params, modelId and contentType.
     */
    public static void Pay(String JsonParams) {
		JSONObject params = null;
		try {
			params = new JSONObject(JsonParams);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		FNOrderInfo info;
		String pid      = params.optString("pid");
		String title    = params.optString("title");
		String storePid = params.optString("storePid");
		int amount      = params.optInt("amount");
		String desc     = params.optString("desc");
		String orderParams = params.optString("params");
		String modelId   = params.optString("modelId");
		String contentType = params.optString("contentType");

		// The argument order differs from the read order: amount comes second and the "params"
		// string third, ahead of title.
		info = new FNOrderInfo(pid,amount,orderParams,title,desc,modelId,contentType);

        FNSdk.Pay(info, new FnPaymentNotifier() {
			@Override
			public void onSuccess(FNOrderResult result) {
				ToastUtil.toast("支付成功");
				Log.d("MergeFNSdk", "FnPaymentNotifier:" + result.toString());
				JSONObject json = new JSONObject();
				try {
					// Only success copies the order result (status, payMethod, orderid, payId)
					// into the reply. The failure branch logs the result but sends only msg.
					json.put("result", 0);
					json.put("msg", "支付成功");
					json.put("status", result.status);
					json.put("payMethod", result.payMethod);
					json.put("orderid", result.orderid);
					json.put("payId", result.payId);
					JsbBridge.sendToScript("onPayCallback", json.toString());
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onCancel() {
				ToastUtil.toast("支付取消");
				Log.d("MergeFNSdk", "FnPaymentNotifier:");
				JSONObject result = new JSONObject();
				try {
					result.put("result", -2);
					result.put("msg", "支付取消");
					JsbBridge.sendToScript("onPayCallback", result.toString());
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailed(FNOrderResult result, String msg) {
				ToastUtil.toast("支付失败");
				Log.d("MergeFNSdk", "FnPaymentNotifier:" + result.toString() + ",msg:" + msg);
				JSONObject json = new JSONObject();
				try {
					json.put("result", -1);
					json.put("msg", "支付失败");
					// The FNSdk failure message goes out as "msg1", matching the key used by the
					// login failure reply.
					json.put("msg1", msg);
					JsbBridge.sendToScript("onPayCallback", json.toString());
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
    }

    /**
     * reportMethod picks the FNSdk hook: "Login", "CreateRole" or "SelectServer", matched
     * case-sensitively. Any other value builds roleInfo and then does nothing.
     */
    public static void RoleInfoReport(String reportMethod, String JsonParams) {
        JSONObject params = null;
		try {
			params = new JSONObject(JsonParams);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		int zoneId     = params.optInt("zoneId");
		String roleId  = params.optString("roleId");
		int level      = params.optInt("level");
		// optBoolean gives false and optLong gives 0 when the key is missing. A script that omits
		// "openZoneTime" therefore reports 0.
		boolean isGs   = params.optBoolean("isGs");
		String name    = params.optString("name");
		String uid     = params.optString("uid");
		String avatar  = params.optString("avatar");
		long openZoneTime  = params.optLong("openZoneTime");
		
		// name comes before isGs in the constructor, the reverse of the order in which they are
		// read above.
		FNRoleinfo roleInfo = new FNRoleinfo(zoneId,roleId,level,name,isGs,uid,avatar,openZoneTime);
		switch (reportMethod) {
			case "Login":
                FNSdk.onLogin(roleInfo);
				break;
			case "CreateRole":
                FNSdk.onCreateRole(roleInfo);
				break;
			case "SelectServer":
                FNSdk.onSelectServer(roleInfo);	
				break;
			default:
				break;
		}
    }

    /**
     * A missing "step" reports step 0.
     */
    public static void EventReport(String JsonParams) {
        JSONObject params = null;
		try {
			params = new JSONObject(JsonParams);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		int step = params.optInt("step");
		FNSdk.onLogEvent(step);
    }

    /**
     * JsonParams is ignored; the report carries no data from the caller.
     */
    public static void FinishGuideReport(String JsonParams) {
		FNSdk.onFinishGuide();
    }

    public static void LevelUpReport(String JsonParams) {
        JSONObject params = null;
		try {
			params = new JSONObject(JsonParams);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// A missing "level" reports level 0.
		int level = params.optInt("level");
		FNSdk.onLevelUp(level);
    }

    /**
     * The JSON keys are capitalized and matched exactly, so "scene" would not fill Scene.
     */
    public static void ResourceChangeReport(String JsonParams) {
        JSONObject params = null;
        try {
            params = new JSONObject(JsonParams);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String Scene          = params.optString("Scene");
        String ProductType    = params.optString("ProductType");
        String ProductId      = params.optString("ProductId");
        String ChangeType     = params.optString("ChangeType");
        long BeforeNum      = params.optLong("BeforeNum");
        long ChangeNum      = params.optLong("ChangeNum");
        long AfterNum       = params.optLong("AfterNum");
        String Reason         = params.optString("Reason");
        String ProductFeature = params.optString("ProductFeature");
        String EventType      = params.optString("EventType");

        // EventType is passed before ProductFeature, the reverse of the order in which they are
        // read.
        FNResourceChange fnResourceChange = new FNResourceChange(Scene,ProductType,ProductId,ChangeType,BeforeNum,ChangeNum,AfterNum,Reason,EventType,ProductFeature);
        FNSdk.reportGoodsFlow(fnResourceChange);
    }

    public static void ActivityReport(String JsonParams) {
        JSONObject params = null;
		try {
			params = new JSONObject(JsonParams);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String Scene      = params.optString("Scene");
		String ActivityId = params.optString("ActivityId");
		String Action     = params.optString("Action");
		String Progress   = params.optString("Progress");
		// Progress is kept as a string and not parsed, so any text the script sends is forwarded
		// as is.
		FNActInfo fnActInfo = new FNActInfo(Scene,ActivityId,Action,Progress);
		FNSdk.reportActivityBehavior(fnActInfo);
    }
}
