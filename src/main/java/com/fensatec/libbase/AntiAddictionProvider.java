/*
 * Routes SDK anti-addiction hooks to AntiAddiction. A ban shows the ban dialog, an anti-addiction
 * notice shows the tips screen, and a countdown starts the timer on the UI thread. The other
 * overridden hooks only log.
 */
package com.fensatec.libbase;

import android.util.Log;

import com.fensatec.BaseAnalysisProvider;
import com.fensatec.FNContext;

public class AntiAddictionProvider extends BaseAnalysisProvider {

    static final String TAG = AntiAddictionProvider.class.getSimpleName();

    public AntiAddictionProvider(FNContext fnCtx) {
        super(fnCtx);
    }

    @Override
    public void onLifecycleApplicationCreate() {
        Log.d(TAG, "onLifecycleApplicationCreate");
    }

    /**
     * 玩家初次登录
     *
     * @param loginType 登录方式
     * @param playerID  玩家渠道ID（GS后台）
     */
    @Override
    public void onPlayerRegister(String loginType, String playerID) {
        Log.d(TAG, "onPlayerRegister");
    }

    /**
     * 玩家升级
     *
     * @param level 等级
     */
    @Override
    public void onPlayerLevelUp(int level) {
        Log.d(TAG, "onPlayerLevelUp");
    }

    /**
     * 防沉迷禁止游戏
     */
    @Override
    public void onAntiAddictBan() {
        AntiAddiction.showFcmBanDialog();
    }

    /**
     * 防沉迷
     */
    @Override
    public void onAntiAddict() {
        Log.d("AntiAddictionProvider", "onAntiAddict");
        AntiAddiction.showFcmTipsDailog();
    }

    /**
     * 开始防沉迷倒计时，结束后弹出禁止游戏界面
     */
    @Override
    public void onAntiAddictCountDown() {
        // CountDownTimer delivers its ticks through a Handler on the thread that creates it.
        // Posting to the UI thread handler gives it a looper, whichever thread invokes this hook.
        FNContext.getInstance().getUiThreadHandler().post(new Runnable() {
            @Override
            public void run() {
                AntiAddiction.startCountTimer();
            }
        });

    }

}
