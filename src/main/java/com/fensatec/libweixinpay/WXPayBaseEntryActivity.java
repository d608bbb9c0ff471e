package com.fensatec.libweixinpay;

/**
 * WeChat sends pay answers to the pay entry activity; WXBaseEntryActivity handles them.
 */
public class WXPayBaseEntryActivity extends WXBaseEntryActivity {
}
