/*
 * Connects player and floating menu events to the video mini game. Login loads the data for the
 * player's zone, and a click on floating menu item 4 opens the mini game screen.
 */
package com.fensatec.libVideoMiniGame;

import android.util.Log;

import com.fensatec.BaseAnalysisProvider;
import com.fensatec.FNContext;

public class VideoMiniGameProvider extends BaseAnalysisProvider {
    private static final String TAG = VideoMiniGameProvider.class.getSimpleName();

    public VideoMiniGameProvider(FNContext fnCtx) {
        super(fnCtx);
    }

    @Override
    public void onPlayerLogin(String loginType, String openid, int level, int zoneId, int roleId, boolean isGs) {
        Log.d(TAG, "onPlayerLogin:" + zoneId);
        VideoMiniGameManager.init(zoneId);
    }

    @Override
    public void onFloatsRoundViewItemClick(int id) {
        Log.d(TAG, "onFloatsRoundViewItemClick:" + id);
        // Every other id is ignored here.
        if (id == 4) {
            VideoMiniGameManager.show();
        }
    }
}
