/*
 * Concrete payment entry activity inheriting all behavior from WXPayBaseEntryActivity.
 */
package com.dalvovan.boomegg.wxapi;

import com.fensatec.libweixinpay.WXPayBaseEntryActivity;

public class WXPayEntryActivity extends WXPayBaseEntryActivity {

}
