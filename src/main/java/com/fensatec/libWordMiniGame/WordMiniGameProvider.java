/*
 * Connects the word mini-game to the SDK provider hooks. On player login it prefetches the quiz
 * data without opening the game, and it signals onFetchInsertionGameInfo(0) when that fetch
 * succeeds. A click on lobby entry 0 calls WordMiniGameManager.init, which fetches again and then
 * opens the game.
 */
package com.fensatec.libWordMiniGame;

import android.util.Log;

import com.fensatec.BaseAnalysisProvider;
import com.fensatec.FNContext;
import com.fensatec.FNLifecycleBroadcast;
import com.fensatec.IFNCallBackHandler;

public class WordMiniGameProvider extends BaseAnalysisProvider {
    private static final String TAG = WordMiniGameProvider.class.getSimpleName();

    public WordMiniGameProvider(FNContext fnCtx) {
        super(fnCtx);
    }

    /**
     * 玩家登录
     *
     * @param loginType 登录方式
     * @param openid    openid
     * @param level     等级
     * @param zoneId    当前所在的区
     * @param roleID    角色ID
     * @param isGs      是否为GS后台登录方式 若否则为SDK后台登录
     */
    @Override
    public void onPlayerLogin(String loginType, String openid, int level, int zoneId, int roleID, boolean isGs) {
        Log.d(TAG, "onPlayerLogin");
        //可以从服务器获取最新的插入游戏信息
        WordMiniGameManager.fetchActivityData(new IFNCallBackHandler() {
            @Override
            public void onSuccess(String result) {
                // Runs only on a successful fetch. A failed fetch sends no broadcast.
                FNLifecycleBroadcast.getInstance().onFetchInsertionGameInfo(0);
            }

            @Override
            public void onFail(String result) {

            }
        });
    }

    /**
     * 点击游戏大厅入口的条目
     */
    @Override
    public void onFloatsRoundViewItemClick(int index) {
        Log.d(TAG, "onFloatsRoundViewItemClick:" + index);
        // Only entry 0 launches the game. Clicks on other entries are just logged.
        if (0 == index) {
            //启动小游戏
            WordMiniGameManager.init();
        }
    }
}
