package com.fensatec.util;

/**
 * 未成年等级. The ordinal is sent as fcm_minor and equals the server's minor_level.
 */
public enum Minor {
    ADULT,
    OVER16,
    OVER8,
    UNDER8
}
