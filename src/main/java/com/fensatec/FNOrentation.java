package com.fensatec;

/**
 * Orientation reapplied to the main activity on every resume; -1 leaves it untouched.
 */
public class FNOrentation {
    public static int orientation = -1;
}
