/*
 * Opens the update prompt on request from the game activity, skipping the launch while one is
 * already showing.
 */
package com.fensatec.libUpdateapputils;

import android.content.Intent;
import android.util.Log;

import com.fensatec.BaseAnalysisProvider;
import com.fensatec.FNContext;

public class UpdateProvider extends BaseAnalysisProvider {
    private static final String TAG = UpdateProvider.class.getSimpleName();
    public UpdateProvider(FNContext fnCtx) {
        super(fnCtx);
    }

    public void onVersionCheckUpdate(){
        Log.d(TAG, "onVersionCheckUpdate");
        // UpdateActivity.instance is non-null from the prompt's onCreate until it finishes or is
        // destroyed, so repeated calls while it is open do nothing.
        if(UpdateActivity.instance!=null){
            return;
        }
        // Both the intent context and the launch use the game activity held in FNContext, so that
        // activity must exist when this runs.
        Intent intent = new Intent(FNContext.getInstance().getGameActivity(), UpdateActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        FNContext.getInstance().getGameActivity().startActivity(intent);
    }
}
