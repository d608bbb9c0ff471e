/*
 * Builds the expanded floating panel and keeps its item buttons in step with RoundView's static
 * flags. The constructor picks the left or right layout from RoundView.isNearLeft and places each
 * visible item in a three-column grid. Each button is wired to broadcast an item code. The codes
 * match the provider's gameType numbers, with the account button using 3. Red-point badges are
 * toggled later through showRoundMsg and hideRoundMsg.
 */
package com.fensatec.libFloatsRoundView.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.gridlayout.widget.GridLayout;

import com.fensatec.FNLifecycleBroadcast;
import com.fensatec.libFloatsRoundView.FileUtil;

public class RoundWindowBigView extends LinearLayout {

    private ImageView iv_content;
    private Button miniGame;
    private Button redPacket;
    private Button forum;
    private Button video;
    private Button frontGame;
    private Button accountSetting;
    private GridLayout gridLayout;

    private View msg;
    private Context context;

    public RoundWindowBigView(Context context) {
        super(context);
        this.context = context;
        String file = "floats_round_view_pop_right";

        if (RoundView.isNearLeft)
            file = "floats_round_view_pop_left";

        LayoutInflater.from(context).inflate(FileUtil.getResIdFromFileName(context, "layout", file), this);

        iv_content = findViewById(FileUtil.getResIdFromFileName(context, "id", "iv_content"));
        redPacket = findViewById(FileUtil.getResIdFromFileName(context, "id", "iv_red_packet"));
        miniGame = findViewById(FileUtil.getResIdFromFileName(context, "id", "iv_mini_game"));
        forum = findViewById(FileUtil.getResIdFromFileName(context, "id", "iv_forum"));
        video = findViewById(FileUtil.getResIdFromFileName(context, "id", "iv_video"));
        frontGame = findViewById(FileUtil.getResIdFromFileName(context, "id", "iv_front_game"));
        accountSetting = findViewById(FileUtil.getResIdFromFileName(context, "id", "iv_account"));
        gridLayout = findViewById(FileUtil.getResIdFromFileName(context, "id", "fn_float_view_grid_layout"));

        // Call order sets grid order: forum, video, miniGame, redPacket, frontGame, account. If
        // forum is hidden, video takes row 0, column 0.
        setItemPosInGrid((RelativeLayout) forum.getParent(), RoundView.status_forum);
        setItemPosInGrid((RelativeLayout) video.getParent(), RoundView.status_video);
        setItemPosInGrid((RelativeLayout) miniGame.getParent(), RoundView.status_miniGame);
        setItemPosInGrid((RelativeLayout) redPacket.getParent(), RoundView.status_redPacket);
        setItemPosInGrid((RelativeLayout) frontGame.getParent(), RoundView.status_frontGame);
        setItemPosInGrid((RelativeLayout) accountSetting.getParent(), RoundView.status_accountSetting);

        setupViews();
    }

    /**
     * Field initializers run right after super(), so this is already 0 when the constructor calls
     * setItemPosInGrid, even though it is declared below.
     */
    private int itemNum = 0;

    /**
     * Only a VISIBLE item uses a grid slot. Slot n goes to row n / 3, column n % 3, so the fifth
     * visible item (n = 4) lands at row 1, column 1. A hidden item is given the passed visibility
     * but leaves no gap in the grid.
     */
    private void setItemPosInGrid(RelativeLayout item, int visibility) {
        item.setVisibility(visibility);
        if (visibility == View.VISIBLE) {
            // The cast assumes each item's RelativeLayout is a direct child of the GridLayout in
            // both layout files.
            GridLayout.LayoutParams params = (GridLayout.LayoutParams) item.getLayoutParams();
            params.rowSpec = GridLayout.spec(itemNum / 3);
            params.columnSpec = GridLayout.spec(itemNum % 3);
            item.setLayoutParams(params);
            itemNum++;
        }
    }

    /**
     * Tapping the main image collapses the panel to the small window without removing any mask.
     * Every other button only broadcasts its code and leaves the panel open.
     */
    private void setupViews() {
        iv_content.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                RoundView.getInstance().createSmallWindow(context);
                RoundView.getInstance().removeBigWindow(context);
            }
        });

        redPacket.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                FNLifecycleBroadcast.getInstance().onFloatsRoundViewItemClick(1);
            }
        });
        miniGame.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                FNLifecycleBroadcast.getInstance().onFloatsRoundViewItemClick(0);
            }
        });
        forum.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                FNLifecycleBroadcast.getInstance().onFloatsRoundViewItemClick(2);
            }
        });
        accountSetting.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                FNLifecycleBroadcast.getInstance().onFloatsRoundViewItemClick(3);
            }
        });
        video.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                FNLifecycleBroadcast.getInstance().onFloatsRoundViewItemClick(4);
            }
        });
        frontGame.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                FNLifecycleBroadcast.getInstance().onFloatsRoundViewItemClick(5);
            }
        });
    }

    public void setVisibilityState(int visibility) {
        setVisibility(visibility);
    }

    /**
     * The badge is taken to be child index 1 of the button's RelativeLayout parent, so reordering
     * children in the layout would toggle the wrong view.
     */
    private void setRedPoint(Button btn, int visibility) {
        RelativeLayout parent = (RelativeLayout) btn.getParent();
        View msg = parent.getChildAt(1);
        msg.setVisibility(visibility);

    }

    /**
     * Applies the stored per-item badge flags.
     */
    public void showRoundMsg() {
        setRedPoint(forum, RoundView.status_redPoint_forum);
        setRedPoint(video, RoundView.status_redPoint_video);
        setRedPoint(miniGame, RoundView.status_redPoint_miniGame);
        setRedPoint(frontGame, RoundView.status_redPoint_frontGame);
        setRedPoint(redPacket, RoundView.status_redPoint_redPacket);
        setRedPoint(accountSetting, RoundView.status_redPoint_accountSetting);
    }

    /**
     * Hides every badge without changing the stored flags, so a later showRoundMsg restores them.
     */
    public void hideRoundMsg() {
        setRedPoint(forum, View.GONE);
        setRedPoint(video, View.GONE);
        setRedPoint(miniGame, View.GONE);
        setRedPoint(frontGame, View.GONE);
        setRedPoint(redPacket, View.GONE);
        setRedPoint(accountSetting, View.GONE);
    }


}
