/*
 * Concrete entry activity taking all its behavior from WXBaseEntryActivity.
 */
package com.dalvovan.boomegg.wxapi;

import com.fensatec.libweixinpay.WXBaseEntryActivity;

public class WXEntryActivity extends WXBaseEntryActivity {
}
