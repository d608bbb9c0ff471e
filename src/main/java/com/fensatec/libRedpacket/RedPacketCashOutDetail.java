/*
 * Lists the withdrawal records held in RedPacketManager.cashOutDetailList in a RecyclerView.
 * makeData first sets a fixed desc on each shared record map, then adds it to the local arrayList.
 * The adapter reads time, amount and desc from those maps. Pulling to refresh clears the local
 * list, rebuilds it from the shared list, and redraws. It fetches no new data itself. While open
 * it hides the in-game back button, and it shows that button again on back.
 */
package com.fensatec.libRedpacket;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.fensatec.util.ResourceUtil;
import com.fensatec.util.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class RedPacketCashOutDetail extends Activity {
    private static String Tag = RedPacketCashOutDetail.class.getSimpleName();
    private RecyclerView mRecyclerView;
    private MyListAdapter myListAdapter;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Holds the same map objects as RedPacketManager.cashOutDetailList, not copies, so the desc
     * written in makeData also appears in the shared list.
     */
    private ArrayList<HashMap<String, String>> arrayList = new ArrayList<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtil.getResourcesIdByName(this, "layout", "red_packet_cash_out_detail"));

        // An empty list only shows a toast; the screen still opens with an empty RecyclerView.
        if (RedPacketManager.cashOutDetailList.toArray().length == 0) {
            ToastUtil.toast("暂无提现记录");
        }

        mRecyclerView = findViewById(ResourceUtil.getResourcesIdByName(this, "id", "redPacketCashOutDetailRecycleView"));
        swipeRefreshLayout = findViewById(ResourceUtil.getResourcesIdByName(this, "id", "redPacketCashOutDetailRefreshLayout"));

        // Filled before the adapter is attached so the first layout already has rows.
        makeData();

        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));

        myListAdapter = new MyListAdapter();
        mRecyclerView.setAdapter(myListAdapter);

        swipeRefreshLayout.setOnRefreshListener(() -> {
                    // Clearing first keeps a refresh from appending a second copy of every record.
                    arrayList.clear();
                    makeData();
                    myListAdapter.notifyDataSetChanged();
                    // Stops the spinner right away, since rebuilding from the in-memory list is
                    // synchronous.
                    swipeRefreshLayout.setRefreshing(false);
        });

        RedPacketInGameState.instance.setBackBtnVisible(false);
    }

    private void makeData() {
        for (int i = 0; i < RedPacketManager.cashOutDetailList.toArray().length; i++) {
            HashMap<String, String> map = RedPacketManager.cashOutDetailList.get(i);
            // time and amount keep their existing values; desc is set to the same fixed label for
            // every record.
            map.put("time", map.get("time"));
            map.put("amount", map.get("amount"));
            map.put("desc", "领取奖励");

            arrayList.add(map);
        }
    }

    public void onBackBtnClick(View view) {
        RedPacketInGameState.instance.setBackBtnVisible(true);
        finish();
    }

    @Override
    public void onBackPressed() {
        onBackBtnClick(null);
    }

    private class MyListAdapter extends RecyclerView.Adapter<MyListAdapter.ViewHolder> {
        @Override
        public MyListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // The item layout is looked up by name at run time through ResourceUtil.
            View view = LayoutInflater.from(parent.getContext()).inflate(ResourceUtil.getResourcesIdByName(RedPacketCashOutDetail.this, "layout", "red_packet_cash_out_detail_item"), parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(MyListAdapter.ViewHolder holder, int position) {
            String num = arrayList.get(position).get("amount");
            holder.date.setText(arrayList.get(position).get("time"));
            // amount must be an integer string; it is shown divided by 100 with integer division
            // and a plus sign, e.g. "250" becomes "+2".
            holder.number.setText("+" + (Integer.parseInt(num) / 100));
            holder.describe.setText(arrayList.get(position).get("desc"));

        }

        @Override
        public int getItemCount() {
            return arrayList.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            private TextView number;
            private TextView describe;
            private TextView date;
            private View mView;

            public ViewHolder(View view) {
                super(view);
                number = view.findViewById(ResourceUtil.getResourcesIdByName(RedPacketCashOutDetail.this, "id", "redPacketCashOutDetailItemNumber"));
                describe = view.findViewById(ResourceUtil.getResourcesIdByName(RedPacketCashOutDetail.this, "id", "redPacketCashOutDetailItemDescribe"));
                date = view.findViewById(ResourceUtil.getResourcesIdByName(RedPacketCashOutDetail.this, "id", "redPacketCashOutDetailItemDate"));
                mView = view;
            }
        }
    }
}
