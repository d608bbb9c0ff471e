/*
 * Watches every activity in the application but mirrors only the game's main activity into a
 * LifecycleRegistry, so observers of this LifecycleOwner see that one activity's create-to-destroy
 * events. The main activity is found once through its FN_MAIN_ACTIVITY manifest metadata and is
 * matched by class name after that. The handlers also write timing fields on the shared analysis
 * object from FNContext and add to FNOnlineTimer.pausedTime between a pause and the next resume.
 * The main activity's create must be seen first, because onActivityResumed reads curMainActivity
 * and only onActivityCreated sets it.
 */
package com.fensatec;

import android.app.Activity;
import android.app.Application;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;

import java.lang.ref.WeakReference;
import java.util.Date;

public class FNActivityLifecycleCallbacks implements Application.ActivityLifecycleCallbacks, LifecycleOwner {
    private static String Tag = "FNActLifecb";
    /**
     * lifecycleRegistry
     */
    private LifecycleRegistry lifecycleRegistry;
    /**
     * mainActivity Class Name
     */
    private String mainActivityClassName;
    /**
     * A weak reference, so this long-lived callback object does not keep a destroyed activity in
     * memory; it is replaced on each main-activity create.
     */
    WeakReference<Activity> curMainActivity;

    public FNActivityLifecycleCallbacks() {
        lifecycleRegistry = new LifecycleRegistry(this);
    }


    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        Log.d(Tag, "On Activity lifecycle: ON_CREATE:" + activity.getLocalClassName());
        //只设置游戏的主Activity
        if (isMainActivity(activity)) {

            Log.d(Tag, "On Activity lifecycle: ON_CREATE(main):" + activity.getLocalClassName());
            curMainActivity = new WeakReference<>(activity);
            lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_CREATE);

            // Both times are set only while still 0, so a re-created main activity keeps the first
            // launch time; gameStartTime is overwritten in onActivityStarted right after anyway.
            if (FNContext.getInstance().getAnalysis().gameStartTime == 0) {
                FNContext.getInstance().getAnalysis().gameStartTime = new Date().getTime();
            }
            if (FNContext.getInstance().getAnalysis().gameLaunchTime == 0) {
                FNContext.getInstance().getAnalysis().gameLaunchTime = new Date().getTime();

            }
            FNLifecycleBroadcast.getInstance().onLifecycleMainActivityCreate(activity);
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
        Log.d(Tag, "On Activity lifecycle: ON_START:" + activity.getLocalClassName());
        if (isMainActivity(activity)) {
            Log.d(Tag, "Game Activity lifecycle: ON_START(main):" + activity.getLocalClassName());
            lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_START);
        }
        // This line is outside the main-activity check, so starting any activity of the app resets
        // gameStartTime to the current time.
        FNContext.getInstance().getAnalysis().gameStartTime = new Date().getTime();//游戏从后台回到前台时刷新游戏启动时间
    }

    @Override
    public void onActivityResumed(Activity activity) {
        Log.d(Tag, "On Activity lifecycle: ON_RESUME:" + activity.getLocalClassName());
        if (isMainActivity(activity)) {
            Log.d(Tag, "Game Activity lifecycle: ON_RESUME(main):" + activity.getLocalClassName());
            lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_RESUME);

            // The orientation is applied only when FNOrentation.orientation is not -1 and differs
            // from the activity's requested orientation, so an activity that already has it is
            // left as it is.
            if ((FNOrentation.orientation != -1) && (curMainActivity.get().getRequestedOrientation() != FNOrentation.orientation)) {
                Log.d(Tag, "On Activity lifecycle: onActivityResumed: ON_RESUME" + FNOrentation.orientation);
                curMainActivity.get().setRequestedOrientation(FNOrentation.orientation); // 把当前记录的横竖屛状态设置上去
            }

            // lastResumeTime is written before the pause difference below, so the subtraction
            // measures up to this resume.
            FNContext.getInstance().getAnalysis().lastResumeTime = new Date().getTime();
            // Adds the time spent paused. For example, a pause at 10000 ms and a resume at 13000
            // ms adds 3000 ms to pausedTime. Nothing is added before the first pause.
            if (FNContext.getInstance().getAnalysis().lastPauseTime != 0) {
                FNOnlineTimer.pausedTime += (FNContext.getInstance().getAnalysis().lastResumeTime - FNContext.getInstance().getAnalysis().lastPauseTime);
            }
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        Log.d(Tag, "On Activity lifecycle: ON_PAUSE:" + activity.getLocalClassName());
        if (isMainActivity(activity)) {
            Log.d(Tag, "Game Activity lifecycle: ON_PAUSE(main):" + activity.getLocalClassName());
            lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_PAUSE);
            // Only main-activity pauses are recorded, so time spent with another activity in front
            // still counts as time the main activity was paused.
            FNContext.getInstance().getAnalysis().lastPauseTime = new Date().getTime();
        }

    }

    @Override
    public void onActivityStopped(Activity activity) {
        Log.d(Tag, "On Activity lifecycle: ON_STOP:" + activity.getLocalClassName());
        if (isMainActivity(activity)) {
            Log.d(Tag, "Game Activity lifecycle: ON_STOP(main):" + activity.getLocalClassName());
            lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_STOP);
        }

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        Log.d(Tag, "On Activity lifecycle: ON_DESTROY:" + activity.getLocalClassName());
        if (isMainActivity(activity)) {
            Log.d(Tag, "Game Activity lifecycle: ON_DESTROY(main):" + activity.getLocalClassName());
            // The reference is dropped before ON_DESTROY goes to observers; the next main-activity
            // create sets a new one.
            curMainActivity.clear();
            curMainActivity = null;
            lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_DESTROY);
        }
    }


    /**
     * 通过 FN_MAIN_ACTIVITY 元数据识别主Activity，识别后按类名比较
     */
    private boolean isMainActivity(Activity activity) {
        Log.d(Tag, "isMainActivity:" + activity.getClass().getName());
        // The name stays empty until some activity's metadata has FN_MAIN_ACTIVITY true, and until
        // then each call queries PackageManager. After that, only the fully qualified class name
        // is compared, so any later instance of the same class also counts as main.
        if (TextUtils.isEmpty(mainActivityClassName)) {
            try {
                PackageManager pm = activity.getPackageManager();
                ActivityInfo info = pm.getActivityInfo(activity.getComponentName(), PackageManager.GET_META_DATA);
                // Bundle.getBoolean returns false for a missing key, so an activity without this
                // metadata is treated as not main.
                if ((info.metaData != null) && info.metaData.getBoolean("FN_MAIN_ACTIVITY")) {
                    mainActivityClassName = activity.getClass().getName();
                    Log.d(Tag, "isMainActivity:" + activity.getClass().getName() + ",true");
                    return true;
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                Log.d(Tag, "isMainActivity:1 " + activity.getClass().getName() + ",false");
                return false;
            }
            Log.d(Tag, "isMainActivity:2 " + activity.getClass().getName() + ",false");
            return false;
        } else {
            Log.d(Tag, "isMainActivity:3 " + activity.getClass().getName() + "," + mainActivityClassName);
            return activity.getClass().getName().equals(mainActivityClassName);
        }
    }

    /**
     * Observers attached here get only the events pushed by the main-activity branches above.
     */
    @Override
    public Lifecycle getLifecycle() {
        return lifecycleRegistry;
    }

}
