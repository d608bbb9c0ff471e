/*
 * Shows a full-screen update prompt with a button that opens GameConf.UpdateUrl in an external
 * viewer, and it shows the release note from GameConf. The static instance field is set on
 * creation and cleared on finish or destroy, which lets UpdateProvider avoid opening a second
 * prompt while one is up.
 */
package com.fensatec.libUpdateapputils;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.fensatec.conf.GameConf;
import com.fensatec.util.ResourceUtil;

public class UpdateActivity extends Activity {
    private static String Tag = UpdateActivity.class.getSimpleName();
    /**
     * Set in onCreate and cleared in finish or onDestroy; UpdateProvider treats non-null as "prompt
     * already showing" and skips launching another.
     */
    public static UpdateActivity instance = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        instance = this;
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtil.getResourcesIdByName(this, "layout", "activity_update"));
        TextView tips = findViewById(ResourceUtil.getResourcesIdByName(this, "id", "update_content_text"));
        tips.setText(GameConf.ReleaseNote);
        setScreenOrientation();
    }

    /**
     * Locks the screen to the orientation in effect when the prompt opens: landscape stays
     * landscape, and any other value becomes portrait.
     */
    private void setScreenOrientation() {
        Integer orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        Configuration config = getResources().getConfiguration();
        if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        }
        setRequestedOrientation(orientation);
    }

    public void onSureBtnClick(View view) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(GameConf.UpdateUrl));
        // The prompt stays open after the viewer is launched, since this handler never calls
        // finish.
        startActivity(intent);
    }

    public void finish() {
        instance = null;
        super.finish();
        // Passing 0 for both animations closes the prompt with no transition.
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onDestroy() {
        // Cleared only when it still points here, so destroying an older prompt never wipes the
        // reference to a newer one.
        if (instance == this)
            instance = null;
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Does not call super, so the back key cannot dismiss the prompt.
        Log.d(Tag, "onBackPressed");
    }

    @Override
    public void onResume()
    {
        super.onResume();
        Log.d(Tag, "onResume");
    }
}
