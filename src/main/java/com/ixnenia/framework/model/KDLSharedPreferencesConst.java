/*
 * Names the shared-preferences keys for server choice, log output, version-check state and auth
 * failure. EngineerModeActivity and VersionChecker read and write several of these keys.
 */
package com.ixnenia.framework.model;

public class KDLSharedPreferencesConst {

    public static final String isOutputLogfile = "isOutputLogfile";
    public static final String customizationServerUrl = "customizationServerUrl";

    /**
     * The field is named serverEVN, but the stored key string is serverEnv.
     */
    public static final String serverEVN = "serverEnv";

    public static final String hasNewVersion = "hasNewVersion";
    public static final String newVersionNum = "newVersionNum";
    public static final String needForceUpdate = "needForceUpdate";
    public static final String newVersionUrl = "newVersionUrl";
    public static final String newVersionReleaseNote = "newVersionReleaseNote";

    public static final String versionCheckTime = "versionCheckTime";
    public static final String notUpdate = "notUpdate";

    public static final String authFail = "authFail";
}
