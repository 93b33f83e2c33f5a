/*
 * Builds request URLs from nested class names and names the reply's top-level fields. getPath
 * walks up through enclosing classes, so the nesting of classes mirrors the URL path, and
 * getFullPath puts the current server URL in front.
 */
package com.ixnenia.framework.model;

import com.ixnenia.framework.KDLApplication;

public class KDLHttpConst {

    public static int IDLE_ID = -1;

    public static String getServerUrl() {
        return KDLApplication.getServerUrl();
    }

    /**
     * Recurses outward, for example getPath(Track.find.class) gives "Track/find". A top-level
     * class gives just its simple name.
     */
    public static String getPath(Class<?> clazz) {
        Class<?> enclosingClazz = clazz.getEnclosingClass();

        String ret = clazz.getSimpleName();
        if(null != enclosingClazz) {
            ret = getPath(enclosingClazz) + "/" + ret;
        }

        return ret;
    }

    public static String getFullPath(Class<?> clazz) {
        // No separator is inserted, so the server URL must end with a slash for the path to join
        // correctly.
        return getServerUrl() + getPath(clazz);
    }

    public static class errno {
        /**
         * The JSON key comes from the class's simple name, so renaming the class changes the key.
         */
        public static final String NAME = errno.class.getSimpleName();
        public static final int RESULT_SUCESS = 1;
        public static final int RESULT_FORCE_UPDATE = 101101008;	// version error
        public static final int RESULT_AUTH_FAIL = 103101001;		// auth error
    }

    public static class errmsg {
        public static final String NAME = errmsg.class.getSimpleName();
    }

    public static class data {
        public static final String NAME = data.class.getSimpleName();
    }
}
