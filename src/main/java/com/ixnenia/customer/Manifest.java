/*
 * Holds two permission name strings as constants under a nested permission class.
 */
package com.ixnenia.customer;

public final class Manifest {
    public static final class permission {
        public static final String BAIDU_LOCATION_SERVICE = "android.permission.BAIDU_LOCATION_SERVICE";
        public static final String JPUSH_MESSAGE = "com.ixnenia.customer.permission.JPUSH_MESSAGE";
    }
}
