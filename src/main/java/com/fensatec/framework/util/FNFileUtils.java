/*
 * Declares an empty utility class with no members.
 */
package com.fensatec.framework.util;

public class FNFileUtils {
}
