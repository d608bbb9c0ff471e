/*
 * Connects the H5 game to the analysis provider callbacks. A login refreshes the game config and
 * signals type 5 without opening the game. Choosing a server opens the game, but only for new
 * users. Level-ups are reported with the type "game". A click on the floating menu entry for type
 * 5 hides its red point and calls Init, unless the game is already open.
 */
package com.fensatec.libFrontGame;

import android.util.Log;
import android.view.View;

import com.fensatec.BaseAnalysisProvider;
import com.fensatec.FNContext;
import com.fensatec.FNLifecycleBroadcast;
import com.fensatec.missions.FNResponseHandler;
import com.fensatec.user.FNRoleinfo;
import com.fensatec.user.FNUserinfo;

import org.json.JSONException;
import org.json.JSONObject;

public class FrontGameProvider extends BaseAnalysisProvider {

    private static final String TAG = FrontGameProvider.class.getSimpleName();

    public FrontGameProvider(FNContext fnCtx) {
        super(fnCtx);
    }

    @Override
    public void onPlayerLogin(String loginType, String openid, int level, int zoneId,
            int roleId, boolean isGs) {
        Log.d(TAG, "onPlayerLogin");
        FrontGameManager.getMiniGameConfig(new FNResponseHandler() {
            @Override
            public void onResponse(boolean isSuccess, String responseText) throws JSONException {
                JSONObject json = new JSONObject(responseText);
                int ret = json.getInt("ret");
                if (isSuccess && ret == 0) {
                    FNLifecycleBroadcast.getInstance().onFetchInsertionGameInfo(5);
                }
            }
        });
    }

    @Override
    public void onSelServer(FNRoleinfo roleInfo) {
        Log.d(TAG, "onSelServer IsNewUser:" + FNUserinfo.getInstance().IsNewUser);
        // Only new users are sent straight into the game after choosing a server; everyone else
        // reaches it from the floating menu.
        if (!FNUserinfo.getInstance().IsNewUser) {
            return;
        }

        FrontGameManager.Init();
    }

    @Override
    public void onPlayerLevelUp(int level) {
        Log.d(TAG, "onPlayerLevelUp");
        FrontGameManager.ReportLevelUp("game", level, new FNResponseHandler() {
            @Override
            public void onResponse(boolean isSuccess, String responseText) throws JSONException {
                Log.d(TAG, "onPlayerLevelUp:" + responseText);
            }
        });
    }

    @Override
    public void onFloatsRoundViewItemClick(int gameType) {
        Log.d(TAG, "onFloatsRoundViewItemClick:" + gameType);
        if (gameType != 5) {
            return;
        }

        // Skips when the game is already open, so repeated clicks do not queue more config
        // requests.
        if (FrontGameActivity.instance != null) {
            return;
        }

        FNLifecycleBroadcast.getInstance().setFloatsRoundViewRedPoint(5, View.GONE);
        FrontGameManager.Init();
    }
}
