/*
 * Second-step dialog shown after the privacy policy is rejected: refusing closes it and exits
 * through FNPrivacyWebActivity, while going back only closes it.
 */
package com.fensatec.libprivacy;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.fensatec.util.ResourceUtil;

public class FNPrivacyConfirmActivity extends Activity {

	private static String Tag = FNPrivacyConfirmActivity.class.getSimpleName();

	/**
	 * Package-visible so FNPrivacyWebActivity.onNo can skip opening a duplicate; set in onCreate
	 * and cleared in finish().
	 */
	static FNPrivacyConfirmActivity instance = null;

	@Override
	protected void onCreate(Bundle savedInstanceState)
    {
		super.onCreate(savedInstanceState);
		instance = this;
		  
		setContentView(ResourceUtil.getResourcesIdByName(this, "layout", "fn_privacy_confirm"));
	}
	
	public void onRefuseBtnClick(View view) {
		finish();
		// If the policy screen is already gone, refusing only closes this dialog.
		if(FNPrivacyWebActivity.instance == null)
			return;
		FNPrivacyWebActivity.instance.exitGame();
	}

	public void onBackBtnClick(View view) {
		finish();
	}

	@Override
	public void finish() {
		instance = null;
		super.finish();
		overridePendingTransition(0, 0);
	}

	@Override
	public void onBackPressed()
	{
		// the back key is ignored on this dialog
		Log.d(Tag, "onBackPressed");
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		Log.d(Tag, "onResume");
	}
	
}
