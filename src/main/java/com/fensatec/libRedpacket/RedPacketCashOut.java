/*
 * Runs the cash-out screen. It shows whether WeChat is bound and lists the withdrawal amounts from
 * RedPacketManager.cashOutLimit, one per layout row. It tracks the chosen row and sends that
 * amount through RedPacketManager.cashOut. The static instance lets the bind callback refresh this
 * screen only while it is still open. The in-game screen's back button is hidden while this screen
 * shows and made visible again on back. A static flag blocks a second cash-out request until the
 * first one is answered.
 */
package com.fensatec.libRedpacket;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.fensatec.missions.FNResponseHandler;
import com.fensatec.user.FNUserinfo;
import com.fensatec.util.ResourceUtil;
import com.fensatec.util.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class RedPacketCashOut extends Activity {
    /**
     * Set in onCreate and cleared on back; the WeChat bind callback checks it so it only updates a
     * screen that has not been left.
     */
    public static RedPacketCashOut instance = null;
    private static String Tag = RedPacketCashOut.class.getSimpleName();

    private TextView goBind;
    private TextView bindStat;
    private LinearLayout limitParent;
    /**
     * Position of the selected amount row, also used as the index into
     * RedPacketManager.cashOutLimit by onCashOutBtnClick.
     */
    private int index;
    /**
     * Static, so it spans activity instances; set just before a cash-out request and cleared only
     * inside its response handler, making repeat taps no-ops meanwhile.
     */
    private static boolean isClickCashOut = false;

    protected void onCreate(Bundle savedInstanceState) {
        instance = RedPacketCashOut.this;
        super.onCreate(savedInstanceState);

        setContentView(ResourceUtil.getResourcesIdByName(this, "layout", "red_packet_cash_out"));
        goBind = findViewById(ResourceUtil.getResourcesIdByName(this, "id", "redPacketCashOutGoBind"));
        bindStat = findViewById(ResourceUtil.getResourcesIdByName(this, "id", "redPacketCashOutBindState"));
        limitParent = findViewById(ResourceUtil.getResourcesIdByName(this, "id", "redPacketCashOutLimitParent"));

        // Row 0 starts selected, so cashing out without tapping a row uses the first limit.
        setSelState(0);
        setWXBindStatus();
        // set text
        initCashOutLimitInfo();

        // Requires RedPacketInGameState to be open, since its static instance is used directly to
        // hide its back button while this screen shows.
        RedPacketInGameState.instance.setBackBtnVisible(false);
    }

    public void setWXBindStatus() {
        // INVISIBLE rather than GONE keeps the button's space in the layout once WeChat is bound.
        goBind.setVisibility(RedPacketManager.userInfo.isBindWx ? View.INVISIBLE : View.VISIBLE);
        bindStat.setText(RedPacketManager.userInfo.isBindWx ? "已绑定微信" : "未绑定微信");
    }

    public void onBackBtnClick(View view) {
        instance = null;
        RedPacketInGameState.instance.setBackBtnVisible(true);
        finish();
    }

    @Override
    public void onBackPressed() {
        onBackBtnClick(null);
    }

    /**
     * Maps the tapped row's resource id to its row index 0 to 3; any other id is only logged and
     * leaves the selection unchanged.
     */
    public void onCashOutLimitItemClick(View view) {
        int id = view.getId();
        if (id == ResourceUtil.getResourcesIdByName(this, "id", "redPacketCashOutItem0"))
            setSelState(0);
        else if (id == ResourceUtil.getResourcesIdByName(this, "id", "redPacketCashOutItem1"))
            setSelState(1);
        else if (id == ResourceUtil.getResourcesIdByName(this, "id", "redPacketCashOutItem2"))
            setSelState(2);
        else if (id == ResourceUtil.getResourcesIdByName(this, "id", "redPacketCashOutItem3"))
            setSelState(3);
        else
            Log.d(Tag, "exception id");
    }

    private void setSelState(int index) {
        this.index = index;
        // Each row is a ConstraintLayout whose child at position 1 is the selection mark, shown on
        // the row at index and hidden on every other row.
        for (int i = 0; i < limitParent.getChildCount(); i++) {
            ConstraintLayout cl = (ConstraintLayout) limitParent.getChildAt(i);
            ImageView sel = (ImageView) cl.getChildAt(1);
            sel.setVisibility((index == i) ? View.VISIBLE : View.INVISIBLE);
        }
    }

    private void initCashOutLimitInfo() {
        // child text
        long limitMax = RedPacketManager.cashOutLimit.toArray().length;
        // Rows beyond the number of configured limits are hidden, so a list of two limits shows
        // only rows 0 and 1.
        for (int i = 0; i < limitParent.getChildCount(); i++) {
            ConstraintLayout cl = (ConstraintLayout) limitParent.getChildAt(i);
            if (i < limitMax) {
                cl.setVisibility(View.VISIBLE);
                // Child 2 of each row holds the amount label.
                TextView tx = (TextView) cl.getChildAt(2);
                // Stored values are divided by 100 with integer division for display, e.g. 1000
                // becomes "10元" and 150 becomes "1元".
                int limitValue = RedPacketManager.cashOutLimit.get(i).intValue() / 100;
                tx.setText(String.format("%d元", limitValue));
            } else
                cl.setVisibility(View.GONE);
        }
    }

    public void onGoBindBtnClick(View view) {
        Log.d(Tag, "onGoBindBtnClick");
        if (RedPacketManager.userInfo.isBindWx)
            return;

        RedPacketManager.bindWX(new FNResponseHandler(){
            @Override
            public void onResponse(boolean isSuccess, String response) throws JSONException {
                JSONObject res = new JSONObject(response);
                int ret = res.getInt("ret");
                // Success needs both the isSuccess flag and ret 0; otherwise the server's msg
                // field is shown.
                if (ret == 0 && isSuccess) {
                    ToastUtil.toast("微信绑定成功");
                    // Updates the shared user info locally, then refreshes this screen only if it
                    // has not been left.
                    RedPacketManager.userInfo.isBindWx = true;
                    if (instance != null)
                        instance.setWXBindStatus();
                } else {
                    ToastUtil.toast(res.getString("msg"));
                }
            }
        });

    }

    public void onCashOutBtnClick(View view) {
        Log.d(Tag, "onCashOutBtnClick");
        if (isClickCashOut)
            return;

        // Uses the raw stored amount, not the divided display value, both for the balance check
        // and as the requested amount.
        long cashOutNum = RedPacketManager.cashOutLimit.get(index).intValue();
        // A zero or negative balance, or one below the chosen limit, is rejected before any
        // request, e.g. balance 800 against limit 1000.
        if ((RedPacketManager.userInfo.redPacket <= 0) || (RedPacketManager.userInfo.redPacket < cashOutNum)) {
            ToastUtil.toast("红包金额未达到提现条件");
            return;
        }
        if (!RedPacketManager.userInfo.isBindWx) {
            ToastUtil.toast("请先绑定微信，再提现");
            return;
        }

        // Set only after all checks pass, so a rejected tap does not lock the button.
        isClickCashOut = true;
        String roleId = String.valueOf(FNUserinfo.getRoleinfo().Uid);
        RedPacketManager.cashOut(String.valueOf(cashOutNum), roleId, new FNResponseHandler() {
            @Override
            public void onResponse(boolean isSuccess, String response) throws JSONException {
                if (isSuccess) {
                    JSONObject res = new JSONObject(response);
                    int ret = res.getInt("ret");
                    if (ret == 0) {
                        // Refreshes the in-game balance views only when ret is 0 and that screen
                        // is still open.
                        if (RedPacketInGameState.instance != null) {
                            RedPacketInGameState.instance.setActivityRemainMoney();
                            RedPacketInGameState.instance.updateRedPacket();
                            RedPacketInGameState.instance.setAllCashOutMoney();
                        }
                        ToastUtil.toast("提现成功，请留意微信查收！");
                    }
                }
                // Cleared after the response is handled, whatever isSuccess and ret were, so
                // another cash-out can be started.
                isClickCashOut = false;
            }
        });
    }
}
