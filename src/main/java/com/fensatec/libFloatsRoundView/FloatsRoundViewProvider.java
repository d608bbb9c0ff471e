/*
 * Receives framework callbacks keyed by a numeric game type (0 to 5) and turns them into static
 * visibility flags on RoundView, then refreshes the floating ball. The two flag-setting callbacks
 * change RoundView fields on the calling thread and post the actual view work to the UI thread
 * handler. onFoldFloatsRoundView instead calls RoundView directly, collapsing the expanded panel
 * back to the small ball.
 */
package com.fensatec.libFloatsRoundView;

import android.content.Context;
import android.util.Log;
import android.view.View;

import com.fensatec.BaseAnalysisProvider;
import com.fensatec.FNContext;
import com.fensatec.libFloatsRoundView.ui.RoundView;

public class FloatsRoundViewProvider extends BaseAnalysisProvider {
    private static final String TAG = FloatsRoundViewProvider.class.getSimpleName();

    public FloatsRoundViewProvider(FNContext fnCtx) {
        super(fnCtx);
    }

    @Override
    public void onFetchInsertionGameInfo(int gameType) {
        super.onFetchInsertionGameInfo(gameType);
        Log.d(TAG, "onFetchInsertionGameInfo:" + gameType);
        // Maps 0 to miniGame, 1 to redPacket, 2 to forum, 4 to video and 5 to frontGame; 3 and
        // unknown values set nothing. Flags are only ever set to VISIBLE here, so an item once
        // shown stays shown.
        switch (gameType) {
            case 0:
                RoundView.status_miniGame = View.VISIBLE;
                break;
            case 1:
                RoundView.status_redPacket = View.VISIBLE;
                break;
            case 2:
                RoundView.status_forum = View.VISIBLE;
                break;
            case 3:
                break;
            case 4:
                RoundView.status_video = View.VISIBLE;
                break;
            case 5:
                RoundView.status_frontGame = View.VISIBLE;
                break;
        }
        // View work must run on the UI thread, and showRoundView reads the flags just written
        // above, so the write happens first and the redraw is queued after it.
        FNContext.getInstance().getUiThreadHandler().post(new Runnable() {

            @Override
            public void run() {
                RoundView.getInstance().showRoundView(FNContext.getInstance().getGameActivity());
            }
        });


    }

    @Override
    public void setFloatsRoundViewRedPoint(int gameType, int visible) {
        super.setFloatsRoundViewRedPoint(gameType, visible);
        Log.d(TAG, "setFloatsRoundViewRedPoint:" + gameType);

        // The value is stored unchanged and later passed to View.setVisibility for the item's
        // badge, so callers should pass View.VISIBLE, INVISIBLE or GONE.
        switch (gameType) {
            case 0:
                RoundView.status_redPoint_miniGame = visible;
                break;
            case 1:
                RoundView.status_redPoint_redPacket = visible;
                break;
            case 2:
                RoundView.status_redPoint_forum = visible;
                break;
            case 3:
                break;
            case 4:
                RoundView.status_redPoint_video = visible;
                break;
            case 5:
                RoundView.status_redPoint_frontGame = visible;
                break;
        }

        FNContext.getInstance().getUiThreadHandler().post(new Runnable() {

            @Override
            public void run() {
                RoundView.getInstance().showRoundMsg();
            }
        });
    }

    @Override
    public void onFoldFloatsRoundView(int gameType) {
        super.onFoldFloatsRoundView(gameType);
        Log.d(TAG, "onFoldFloatsRoundView:" + gameType);
        // Both the mask and the hidden window are removed, and the small window is created before
        // the big one is removed.
        Context cx = FNContext.getInstance().getGameActivity();
        RoundView.getInstance().removeViewMask(cx);
        RoundView.getInstance().removeHideWindow(cx);
        RoundView.getInstance().createSmallWindow(cx);
        RoundView.getInstance().removeBigWindow(cx);
    }
}
