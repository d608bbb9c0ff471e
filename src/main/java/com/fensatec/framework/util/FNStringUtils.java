/*
 * True for a non-null, non-empty string; whitespace-only strings pass.
 */
package com.fensatec.framework.util;

public class FNStringUtils {
    public static boolean isNotNullOrEmpty(String str) {
        return str != null && !str.isEmpty();
    }
}
