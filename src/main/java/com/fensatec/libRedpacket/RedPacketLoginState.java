/*
 * Shows the red packet summary screen: account and uid, balance, withdrawable and total cash-out
 * amounts, activity totals, and a rotating broadcast of cash-outs by other players. onCreate finds
 * every view and then fills them once from static RedPacketManager and FNUserinfo state; nothing
 * refreshes them afterwards. Money values are hundredths divided by 100 for display.
 */
package com.fensatec.libRedpacket;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.fensatec.FNLifecycleBroadcast;
import com.fensatec.user.FNUserinfo;
import com.fensatec.util.ResourceUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class RedPacketLoginState  extends Activity {
    private static String Tag = RedPacketLoginState.class.getSimpleName();

    private TextView uid;
    private TextView packetNum;
    private TextView account;
    private TextView joinNum;
    private TextView hasGiveOut;
    private TextSwitcher textSwitcher;
    private TextView canCashOutNum;
    private TextView allCashOutNum;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtil.getResourcesIdByName(this, "layout", "red_packet_login_state"));
        account = findViewById(ResourceUtil.getResourcesIdByName(this, "id", "redPacketLoginAccount"));
        uid = findViewById(ResourceUtil.getResourcesIdByName(this, "id", "redPacketLoginUid"));
        joinNum = findViewById(ResourceUtil.getResourcesIdByName(this, "id", "redPacketLoginActivityInfoJoinNum"));
        packetNum = findViewById(ResourceUtil.getResourcesIdByName(this, "id", "redPacketLoginPacketNum"));
        hasGiveOut = findViewById(ResourceUtil.getResourcesIdByName(this, "id", "redPacketLoginActivityInfoGiveOutNum"));
        textSwitcher = findViewById(ResourceUtil.getResourcesIdByName(this, "id", "redPacketLoginTextSwitcher"));
        canCashOutNum = findViewById(ResourceUtil.getResourcesIdByName(this, "id", "redPacketLoginCanCashOutNum"));
        allCashOutNum = findViewById(ResourceUtil.getResourcesIdByName(this, "id", "redPacketLoginAllCashOutNum"));
        setBroadcast();
        setUserInfo();
        setRedPacketInfo();
        setActivityInfo();
    }

    /**
     * The screen holds no timer or static reference, so finishing and folding the floating view is
     * the only cleanup.
     */
    public void onCloseBtnClick(View v) {
        Log.d(Tag,"onCloseBtnClick");
        finish();
        FNLifecycleBroadcast.getInstance().onFoldFloatsRoundView(1);
    }

    private void setBroadcast() {
        // 轮播提现播报文字
        textSwitcher.setFactory(new ViewSwitcher.ViewFactory() {
            @Override
            public View makeView() {
                TextView textView = new TextView(RedPacketLoginState.this);
                textView.setTextColor(Color.rgb(230, 73, 77));
                textView.setTextSize(12);
                return textView;
            }
        });
        List<String> texts = new ArrayList<String>();
        ArrayList<HashMap<String, String>>  info =  RedPacketManager.broadCastList;
        for(int i = 0; i < info.toArray().length; i++) {
            HashMap<String, String> map = info.get(i);
            String uid = map.get("uid");
            String amount = map.get("amount");
            // The amount is hundredths with ".00" as fixed text, so "1050" shows as 10.00元.
            texts.add("恭喜玩家【" + uid + "】提现"+ Integer.parseInt(amount) / 100 +".00元！可喜可贺~");
        }
        new TextSwitcherAnimation(textSwitcher, texts).create();

    }

    private void setUserInfo() {
        // Integer division drops the hundredths, so 1250 shows as 12元.
        packetNum.setText(String.format("%d元", RedPacketManager.userInfo.redPacket / 100));
        account.setText(FNUserinfo.getRoleinfo().getRoleId());
        uid.setText(FNUserinfo.getRoleinfo().Uid);
    }

    private void setRedPacketInfo() {
        // These are plain numbers with no unit; 999 shows as 9.
        canCashOutNum.setText(String.valueOf(RedPacketManager.userInfo.canCashOut  / 100));
        allCashOutNum.setText(String.valueOf(RedPacketManager.userInfo.cashOut    / 100));
    }

    private void setActivityInfo() {
        // %02d pads to two digits, so 500 shows as 05元 and 12000 as 120元.
        hasGiveOut.setText(String.format("%02d", RedPacketManager.giveOutNum / 100) + "元");
        joinNum.setText(RedPacketManager.joinNum  + "人参与>>");
    }

}
