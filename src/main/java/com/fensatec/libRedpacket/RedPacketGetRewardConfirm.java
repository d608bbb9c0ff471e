/*
 * Shows a confirmation screen with the reward amount from RedPacketManager.getRewardNum and one
 * button that closes it. The static instance refers to the open screen while it lives and is
 * cleared on close or destroy.
 */
package com.fensatec.libRedpacket;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.fensatec.util.ResourceUtil;

public class RedPacketGetRewardConfirm extends Activity implements View.OnClickListener{
    /**
     * onDestroy clears it only when it still refers to this object, so a reference to a newer
     * screen is kept.
     */
    public static RedPacketGetRewardConfirm instance = null;
    private TextView text;
    private static String Tag = RedPacketGetRewardConfirm.class.getSimpleName();

    protected void onCreate(Bundle savedInstanceState) {
        instance = RedPacketGetRewardConfirm.this;
        super.onCreate(savedInstanceState);

        setContentView(ResourceUtil.getResourcesIdByName(this, "layout", "red_packet_get_reward_confirm"));
        text = findViewById(ResourceUtil.getResourcesIdByName(this, "id", "redPacketGetRewardNumber"));
        text.setText(RedPacketManager.getRewardNum);

        initButtonListener();
    }

    private void initButtonListener() {
        Button backButton = findViewById(ResourceUtil.getResourcesIdByName(this, "id", "redPacketGetRewardConfirmBtn"));
        backButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Log.d(Tag, "v.getId() start");
        int id = v.getId();
        // Only the confirm button gets this listener, so the else branch is reached only if
        // another view is wired to it.
        if (id == ResourceUtil.getResourcesIdByName(this, "id", "redPacketGetRewardConfirmBtn")) {
            onCloseBtnClick(v);
        } else {
            Log.d(Tag, "v.getId() error");
        }
    }

    public void onCloseBtnClick(View view) {
        instance = null;
        finish();
    }

    @Override
    protected void onDestroy() {
        if (instance == this)
            instance = null;
        super.onDestroy();
    }
}
