/*
 * Stand-in for the in-house com.android.framework.nan utility library (not served by any
 * registry): small string helpers.
 */
package com.android.framework.nan.util;

public class NanTools {
    public static boolean isNullOrEmpty(String s) {
        return s == null || s.length() == 0;
    }
}
