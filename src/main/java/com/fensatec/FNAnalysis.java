/*
 * Collects game statistics events and sends them out on two paths. Most handlers turn an event
 * into a report mission queued through FNMissions, while the ad-video handlers first hand the
 * event to every registered IAnalysisProvider. Providers come either directly through
 * addAnalysisProvider or from factories that addProviderFromFactory runs during FNContext
 * initialization, and each provider is also registered as a plugin on that context.
 * onLoadingComplete writes appLoadDuration, which the register and login handlers read later, so
 * it carries a measured value only if loading finished before them.
 */
package com.fensatec;

import android.content.Context;
import android.util.Log;

import com.fensatec.missions.FNMissions;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

//分发统计事件给各个 provider，并通过 FNMissions 上报
public class FNAnalysis
{
	private static String Tag = FNAnalysis.class.getSimpleName();
	protected Context appCtx;
	protected FNContext fnCtx;
	/**
	 * Kept free of duplicates (by equals) by addAnalysisProvider; visited in insertion order.
	 */
	protected List<IAnalysisProvider> providers = new ArrayList<>();

	/**
	 * gameLaunchTime must be an epoch time in milliseconds, since onLoadingComplete subtracts it
	 * from the current Date time; 0 means unset and disables the load measurement.
	 */
	public long gameLaunchTime = 0;
	public long gameStartTime  = 0;
	public long appLoadDuration = 0;
	public long lastResumeTime = 0;
	public long lastPauseTime  = 0;

	public interface IProviderHandler {
		void handleProvider(IAnalysisProvider provider);
	}

	public interface IAnalysisProviderFactory {
		IAnalysisProvider create(FNContext fnCtx);
	}

	public FNAnalysis(FNContext fnCtx) {
		this.fnCtx = fnCtx;
		this.appCtx = fnCtx.getApplicationContext();
	}

	public void reportGoodsBehavior(JSONObject jsonobj) {
		try {
			// Tags the caller's object in place, so the passed JSONObject is changed; if put fails
			// the error is only printed and nothing is reported.
			jsonobj.put("event_type", "goods");
			FNMissions.reportActivityBehavior(jsonobj,"/stats/report/goods_flow");
		}catch (JSONException e){
			e.printStackTrace();
		}
	}
	public void reportGrowthBehavior(JSONObject jsonobj) {
		try {
			jsonobj.put("event_type", "growth");
			FNMissions.reportActivityBehavior(jsonobj, "/stats/report/goods_flow");
		}catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sent as-is, without adding an event_type tag.
	 */
	public void reportActivityBehavior(JSONObject jsonobj) {
		FNMissions.reportActivityBehavior(jsonobj, "/stats/report/game_activity");
	}

	/**
	 * A HashSet, so a factory added twice is kept once, and factories do not run in the order they
	 * were added.
	 */
	Set<IAnalysisProviderFactory> analysisProviderFactories = new HashSet<>();
	public void addAnalysisFactory(IAnalysisProviderFactory factory) {
		analysisProviderFactories.add(factory);
	}

	/**
	 * Calls each factory with the owning context and registers only non-null results; calling this
	 * again runs every factory again, and new instances are deduplicated only through equals.
	 */
	public void addProviderFromFactory() {
		Iterator<IAnalysisProviderFactory> it = analysisProviderFactories.iterator();
		while(it.hasNext()) {
			IAnalysisProvider provider = it.next().create(fnCtx);
			if(null != provider) {
				addAnalysisProvider(provider);
			}
		}
	}

	/**
	 * The contains check prevents double list entries, but plugin registration runs on every call;
	 * FNContext.addPlugin does its own contains check.
	 */
	public void addAnalysisProvider(IAnalysisProvider provider) {
		if (!providers.contains(provider)) {
			providers.add(provider);
		}
		fnCtx.addPlugin(provider);
	}

	public void forEachProviders(IProviderHandler iter) {
		// size() is read on each pass, so providers added by a handler during the loop are also
		// visited.
		for (int i = 0; i < providers.size(); ++i) {
			iter.handleProvider(providers.get(i));
		}
	}

	//加载完毕
	public void onLoadingComplete()
	{
		Log.d(Tag, "onLoadingComplete");

		// 加载时间太长直接过
		long loadedTime = new Date().getTime();
		// Example: launch at 1,000,000 and loaded at 1,045,000 gives 45,000 ms, which is stored;
		// loaded at 1,070,000 gives 70,000 ms, which fails the 60-second limit, and
		// appLoadDuration keeps its earlier value.
		long diffTime   = loadedTime - gameLaunchTime;
		if (gameLaunchTime != 0 && diffTime < 60 * 1000) {
			appLoadDuration = loadedTime - gameLaunchTime;
			Log.d("FNAnalysis", "game loading duration: " + appLoadDuration + "ms");
		}
	}

	//创建帐号
	public void onPlayerRegister(String accountType, String account)
	{
		Log.d(Tag, "onPlayerRegister(" + accountType + ", " + account + ")");

		// Sends whatever appLoadDuration holds, 0 if loading never completed within the limit.
		FNMissions.addAppLoadTimeReportMission(appLoadDuration);
	}

	//登录载入角色
	public void onPlayerLogin(String accountType, String account, int server, int character, int level)
	{
		Log.d(Tag, "onPlayerLogin(" + accountType + ", " + account + ", " + level + ")");

		// level is only logged; the UID mission gets account, server and character with isGs fixed
		// to false.
		FNMissions.addAppLoadTimeReportMission(appLoadDuration);

		FNMissions.addPlayerUIDReportMission(account, server, character, false);
	}

	/**
	 * Same as the overload above, but the caller supplies isGs.
	 */
	public void onPlayerLogin(String accountType, String account, int server, int character, int level, boolean isGs)
	{
		Log.d(Tag, "onPlayerLogin(" + accountType + ", " + account + ", " + level + ")");

		FNMissions.addAppLoadTimeReportMission(appLoadDuration);

		FNMissions.addPlayerUIDReportMission(account, server, character, isGs);
	}

	//角色升级
	public void onPlayerLevelUp(int level)
	{
		Log.d(Tag, "onPlayerLevelUp(" + level + ")");
		FNMissions.addPlayerLevelReportMission(level);
	}

	//角色登出
	public void onPlayerLogout()
	{
		Log.d("FNAnalysis", "onPlayerLogout()");
	}

	//显示广告视频按钮
	public void onADVideoButtonShow(String scene) {
		Log.d(Tag, "onADVideoButtonShow()");
		// Providers are called first, so an exception thrown by a provider propagates and the
		// mission is never queued.
		forEachProviders(ip -> ip.onADVideoButtonShow(scene));
		FNMissions.addAdVideoButtonShowReportMission(scene);
	}

	//广告视频开始播放
	public void onADVideoPlayStart(String scene, String adAttr)
	{
		Log.d(Tag, "onADVideoPlayStart()");
		forEachProviders(ip -> ip.onADVideoPlayStart(scene, adAttr));
		FNMissions.addAdVideoPlayStartReportMission(scene, adAttr);
	}

	//广告视频播放成功
	public void onADVideoPlayComplete(String scene, String adAttr)
	{
		Log.d(Tag, "onADVideoPlayComplete()");
		forEachProviders(ip -> ip.onADVideoPlayComplete(scene, adAttr));
		FNMissions.addAdVideoPlayCompleteReportMission(scene, adAttr);
	}
}
