package com.fensatec.libFloatsRoundView.ui;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;

import com.fensatec.libFloatsRoundView.FileUtil;

/**
 * The floating ball over the game activity and its menu panel, each a window of that activity's
 * WindowManager. Tapping the ball opens the panel (RoundWindowBigView) over its mask
 * (RoundViewMask), on the side the ball is nearer to; a dragged ball docks at the nearer edge.
 */
public class RoundView {
    private static RoundView instance;

    /** Read by RoundWindowBigView when it is built: the left panel if true, else the right one. */
    public static boolean isNearLeft = true;

    // Menu items, as View visibilities. FloatsRoundViewProvider makes an item VISIBLE once its
    // feature is available; a GONE item takes no place in the grid.
    public static int status_miniGame = View.GONE;
    public static int status_redPacket = View.GONE;
    public static int status_forum = View.GONE;
    public static int status_video = View.GONE;
    public static int status_frontGame = View.GONE;
    // Code 3 (account settings) sets no flag in the provider, so the item is always offered.
    public static int status_accountSetting = View.VISIBLE;

    // Red dots on the items. The front game's dot marks it new until it is first opened.
    public static int status_redPoint_miniGame = View.GONE;
    public static int status_redPoint_redPacket = View.GONE;
    public static int status_redPoint_forum = View.GONE;
    public static int status_redPoint_video = View.GONE;
    public static int status_redPoint_frontGame = View.VISIBLE;
    public static int status_redPoint_accountSetting = View.GONE;

    private View smallWindow;
    private WindowManager.LayoutParams smallParams;
    private RoundWindowBigView bigWindow;
    private RoundViewMask viewMask;

    public static RoundView getInstance() {
        if (instance == null) {
            instance = new RoundView();
        }
        return instance;
    }

    /**
     * Shows the ball, unless the panel is open.
     */
    public void showRoundView(Context context) {
        if (bigWindow == null) {
            createSmallWindow(context);
        }
    }

    public void showRoundMsg() {
        if (bigWindow != null) {
            bigWindow.showRoundMsg();
        }
    }

    /**
     * Adds the ball if it is not shown. It keeps its place between showings.
     */
    public void createSmallWindow(Context context) {
        if (smallWindow != null) {
            return;
        }
        if (smallParams == null) {
            smallParams = params(WindowManager.LayoutParams.WRAP_CONTENT, Gravity.LEFT | Gravity.TOP);
            smallParams.y = context.getResources().getDisplayMetrics().heightPixels / 3;
        }
        smallWindow = LayoutInflater.from(context).inflate(FileUtil.getResIdFromFileName(context, "layout", "floats_round_view_small"), null);
        smallWindow.setOnClickListener(v -> openBigWindow(context));
        smallWindow.setOnTouchListener(new View.OnTouchListener() {
            private float downX, downY;
            private int startX, startY;
            private boolean moved;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                float dx = event.getRawX() - downX, dy = event.getRawY() - downY;
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        downX = event.getRawX();
                        downY = event.getRawY();
                        startX = smallParams.x;
                        startY = smallParams.y;
                        moved = false;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        moved |= Math.hypot(dx, dy) > ViewConfiguration.get(context).getScaledTouchSlop();
                        if (moved) {
                            smallParams.x = Math.max(0, startX + (int) dx);
                            smallParams.y = Math.max(0, startY + (int) dy);
                            windowManager(context).updateViewLayout(v, smallParams);
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        if (!moved) {
                            v.performClick();
                        } else {
                            int width = context.getResources().getDisplayMetrics().widthPixels;
                            smallParams.x = smallParams.x + v.getWidth() / 2 < width / 2 ? 0 : width - v.getWidth();
                            windowManager(context).updateViewLayout(v, smallParams);
                        }
                        break;
                }
                return true;
            }
        });
        windowManager(context).addView(smallWindow, smallParams);
    }

    /**
     * Removes the panel and its mask, if shown.
     */
    public void removeBigWindow(Context context) {
        if (bigWindow != null) {
            windowManager(context).removeView(bigWindow);
            bigWindow = null;
        }
        removeViewMask(context);
    }

    public void removeViewMask(Context context) {
        if (viewMask != null) {
            windowManager(context).removeView(viewMask);
            viewMask = null;
        }
    }

    /**
     * The ball is never hidden at an edge in this build, so there is no hidden ball to remove.
     */
    public void removeHideWindow(Context context) {
    }

    private void removeSmallWindow(Context context) {
        if (smallWindow != null) {
            windowManager(context).removeView(smallWindow);
            smallWindow = null;
        }
    }

    /**
     * The ball gives way to the mask and the panel, which opens at the ball's height, on its side.
     */
    private void openBigWindow(Context context) {
        isNearLeft = smallParams.x + smallWindow.getWidth() / 2 < context.getResources().getDisplayMetrics().widthPixels / 2;
        removeSmallWindow(context);
        viewMask = new RoundViewMask(context);
        windowManager(context).addView(viewMask, params(WindowManager.LayoutParams.MATCH_PARENT, Gravity.LEFT | Gravity.TOP));
        bigWindow = new RoundWindowBigView(context);
        WindowManager.LayoutParams params = params(WindowManager.LayoutParams.WRAP_CONTENT, (isNearLeft ? Gravity.LEFT : Gravity.RIGHT) | Gravity.TOP);
        params.y = smallParams.y;
        windowManager(context).addView(bigWindow, params);
        bigWindow.showRoundMsg();
    }

    private static WindowManager.LayoutParams params(int size, int gravity) {
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(size, size, WindowManager.LayoutParams.TYPE_APPLICATION,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, PixelFormat.TRANSLUCENT);
        params.gravity = gravity;
        return params;
    }

    private static WindowManager windowManager(Context context) {
        return (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    }
}
