package com.fensatec.util;

public class VersionCompare {

    /**
     * This is an efficient version compare which does not require creating an
     * extra heap objects for fast run-times. Ex: compare2("1.2.0","1.1.9")
     *
     * @return 1 if str1 is greater than str2 -1 if str1 is smaller 0 if str1 is
     * equal to str2
     */

    public static int compare2(String str1, String str2) {
        int i1 = 0, i2 = 0;
        int s1 = 0, s2 = 0;
        int len1 = str1.length();
        int len2 = str2.length();

        // Each pass reads one dot-separated segment from both strings and compares it as a number.
        // A string that has run out gives 0, so "1.2" equals "1.2.0", and "1.10" beats "1.9"
        // because 10 > 9.
        for (; ; ) {
            for (; i1 < len1; ) {
                char c = str1.charAt(i1++);
                if (c >= '0' && c <= '9') {
                    s1 = 10 * s1 + c - '0';
                } else {
                    if (c == '.') {
                        break;
                    }
                    // Ignore all other characters
                }
            }
            for (; i2 < len2; ) {
                char c = str2.charAt(i2++);
                if (c >= '0' && c <= '9') {
                    s2 = 10 * s2 + c - '0';
                } else {
                    if (c == '.') {
                        break;
                    }
                    // Ignore all other characters
                }
            }
            // The first unequal segment decides the result. Later segments are never read.
            if (s1 < s2) {
                return -1;
            }
            if (s1 > s2) {
                return 1;
            }
            // Both are reset so the next segment starts from zero.
            s1 = 0;
            s2 = 0;
            if (i1 >= len1 && i2 >= len2) {
                return 0;
            }
        }
    }
}
