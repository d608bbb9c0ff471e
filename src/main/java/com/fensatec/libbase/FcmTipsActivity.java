/*
 * Prompts for real-name verification: it reports its display, then either opens an empty entry
 * dialog or quits the whole process after a delay.
 */
package com.fensatec.libbase;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.fensatec.FNSdk;
import com.fensatec.analysis.FNActInfo;
import com.fensatec.user.FNUserinfo;
import com.fensatec.util.ResourceUtil;

public class FcmTipsActivity extends Activity
{
	@Override
    public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(ResourceUtil.getResourcesIdByName(this, "layout", "fn_fcm_tips_dialog"));
		FcmReport.report("fcm_tips", "show", 0);
		FNSdk.reportActivityBehavior(new FNActInfo("100",
											  "realname",
											  "show",
											  (FNUserinfo.getInstance().IsNewDevice) ? "1" : "0"));
	}
	
	public void onToFcm(View view)
	{
		FcmReport.report("fcm_tips", "yes", 0);
		finish();
		// Empty strings open the entry dialog with no preset name or id.
		AntiAddiction.showFcmDailog("", "");
	}
	public void onExit(View view)
	{
		FcmReport.report("fcm_tips", "quit", 0);
		// After 1000 ms the screen finishes and System.exit(0) ends the process; the quit report
		// is issued before the delay starts.
		new Handler().postDelayed(new Runnable()
		{

			@Override
			public void run()
			{
				FcmTipsActivity.this.finish();
				System.exit(0);
			}

		}, 1000);
	}
	@Override
	public void finish()
	{
		super.finish();
		overridePendingTransition(0, 0);
	}
}
