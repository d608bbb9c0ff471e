/*
 * Process-wide singleton that holds SDK state and routes game and activity lifecycle events.
 * onLifecycleApplicationCreate must run first, in the main process. It stores the Application,
 * registers activity callbacks whose Lifecycle this object observes, loads device identifiers,
 * builds analysis providers and starts the online timer. Game events such as login, register and
 * level-up go first to FNLifecycleBroadcast and then to the owned FNAnalysis. OAID retrieval runs
 * on a dedicated HandlerThread, and identifier and privacy flags live in public static fields
 * shared with other classes.
 */
package com.fensatec;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import com.fensatec.conf.GameConf;
import com.fensatec.missions.FNMissions;
import com.fensatec.user.FNRoleinfo;
import com.fensatec.user.FNUserinfo;
import com.fensatec.util.FNUtils;
import com.fensatec.util.ProcessUtil;
import com.fensatec.util.device_id.drm.DrmDevideId;
import com.fensatec.util.device_id.guid.GuidHelper;
import com.fensatec.util.device_id.oaid.OaidV2Helper;
import com.github.gzuliyujiang.oaid.DeviceID;
import com.github.gzuliyujiang.oaid.IGetter;

import java.util.ArrayList;
import java.util.List;

public class FNContext implements LifecycleObserver
{
	static String Tag = FNContext.class.getSimpleName();

	/**
	 * Filled during initialization and refilled lazily by getDeviceId when null or empty.
	 */
	public static String drmid;
	public static boolean is_emulator = false;
	public static String  cnAdid;
	public static boolean isDebug = false;
	public static String UserAgent = "";                 //UA
	public static String MAC1 = "";                      //MAC
	public static String MAC2 = "";                      //MAC
	public static String ANDROIDID = "";                 //安卓ID
	public static String IMEI = "";                      //IMEI、MEID或 ESN
	public static String DeviceName = "";                //设备名称
	/**
	 * Loaded from preferences during initialization; stays false unless the cached value is
	 * exactly "true".
	 */
	public static boolean isReadPrivacy = false;
	public static boolean isCheckPrivacy = false;
	public static  boolean sdkCheckPrivacy = false;
	public static boolean isLoginCbHolded = false; //登录时回调被拦截
	public static String subChannelId = "";                 //子渠道Id


	private static FNContext smInstance;

	private Application application;
	private boolean isInitialized;
	private FNActivityLifecycleCallbacks activityLifecycleCallbacks;
	/**
	 * Set from GuidHelper during main-process initialization.
	 */
	public static String guid;
	private List<IFNPlugin> plugins = new ArrayList<>();

	private HandlerThread bgWorkerThread;
	private Handler uiThreadHandler;
	private Handler bgThreadHandler;

	public interface IPluginHandler {
		void handlePlugin(IFNPlugin plugin);
	}

	public static boolean isNeedShowRealName() {
		return GameConf.needRealName && !GameConf.isRealNamed;
	}

	/**
	 * Creates the instance once under the class lock; because the constructor starts the worker
	 * thread, the first call carries that cost.
	 */
	public static FNContext getInstance()
	{
		if(smInstance == null)
		{
			synchronized(FNContext.class) {
				if(smInstance == null) {
					smInstance = new FNContext();
				}
			}
		}
		return smInstance;
	}

	/**
	 * After this call, getInstance builds a fresh instance with isInitialized false, so
	 * onLifecycleApplicationCreate has to run again before the new one is usable.
	 */
	public static void destroyInstance()
	{
		if(smInstance != null) {
			smInstance.destroy();
			smInstance = null;
		}
	}

	public List<IFNPlugin> getPlugins() {
		return plugins;
	}

	public void forEachPlugin(IPluginHandler ih) {
		// size() is re-read on each pass, so plugins added during the loop are also visited.
		for (int i = 0; i < plugins.size(); ++i) {
			ih.handlePlugin(plugins.get(i));
		}
	}

	public void addPlugin(IFNPlugin plugin) {
		if (!plugins.contains(plugin)) {
			plugins.add(plugin);
		}
	}

	private FNContext()
	{
		// The worker thread and both handlers exist from construction, before any Application is
		// attached, so work can be posted before initialization.
		bgWorkerThread = new HandlerThread("FNAnalysisWorkerThread");
		bgWorkerThread.start();
		bgThreadHandler = new android.os.Handler(bgWorkerThread.getLooper());
		uiThreadHandler = new android.os.Handler(Looper.getMainLooper());

		bgThreadHandler.post(new Runnable() {
			@Override
			public void run() {
				Log.d(Tag, "FNContext background thread started");
			}
		});
		// Created here, so getAnalysis returns a non-null object from the first getInstance call
		// onward.
		analysis = new FNAnalysis(this);
		Log.d(Tag, "FNContext Singleton instance created");
	}

	public Context getApplicationContext()
	{
		return application;
	}

	public Handler getBgThreadHandler() {
		return bgThreadHandler;
	}
	public Handler getUiThreadHandler() {
		return uiThreadHandler;
	}

	public Activity getGameActivity()
	{
		// Returns null until initialization has created the callbacks, or while they hold no
		// main-activity reference.
		if(activityLifecycleCallbacks!=null && activityLifecycleCallbacks.curMainActivity!=null)
		{
			return activityLifecycleCallbacks.curMainActivity.get();
		}
		return null;
	}

	public void destroy()
	{
		// Removes the lifecycle callbacks; quitSafely still handles messages that are already due,
		// then stops the worker and drops later-dated ones.
		application.unregisterActivityLifecycleCallbacks(activityLifecycleCallbacks);
		bgWorkerThread.quitSafely();
	}

	private FNAnalysis analysis;
	public FNAnalysis getAnalysis()
	{
		return analysis;
	}

	public String generateStandAloneGameUID()
	{
		return "";
	}

	public void onLoadingComplete()
	{
		Log.d(Tag, "onLoadingComplete");
		FNLifecycleBroadcast.getInstance().onLoadingComplete();
		analysis.onLoadingComplete();
	}

	// 角色、帐号
	public void onCreateRole(String uid, int server, String character)
	{
		Log.d(Tag, "onCreateRole(" + uid + ", " + server + ", " + character + ")");
		FNLifecycleBroadcast.getInstance().onCreateRole(uid, server, character);
	}

	//登录载入角色
	public void onLogin(FNRoleinfo roleinfo)
	{
		Log.d(Tag, "onLogin( + " + roleinfo.RoleId + ", " + roleinfo.ZoneId + ")");
		// initRole runs first so FNUserinfo holds the role before listeners run. The broadcast
		// takes level before zone and role, while FNAnalysis takes zone and role before level.
		FNUserinfo.getInstance().initRole(roleinfo);
		FNLifecycleBroadcast.getInstance().onPlayerLogin(FNUserinfo.getInstance().LoginType + "", FNUserinfo.getInstance().FnUid, roleinfo.Level, roleinfo.ZoneId, roleinfo.RoleId,roleinfo.IsGs);
		analysis.onPlayerLogin(FNUserinfo.getInstance().LoginType + "", FNUserinfo.getInstance().FnUid, roleinfo.ZoneId, roleinfo.RoleId, roleinfo.Level,roleinfo.IsGs);
	}

	//创建帐号
	public void onPlayerRegister(String accountType, String uid)
	{
		Log.d(Tag, "onPlayerRegister(" + accountType + ", " + uid + ")");
		FNLifecycleBroadcast.getInstance().onPlayerRegister(accountType, uid);
		analysis.onPlayerRegister(accountType, uid);
	}

	//角色升级
	public void onPlayerLevelUp(int level)
	{
		Log.d(Tag, "onPlayerLevelUp(" + level + ")");
		FNLifecycleBroadcast.getInstance().onPlayerLevelUp(level);
		analysis.onPlayerLevelUp(level);
		// FNUserinfo's level changes only after the broadcast and analysis have handled the event.
		FNUserinfo.getInstance().LevelUp(level);
	}

	//角色登出
	public void onPlayerLogout()
	{
		Log.d(Tag, "onPlayerLogout()");
		FNLifecycleBroadcast.getInstance().onPlayerLogout();
		analysis.onPlayerLogout();
	}

	public void initEmulator(){
		is_emulator = false;
		Log.d(Tag, "initEmulator:" + is_emulator);
	}

	void onLifecycleApplicationCreate(Application application)
	{
		// Checked again under this object's lock so that only the first call initializes.
		// isInitialized is set before the process check, so in a secondary process the Application
		// is stored and the call returns without callbacks, identifiers or providers, and later
		// calls there do nothing.
		if(!isInitialized) {
			Log.d(Tag, "FNContext onLifecycleApplicationCreate");
			synchronized (this) {
				if(!isInitialized) {
					isInitialized = true;
					Log.d("FNContext", "FNContext initialize");

					this.application = application;
					if (!ProcessUtil.isMain(application)) {
						Log.d(Tag, "not_main_thread");
						return;
					}

					// Reads through getInstance().getApplicationContext(), which depends on
					// application having been assigned just above.
					isReadPrivacy = FNUtils.getPreferences(FNContext.getInstance().getApplicationContext(), FNUtils.LOCAL_CACHE_PRIVACY, "false").equals("true");
					Log.d(Tag, "LOCAL_CACHE_PRIVACY" + FNUtils.LOCAL_CACHE_PRIVACY);

					activityLifecycleCallbacks = new FNActivityLifecycleCallbacks();
					// Observing the callbacks' Lifecycle is what drives the ON_CREATE to ON_STOP
					// handlers below.
					activityLifecycleCallbacks.getLifecycle().addObserver(this);
					application.registerActivityLifecycleCallbacks(activityLifecycleCallbacks);

					drmid = DrmDevideId.getMd5DeviceId(FNUtils.getApplicationMetaData("FN_APP_ID"));

					if(!"TAP".equals(FNUtils.getApplicationMetaData(application, "FN_CHANNEL_ID"))) {
						Log.d(Tag, "Not TAP GetOaidByCN");
						// The lookup is posted to the worker thread, so initialization continues
						// without waiting for an OAID.
						getInstance().GetOaidByCN();
					}

					isDebug = "true".equals(FNUtils.getApplicationMetaData("FN_DEBUG"));
					guid = GuidHelper.getPrefixedGuid(application);
					// Factories must be added to analysis before this point to take effect here;
					// factories added later need another addProviderFromFactory call.
					analysis.addProviderFromFactory();
					FNLifecycleBroadcast.getInstance().onLifecycleApplicationCreate();

					// Started last, with 3 * 60 * 1000 = 180000, after providers exist and
					// listeners have seen the application-create event.
					FNOnlineTimer.start(3 * 60 * 1000);
				}
			}
		}
	}

	public void GetOaidByMSA()
	{
		// Runs on the worker thread; the account-info query is queued only when the helper reports
		// valid ids.
		getBgThreadHandler().post(()->{
			OaidV2Helper oaidHelper = new OaidV2Helper(new OaidV2Helper.AppIdsUpdater() {
				@Override
				public void onIdsValid() {
					Log.d(Tag, "onIdsValid");
					FNMissions.addQueryAccountInfoMission(null);
				}
			});
			oaidHelper.getDeviceIds(application);
		});
	}

	public void GetOaidByCN()
	{
		// Captured at call time, so the posted task uses the context that was set when this method
		// was called.
		Context ctx = application;
		getBgThreadHandler().post(()->{
			// A cached OAID skips the library lookup and queues the query at once.
			String cachedOaid = OaidV2Helper.getOaid();
			if(!TextUtils.isEmpty(cachedOaid)) {
				Log.d(Tag, "Android_cn_oaid 使用缓存 oaid:" + cachedOaid);
				FNMissions.addQueryAccountInfoMission(null);
				return;
			} else {
				DeviceID.getOAID(ctx, new IGetter() {
					@Override
					public void onOAIDGetComplete(String oaid) {
						Log.d(Tag, "onOAIDGetComplete Android_cn_oaid 获取oaid:" + oaid);
						// On success the OAID is cached under the "oaid" preference before the
						// query is queued.
						if (!TextUtils.isEmpty(oaid)) {
							FNUtils.write2SharedPreferences(ctx, "oaid", oaid);
							FNMissions.addQueryAccountInfoMission(null);
						} else {
							// 获取OAID失败且不存在oaid证书时, 发起账号信息查询
							boolean isExist = FNUtils.isFileExists(ctx, OaidV2Helper.ASSET_FILE_NAME_CERT);
							// An empty result queues the query only when the certificate asset is
							// absent, so with a certificate present this path sends no query.
							if (isExist == false) {
								FNMissions.addQueryAccountInfoMission(null);
							}
						}
					}

					@Override
					public void onOAIDGetError(Exception error) {
						// OAID获取失败
						Log.d(Tag, "onOAIDGetError:" + error.toString());
						// 如果存在oaid证书则不发起账号信息查询
						boolean isExist = FNUtils.isFileExists(ctx, OaidV2Helper.ASSET_FILE_NAME_CERT);
						if (isExist) {
							return;
						} else {
							FNMissions.addQueryAccountInfoMission(null);
						}
					}
				});
			}
		});
	}

	public static String getDeviceId()
	{
		// Recomputed from FN_APP_ID when initialization has not filled it, for example before
		// onLifecycleApplicationCreate or in a secondary process.
		if(drmid==null || "".equals(drmid))
		{
			drmid = DrmDevideId.getMd5DeviceId(FNUtils.getApplicationMetaData("FN_APP_ID"));
		}
		return drmid;
	}

	public static boolean isEmulator()
	{
		return is_emulator;
	}

	public void onLifecycleLaunchActivityNewIntent()
	{
		Log.d(Tag, "onLifecycleLaunchActivityNewIntent");
		// Repeats the activity-create broadcast for a new intent, but unlike the ON_CREATE handler
		// it does not call FNSdk.fireLogin.
		FNLifecycleBroadcast.getInstance().onLifecycleActivityCreate();
	}

	@OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
	void onLifecycleLaunchActivityCreate()
	{
		Log.d(Tag, "onLifecycleLaunchActivityCreate");
		// The broadcast runs before the held login is replayed.
		FNLifecycleBroadcast.getInstance().onLifecycleActivityCreate();
		// A login held until consent is replayed once the game activity exists.
		FNSdk.fireLogin();
	}

	@OnLifecycleEvent(Lifecycle.Event.ON_START)
	void onLifecycleLaunchActivityStart()
	{
		Log.d(Tag, "onLifecycleLaunchActivityStart");
		// This handler and the ones below only forward to FNLifecycleBroadcast; they are reached
		// through the Lifecycle observed during initialization.
		FNLifecycleBroadcast.getInstance().onLifecycleActivityStart();
	}

	@OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
	void onLifecycleLaunchActivityResume()
	{
		Log.d(Tag, "onLifecycleLaunchActivityResume");
		FNLifecycleBroadcast.getInstance().onLifecycleActivityResume();
	}

	@OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
	void onLifecycleLaunchActivityPause()
	{
		Log.d(Tag, "onLifecycleLaunchActivityPause");
		FNLifecycleBroadcast.getInstance().onLifecycleActivityPause();
	}

	@OnLifecycleEvent(Lifecycle.Event.ON_STOP)
	void onLifecycleLaunchActivityStop()
	{
		Log.d(Tag, "onLifecycleLaunchActivityStop");
		FNLifecycleBroadcast.getInstance().onLifecycleActivityStop();
	}
}
