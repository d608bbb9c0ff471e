/*
 * Overlay whose image, when tapped, collapses the expanded floating panel and then removes itself.
 * Layout and view ids are resolved by name through FileUtil rather than R constants.
 */
package com.fensatec.libFloatsRoundView.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.fensatec.libFloatsRoundView.FileUtil;

public class RoundViewMask extends LinearLayout {

    private Context context;

    public RoundViewMask(Context context) {
        super(context);
        this.context = context;
        // Passing true attaches the inflated layout to this view, so findViewById below can reach
        // roundViewMask.
        LayoutInflater.from(context).inflate(FileUtil.getResIdFromFileName(context, "layout", "floats_round_view_mask"), this, true);
        ImageView mask = findViewById(FileUtil.getResIdFromFileName(context, "id", "roundViewMask"));
        mask.setOnClickListener( new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The small window is created before the big window and this mask are removed.
                RoundView.getInstance().createSmallWindow(context);
                RoundView.getInstance().removeBigWindow(context);
                RoundView.getInstance().removeViewMask(context);
            }
        });
    }
}
