/*
 * Runs a countdown on a TextView that acts as a button. While the countdown runs, the view can't
 * be clicked and shows the whole seconds left. When time runs out, the view gets the finish text,
 * a smaller text size and its clickability back.
 */
package com.fensatec.libweixinpay;

import android.os.CountDownTimer;
import android.util.Log;
import android.util.TypedValue;
import android.widget.TextView;

public class CountDownTimerUtil extends CountDownTimer {

    private static String Tag = CountDownTimerUtil.class.getSimpleName();

    private TextView mTextView;
    private String mFinishTips;

    /**
     *
     * @param textView 按钮
     * @param millisInFuture 时间
     * @param countDownInterval 间隔
     * @param finishTips 结果文字
     */
    public CountDownTimerUtil(TextView textView, long millisInFuture, long countDownInterval, String finishTips) {
        super(millisInFuture, countDownInterval);//参数依次为总时长,和计时的时间间隔
        Log.d(Tag, "new :" + millisInFuture +"," + countDownInterval);
        this.mTextView = textView;
        this.mFinishTips = finishTips;
        // The size drops back to 13sp in onFinish.
        mTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        mTextView.setClickable(false);//设置不可点击
        mTextView.setText(60 + "s");//设置倒计时时间

    }

    @Override
    public void onTick(long millisUntilFinished) {//用于显示时间
        Log.d(Tag, "onTick :" + millisUntilFinished +"," + millisUntilFinished / 1000 + "s");
        // Integer division truncates, so 59,400 ms left shows "59s".
        mTextView.setText(millisUntilFinished / 1000 + "s");//设置倒计时时间
    }

    @Override
    public void onFinish() {//计时完成时触发
        Log.d(Tag, "onFinish ");

        // Restores the finish text, the smaller size and clickability, so the button can be used
        // again.
        if(null != mTextView) {
            mTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            mTextView.setText(mFinishTips);
            mTextView.setClickable(true);//重新获得点击
        }
    }
}
