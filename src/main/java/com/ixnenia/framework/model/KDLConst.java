/*
 * Defines two string constants for use elsewhere.
 */
package com.ixnenia.framework.model;

public class KDLConst {

    public static final String BWS_CARRIER_STATUS = "bwsCarrierStatus";
    public static final String BWS_IS_CARRIER_WORKING = "isCarrierWorking";
}
