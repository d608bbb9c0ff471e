/*
 * Routes the base provider's login, pay, account and lifecycle callbacks to this module's classes.
 * Login goes to FNLogin and payment to FNPay. Customer-service and forum requests are packed into
 * query strings for WeiXinPlugin.LaunchMiniProgram. FNTelLoginActivity sets
 * FNContext.isLoginCbHolded when real-name verification is needed, and onFcmFinished clears it and
 * delivers that withheld login result. onPlayerLogin forwards game info only after FNMissions
 * reports the account request finished.
 */
package com.fensatec.libweixinpay;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.fensatec.BaseAnalysisProvider;
import com.fensatec.FNContext;
import com.fensatec.FNLifecycleBroadcast;
import com.fensatec.conf.GameConf;
import com.fensatec.missions.FNLoginHandlerImpl;
import com.fensatec.missions.FNMissions;
import com.fensatec.user.FNUserinfo;
import com.fensatec.util.FNUtils;

public class FNPayProvider extends BaseAnalysisProvider{
	static final String Tag = FNPayProvider.class.getSimpleName();
	public FNPayProvider(FNContext fnCtx) {
		super(fnCtx);
	}

	@Override
	public void onLifecycleApplicationCreate() {
		Log.d(Tag, "onLifecycleApplicationCreate");	
	}

	@Override
	public void doLogin(int loginMethod){
		Log.d(Tag , "doLogin:"+loginMethod);
		// Method 0 opens the login chooser dialog; any other value logs in directly with that
		// method and a null second argument.
		if (loginMethod == 0){
			FNLogin.showLoginDailog();
		}else {
			FNLogin.Login(loginMethod,null);
		}
	}
	
	@Override
	public void doPay(int payMethod) {
		// Pay method 5 is ignored; every other value starts FNPay.pay, which is not given the
		// method.
		if (payMethod == 5) {
			return;
		}
		FNPay.pay();
	}
	
	@Override
	public void onAccountRequestFinished() {
		FNLoginActivity.checkPrivacy();
	}
	
	@Override
	public void onFcmFinished() {
		Log.d(Tag, "onFcmFinished");
		// Clearing the flag before delivering means a withheld login result is released at most
		// once per hold, always as success (0, empty message).
		if (FNContext.isLoginCbHolded) {		
			FNContext.isLoginCbHolded = false;		
			new FNLoginHandlerImpl().onLoginResult(0, "");	
		}	
	}	


	@Override
	public void onLifecycleActivityResult(int requestCode, int resultCode, Intent data) {
		// Activity results reach FNLogin only while QQ login is enabled.
		if (FNLogin.isQQLoginEnabled()){
			FNLogin.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void toCs(int type) {
		Log.d(Tag, "toCs()");
		// Both the mini program id and the user id must be non-empty, otherwise nothing is
		// launched and nothing is reported.
		if(TextUtils.isEmpty(GameConf.CsGhId)){
			return;
		}
		if(TextUtils.isEmpty(FNUserinfo.getInstance().FnUid)){
			return;
		}

		Uri.Builder builder = new Uri.Builder();
		// The builder sets no scheme, authority or path, so its string carries only the encoded
		// query parameters; for example, ZoneId 7 and type 2 give zone_id=7 and check_point=2.
		builder.appendQueryParameter("game_appid", FNUtils.getApplicationMetaData("FN_APP_ID"))
				.appendQueryParameter("game_openid",FNUserinfo.getInstance().FnUid)
				.appendQueryParameter("zone_id",""+FNUserinfo.getRoleinfo().ZoneId)
				.appendQueryParameter("role_id",FNUserinfo.getRoleinfo().getRoleId())
				.appendQueryParameter("level",""+FNUserinfo.getRoleinfo().Level)
				.appendQueryParameter("check_point",""+type)
				.appendQueryParameter("name", FNUserinfo.getRoleinfo().Name)
				.build();
		Log.d(Tag,builder.toString());
		WeiXinPlugin.LaunchMiniProgram(GameConf.CsGhId,builder.toString());
	}

	@Override
	public void toForum() {
		Log.d(Tag, "toForum()");
		if(TextUtils.isEmpty(GameConf.ForumGhId)){
			return;
		}
		// The forum app id falls back to FN_APP_ID when its own meta-data entry is empty.
		String ForumAppid = FNUtils.getApplicationMetaData("FN_FORUM_APP_ID");
		if(TextUtils.isEmpty(ForumAppid)) {
			ForumAppid = FNUtils.getApplicationMetaData("FN_APP_ID");
		}
		Uri.Builder builder = new Uri.Builder();
		// Unlike toCs there is no user id check here, so game_openid may be empty, and from=game
		// replaces check_point.
		builder.appendQueryParameter("game_appid",ForumAppid)
				.appendQueryParameter("game_openid",FNUserinfo.getInstance().FnUid)
				.appendQueryParameter("zone_id",""+FNUserinfo.getRoleinfo().ZoneId)
				.appendQueryParameter("role_id",FNUserinfo.getRoleinfo().getRoleId())
				.appendQueryParameter("level",""+FNUserinfo.getRoleinfo().Level)
				.appendQueryParameter("from","game")
				.appendQueryParameter("name", FNUserinfo.getRoleinfo().Name)
				.build();
		Log.d(Tag,builder.toString());
		WeiXinPlugin.LaunchMiniProgram(GameConf.ForumGhId,builder.toString());
	}
	@Override
	public void onFloatsRoundViewItemClick(int type) {
		Log.d(Tag , "onFloatsRoundViewItemClick:"+type);
		// only the settings item (3) is handled here
		if (type != 3) {
			return;
		}
		// An existing settings screen blocks a second one from being started.
		if (FNAccountSettingActivity.instance != null) {
			return;
		}
		Intent intent = new Intent(FNContext.getInstance().getGameActivity(), FNAccountSettingActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
		FNContext.getInstance().getGameActivity().startActivity(intent);	
	}
	
	@Override
	public void onPlayerLogin(String loginType,String openId, int level, int serverId, int vipLevel,
			boolean isGuest) {
		Log.d(Tag, "onPlayerLogin");
		// Until the account request has finished, player login is not forwarded; afterwards it
		// always passes 3.
		if (!FNMissions.isAccountRequestFinished) {
			return;
		}
		FNLifecycleBroadcast.getInstance().onFetchInsertionGameInfo(3);

	}
	
}
