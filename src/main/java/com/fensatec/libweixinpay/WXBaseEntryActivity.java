/*
 * Receives responses from the opensdk. onCreate and onNewIntent hand each intent to
 * IWXAPI.handleIntent, which calls back onResp. Auth responses become {isSuccess, auth_code} JSON
 * for WeiXinPlugin.authResult. Pay responses report failures or close FNPayActivity, then pass the
 * result to FNOrderMgr. The activity finishes after each response.
 */
package com.fensatec.libweixinpay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.fensatec.missions.FNMissions;
import com.fensatec.pay.FNOrderMgr;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import org.json.JSONException;
import org.json.JSONObject;

public class WXBaseEntryActivity extends Activity implements IWXAPIEventHandler {
	
	public static final String TAG = "WXEntryActivity";
    private IWXAPI api;
    
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
	    // The API object comes from the WeiXinPlugin singleton.
	    api = WeiXinPlugin.getInstance().getIWXAPI();
	    api.handleIntent(getIntent(), this);
	} 
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent keeps getIntent in step with the newest delivery.
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	/**
	 * Incoming requests are ignored.
	 */
	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
	
		Log.d(TAG, "log result: " + resp.errCode + "  type: " + resp.getType());
		
		if (resp.getType() == ConstantsAPI.COMMAND_SENDAUTH) {
			Log.d(TAG, " type == COMMAND_SENDAUTH");
			// The cast relies on the type check above.
			SendAuth.Resp authResp = (SendAuth.Resp) resp;
			String authCode = authResp.code;
			JSONObject objResult = new JSONObject();
			try {
				if (resp.errCode == 0 ){
					objResult.put("isSuccess",true);
				} else{
					objResult.put("isSuccess",false);
				}
				// auth_code is added even on failure; only errCode 0 sets isSuccess true.
				objResult.put("auth_code",authCode);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			try {
				WeiXinPlugin.getInstance().authResult(objResult);
			} catch (JSONException e) {
			
				e.printStackTrace();
			}
		} else if(resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX){
			Log.d(TAG, " type == COMMAND_PAY_BY_WX");
			// A failed payment is also reported to the server and leaves the pay screen open; on
			// success it closes. The order manager gets the result either way.
			if (resp.errCode != 0) {
				FNMissions.addPayFailReportMission(resp.errCode, resp.getType());
			}else{
				FNPayActivity.close();
			}
			// The message joins errStr and errCode with a colon; a null errStr with code -2 gives
			// "null:-2".
			FNOrderMgr.PayResult(resp.errCode == 0 ? true : false , resp.errStr+":"+resp.errCode);
		}
		// Every response closes the activity, including types not handled above.
		finish();
	}

}
