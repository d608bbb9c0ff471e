/*
 * Connects the forum to the analysis callbacks, using type 2 for the forum throughout. On player
 * login it asks the broadcast hub to fetch insertion info for type 2. When the floating round view
 * item of type 2 is clicked, it starts FNForumWebActivity from the game activity, unless one is
 * already showing.
 */
package com.fensatec.libForum;

import android.content.Intent;
import android.util.Log;

import com.fensatec.BaseAnalysisProvider;
import com.fensatec.FNContext;
import com.fensatec.FNLifecycleBroadcast;
import com.fensatec.conf.GameConf;
import com.fensatec.missions.FNMissions;

public class ForumProvider extends BaseAnalysisProvider {
    private static final String TAG = ForumProvider.class.getSimpleName();

    public ForumProvider(FNContext fnCtx) {
        super(fnCtx);
    }

    @Override
    public void onPlayerLogin(
            String loginType,
            String openid,
            int level,
            int zoneId,
            int roleId,
            boolean isGs
    ) {
        Log.d(TAG, "onPlayerLogin");
        // Login triggers the fetch only when the account request has finished and GameConf enables
        // the forum; otherwise it does nothing here.
        if (FNMissions.isAccountRequestFinished) {
            if (GameConf.openForum) {
                FNLifecycleBroadcast.getInstance().onFetchInsertionGameInfo(2);
            }
        }
    }

    @Override
    public void onFloatsRoundViewItemClick(int gameType) {
        Log.d(TAG, "onFloatsRoundViewItemClick:"+gameType);
        // Only type 2 is handled; any other value is just logged.
        switch(gameType) {
            case 2 : {
                //判断是否已经打开，如果已经打开，则不重复打开
                if (FNForumWebActivity.instance != null)
                    return;
                //新建论坛界面
                Intent intent = new Intent(FNContext.getInstance().getGameActivity(), FNForumWebActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                //页面跳转
                FNContext.getInstance().getGameActivity().startActivity(intent);
                break;
            }
        }
    }

}
