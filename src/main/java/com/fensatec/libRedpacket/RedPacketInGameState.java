/*
 * Shows the in-game red packet screen: the player's identity, balance and cash-out totals, WeChat
 * bind state, a countdown to the activity's end, a rotating cash-out broadcast and a task list
 * whose rows can claim rewards. The figures come from static state on RedPacketManager and
 * FNUserinfo, and money values are hundredths divided by 100 for display. onCreate must find every
 * view before the setters run, because each setter writes straight into a view field. The bind and
 * reward callbacks update the screen through the static instance, which onCreate sets and close or
 * destroy clears.
 */
package com.fensatec.libRedpacket;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.fensatec.FNContext;
import com.fensatec.FNLifecycleBroadcast;
import com.fensatec.missions.FNResponseHandler;
import com.fensatec.user.FNUserinfo;
import com.fensatec.util.ResourceUtil;
import com.fensatec.util.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class RedPacketInGameState  extends Activity {
    /**
     * Set in onCreate and cleared on close or destroy. The bind and reward callbacks reach the live
     * screen through this field, not through a captured reference.
     */
    public static RedPacketInGameState instance = null;
    private static String Tag = RedPacketInGameState.class.getSimpleName();
    /**
     * Rows for the task list. makeData adds the same map objects held by
     * RedPacketManager.taskDetailList rather than new maps, so a write to a row also reaches that
     * list.
     */
    private ArrayList<HashMap<String,String>> arrayList = new ArrayList<>();
    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private TextSwitcher textSwitcher;
    private MyListAdapter myListAdapter;

    private TextView uid;
    private TextView activityRemainTime;
    private TextView packetNum;
    private TextView name;
    private TextView account;
    private ImageView backBtn;
    private TextView backText;
    private ImageView backBtnParent;
    private TextView bindStatus;
    private TextView cashOutNum;
    private TextView activityRemainMoney;
    private ImageView wechatIcon;

    /**
     * Stays null when updateRemainTime finds no time left, which is why close and destroy check
     * for null before cancelling.
     */
    private CountDownTimer countDownTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        setContentView(ResourceUtil.getResourcesIdByName(this, "layout", "red_packet_in_game_state"));
        uid = findViewById(ResourceUtil.getResourcesIdByName(this, "id", "redPacketInGameUid"));
        name = findViewById(ResourceUtil.getResourcesIdByName(this, "id", "redPacketInGameRoleName"));
        account = findViewById(ResourceUtil.getResourcesIdByName(this, "id", "redPacketInGameAccount"));
        backBtn = findViewById(ResourceUtil.getResourcesIdByName(this, "id", "redPacketInGameBtnBack"));
        backText = findViewById(ResourceUtil.getResourcesIdByName(this, "id", "redPacketInGameTextBack"));
        bindStatus = findViewById(ResourceUtil.getResourcesIdByName(this, "id", "redPacketInGameBindStatus"));
        wechatIcon = findViewById(ResourceUtil.getResourcesIdByName(this, "id", "redPacketInGameWechatIcon"));
        packetNum = findViewById(ResourceUtil.getResourcesIdByName(this, "id", "redPacketInGameRedPacketNum"));
        cashOutNum = findViewById(ResourceUtil.getResourcesIdByName(this, "id", "redPacketInGameAllCashOutNum"));
        swipeRefreshLayout = findViewById(ResourceUtil.getResourcesIdByName(this, "id", "redPacketInGameSwipe"));
        recyclerView = findViewById(ResourceUtil.getResourcesIdByName(this, "id", "redPacketInGameRecycleView"));
        backBtnParent = findViewById(ResourceUtil.getResourcesIdByName(this, "id", "redPacketInGameBtnBackContainer"));
        activityRemainTime = findViewById(ResourceUtil.getResourcesIdByName(this, "id", "redPacketInGameActivityRemainTime"));
        textSwitcher = findViewById(ResourceUtil.getResourcesIdByName(this, "id", "redPacketInGameTextSwitcher"));
        activityRemainMoney = findViewById(ResourceUtil.getResourcesIdByName(this, "id", "redPacketInGameActivityRemainMoneyNum"));

        // The RecyclerView needs a layout manager before it can place rows; this one stacks them
        // vertically.
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        myListAdapter = new MyListAdapter();
        recyclerView.setAdapter(myListAdapter);


        // Refresh rebuilds the rows from the taskDetailList already in memory. Clearing first is
        // needed because makeData only appends, so without it every row would appear twice.
        swipeRefreshLayout.setOnRefreshListener(() -> {
            arrayList.clear();
            makeData();
            myListAdapter.notifyDataSetChanged();
            swipeRefreshLayout.setRefreshing(false);
        });

        setBroadcast();
        setUserInfo();
        setBindStatus();
        setAllCashOutMoney();
        setActivityRemainMoney();
        // remainTime is in seconds. The 1000L literal makes the product a long, so a large second
        // count cannot overflow int arithmetic.
        updateRemainTime(activityRemainTime, RedPacketManager.remainTime * 1000L);
        // The first fill runs after the adapter is attached but before the first layout pass, so
        // the list picks up the rows without a notify call.
        makeData();
        setBackBtnVisible(true);



    }

    /**
     * Called from the reward callback after a claim. Integer division drops the hundredths, so
     * 1250 shows as 12元.
     */
    public void updateRedPacket() {
        packetNum.setText((RedPacketManager.userInfo.redPacket / 100) + "元");
    }

    public void setBackBtnVisible(Boolean active) {
        // INVISIBLE rather than GONE keeps the space these views take, so the rest of the layout
        // does not shift.
        backBtn.setVisibility(active ? View.VISIBLE: View.INVISIBLE);
        backText.setVisibility(active ? View.VISIBLE: View.INVISIBLE);
        backBtnParent.setVisibility(active ? View.VISIBLE: View.INVISIBLE);
    }

    public void setBindStatus() {
        // When bound, the label changes and the WeChat icon is hidden. The bind callback calls
        // this again after a successful bind.
        this.bindStatus.setText(RedPacketManager.userInfo.isBindWx? "已绑定微信" : "绑定微信");
        this.wechatIcon.setVisibility(RedPacketManager.userInfo.isBindWx? View.INVISIBLE : View.VISIBLE);
    }

    public void onRuleBtnClick(View v) {
        RedPacketManager.showRule();
    }

    /**
     * Cancels the countdown so no tick writes to a closed screen and folds the floating view. It
     * then finishes and drops the static reference so that late callbacks skip this screen.
     */
    public void onCloseBtnClick(View v) {
        Log.d(Tag, "v.getId() start");
        if(countDownTimer != null) {
            countDownTimer.cancel();
        }
        FNLifecycleBroadcast.getInstance().onFoldFloatsRoundView(1);
        finish();
        instance = null;
    }

    @Override
    protected void onDestroy() {
        if (countDownTimer != null)
            countDownTimer.cancel();
        // Clears the reference only if it still points here, so a newer screen created before this
        // one is destroyed keeps its own.
        if (instance == this)
            instance = null;
        super.onDestroy();
    }

    public void onCashOutBtnClick(View v) {
        // Ignores repeated taps, keyed by the target screen class.
        if (RedPacketManager.isMultipleClick(RedPacketCashOut.class)) return ;
        Intent intent=new Intent(this, RedPacketCashOut.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        // Started from the game activity held by FNContext, not from this screen.
        FNContext.getInstance().getGameActivity().startActivity(intent);
    }

    public void onDetailBtnClick(View v) {
        if (RedPacketManager.isMultipleClick(RedPacketCashOutDetail.class)) return ;
        Intent intent=new Intent(this, RedPacketCashOutDetail.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        FNContext.getInstance().getGameActivity().startActivity(intent);
    }

    public void setActivityRemainMoney() {
        this.activityRemainMoney.setText((RedPacketManager.remainNum / 100) + "元");
    }

    public void setAllCashOutMoney() {
        this.cashOutNum.setText((RedPacketManager.userInfo.cashOut / 100) + "元");
    }

    public void onGoBindBtnClick(View v) {
        Log.d(Tag, "onGoBindBtnClick");
        // An account that is already bound sends no request.
        if (RedPacketManager.userInfo.isBindWx) return;
        RedPacketManager.bindWX(new FNResponseHandler() {
            @Override
            public void onResponse(boolean isSuccess, String response) throws JSONException {
                JSONObject json = new JSONObject(response);
                int ret = json.getInt("ret");
                // Needs both transport success and ret 0; otherwise the server's msg is shown. A
                // malformed body throws JSONException out of onResponse.
                if(ret == 0 && isSuccess) {
                    ToastUtil.toast("微信绑定成功");
                    RedPacketManager.userInfo.isBindWx = true;
                    // Goes through the static instance because the screen may have closed while
                    // the request was pending.
                    if (RedPacketInGameState.instance != null)
                        RedPacketInGameState.instance.setBindStatus();
                } else {
                    ToastUtil.toast(json.getString("msg"));
                }
            }
        });
    }

    private void setUserInfo() {
        uid.setText(FNUserinfo.getRoleinfo().Uid);
        account.setText(FNUserinfo.getRoleinfo().getRoleId());
        packetNum.setText((RedPacketManager.userInfo.redPacket / 100) + "元");
        name.setText(String.format("(%s)", FNUserinfo.getRoleinfo().Name));
    }

    /**
     * Marks a claimed row by showing only the claimed button, the same look onBindViewHolder gives
     * status 2.
     */
    final void updateTaskItemButton(MyListAdapter.ViewHolder holder) {
        holder.btn_hasGet.setVisibility(View.VISIBLE);
        holder.btn_canGet.setVisibility(View.INVISIBLE);
        holder.btn_incomplete.setVisibility(View.INVISIBLE);
    }

    private void updateRemainTime(TextView mText ,long remainTime) {
        try {
            // With zero or negative time, the ended message is shown and no timer starts.
            if(remainTime <= 0) {
                mText.setText("活动已经结束！");
                return ;
            }
            countDownTimer = new CountDownTimer(remainTime, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    // Splits the remainder into days, hours, minutes and seconds by subtracting
                    // each larger unit. For example, 90061000 ms gives 1, 1, 1, 1 and shows
                    // 01天01:01:01. %02d is only a minimum width, so 100 days prints as 100.
                    long days = millisUntilFinished  / (24 * 3600 * 1000);
                    long hours = (millisUntilFinished - days * 24 * 3600 * 1000) / (3600 * 1000);
                    long minutes = (millisUntilFinished - days * 24 * 3600 * 1000 - hours * 3600 * 1000) / (60 * 1000);
                    long seconds = (millisUntilFinished - days * 24 * 3600 * 1000 - hours * 3600 * 1000 - minutes * 60 * 1000) / 1000;
                    mText.setText("活动剩余时间:"+String.format("%02d", days)+ "天" + String.format("%02d",hours) + ":" + String.format("%02d",minutes) + ":" +  String.format("%02d",seconds));
                }
                @Override
                public void onFinish() {
                    // Sets the all-zero display at the end instead of relying on a final tick.
                    mText.setText("活动剩余时间：00天00:00:00");
                    Log.d(Tag, "done");
                }
            }.start();
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    private void setBroadcast() {
        // 轮播提现播报文字
        textSwitcher.setFactory(new ViewSwitcher.ViewFactory() {
            @Override
            public View makeView() {
                // TextSwitcher calls this factory for the views it alternates between, so every
                // broadcast line gets this colour and size.
                TextView textView = new TextView(RedPacketInGameState.this);
                textView.setTextColor(Color.rgb(230, 73, 77));
                textView.setTextSize(12);
                return textView;
            }
        });

        List<String> texts = new ArrayList<String>();
        ArrayList<HashMap<String, String>>  info =  RedPacketManager.broadCastList;
        // Each entry becomes one message. The amount is parsed as an int of hundredths and ".00"
        // is fixed text, so "1050" shows as 10.00元.
        for(int i = 0; i < info.toArray().length; i++) {
            HashMap<String, String> map = info.get(i);
            String uid = map.get("uid");
            String amount = map.get("amount");
            texts.add("恭喜玩家【" + uid + "】提现"+ Integer.parseInt(amount) / 100 +".00元！可喜可贺~");
        }
        // An empty broadCastList hands an empty list to the animation.
        new TextSwitcherAnimation(textSwitcher, texts).create();
    }

    private void makeData() {
        for(int i = 0; i < RedPacketManager.taskDetailList.toArray().length; i++) {
            HashMap<String,String> hashMap = RedPacketManager.taskDetailList.get(i);
            // Each value is written back onto itself. Existing values stay the same, and a missing
            // key is added with a null value.
            hashMap.put("desc", hashMap.get("desc"));
            hashMap.put("status", hashMap.get("status"));
            hashMap.put("amount", hashMap.get("amount"));
            hashMap.put("task_id", hashMap.get("task_id"));
            arrayList.add(hashMap);
            Log.d(Tag, "task_id");
        }

    }

    /**
     * One row per map in arrayList, with the count taken from its size.
     */
    class MyListAdapter extends RecyclerView.Adapter<MyListAdapter.ViewHolder> {

        class ViewHolder extends RecyclerView.ViewHolder {
            private View mView;
            private TextView number;
            private TextView describe;
            private ImageButton btn_hasGet;
            private ImageButton btn_canGet;
            private ImageButton btn_incomplete;

            public ViewHolder(View itemView) {
                super(itemView);
                mView = itemView;
                number = itemView.findViewById(ResourceUtil.getResourcesIdByName(RedPacketInGameState.this, "id", "redPacketTaskItemNum"));
                describe = itemView.findViewById(ResourceUtil.getResourcesIdByName(RedPacketInGameState.this, "id", "redPacketTaskItemDes"));
                btn_hasGet = itemView.findViewById(ResourceUtil.getResourcesIdByName(RedPacketInGameState.this, "id", "redPacketTaskItemHasGet"));
                btn_canGet = itemView.findViewById(ResourceUtil.getResourcesIdByName(RedPacketInGameState.this, "id", "redPacketTaskItemCanGet"));
                btn_incomplete = itemView.findViewById(ResourceUtil.getResourcesIdByName(RedPacketInGameState.this, "id", "redPacketTaskItemIncomplete"));
            }
        }

        @Override
        public MyListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(ResourceUtil.getResourcesIdByName(RedPacketInGameState.this, "layout", "red_packet_task_item"), parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(MyListAdapter.ViewHolder holder, final int position) {
            String id = arrayList.get(position).get("task_id");
            String amount = arrayList.get(position).get("amount");
            int status = Integer.parseInt(arrayList.get(position).get("status"));
            // Amount is hundredths, so "500" shows as ¥ 5.00.
            holder.number.setText("¥ " +Integer.parseInt(amount) / 100 +".00");
            holder.describe.setText(arrayList.get(position).get("desc"));
            // Status 0 shows incomplete, 1 shows claimable and 2 shows claimed. Any other value
            // hides all three buttons.
            holder.btn_hasGet.setVisibility(status == 2 ? View.VISIBLE : View.INVISIBLE);
            holder.btn_canGet.setVisibility(status == 1 ? View.VISIBLE : View.INVISIBLE);
            holder.btn_incomplete.setVisibility(status == 0? View.VISIBLE : View.INVISIBLE);
            // Listeners are set again on every bind, so a recycled holder captures the current
            // row's id and amount rather than those of an earlier row.
            holder.btn_canGet.setOnClickListener(v -> {
                        Log.d(Tag, "可领取");
                        RedPacketManager.getTaskReward(id, new FNResponseHandler() {
                            @Override
                            public void onResponse(boolean isSuccess, String response) throws JSONException {
                                if(isSuccess) {
                                    if (instance != null) {
                                        instance.updateRedPacket();
                                        // A holder since rebound to another row shows that row's state.
                                        if (holder.getBindingAdapterPosition() == position)
                                            instance.updateTaskItemButton(holder);
                                    }
                                    // Amount "500" stores "5"; the value is set before
                                    // showGetRewardConfirm is called.
                                    RedPacketManager.getRewardNum = String.valueOf(Integer.parseInt(amount) / 100);
                                    RedPacketManager.showGetRewardConfirm();
                                }
                            }
                        });

                    }
            );
            holder.btn_hasGet.setOnClickListener(v -> {
                        ToastUtil.toast("该奖励已领取");
                    }
            );
            holder.btn_incomplete.setOnClickListener(v -> {
                        ToastUtil.toast("该任务暂未完成");
                    }
            );
        }

        @Override
        public int getItemCount() {
            return arrayList.size();
        }
    }
}
