// Stand-in for the Cocos engine's CocosActivity: no renderer, only what the engine does for the
// app's code, making itself GlobalObject's activity.
package com.cocos.lib;

import android.app.Activity;
import android.os.Bundle;

public class CocosActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GlobalObject.setActivity(this);
    }
}
