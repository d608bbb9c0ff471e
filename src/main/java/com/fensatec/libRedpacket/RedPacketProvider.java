/*
 * Connects the red-packet feature to the analysis-provider callbacks. It loads activity info when
 * a player logs in, and opens the activity when the floating menu reports item type 1.
 */
package com.fensatec.libRedpacket;

import android.util.Log;

import com.fensatec.BaseAnalysisProvider;
import com.fensatec.FNContext;

public class RedPacketProvider extends BaseAnalysisProvider {
	
	public RedPacketProvider(FNContext fnCtx) {
		super(fnCtx);
	}

	private static final String TAG = RedPacketProvider.class.getSimpleName();
	
	@Override
	public void onPlayerLogin(String loginType, String openid, int level, int zoneId, int roleId, boolean isGs) {
		Log.d(TAG, "onPlayerLogin");
		RedPacketManager.init();
	}
	
	@Override
	public void onFloatsRoundViewItemClick(int gameType) {
		Log.d(TAG, "onFloatsRoundViewItemClick:" + gameType);
		if(gameType==1){
			RedPacketManager.show();
		}
	}
}
