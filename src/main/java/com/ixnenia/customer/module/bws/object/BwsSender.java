/*
 * Holds sender details for a delivery and adds nothing to BwsContact. Both constructors hand their
 * arguments, or the JSON object, straight to it.
 */
package com.ixnenia.customer.module.bws.object;

import com.ixnenia.customer.module.address.bwsAddress.BwsContact;

import org.json.JSONObject;

/**
 * 精品外送-发件人信息
 */
public class BwsSender extends BwsContact{


    public BwsSender(String name, String phone, String address, double lng, double lat) {
        super(name, phone, address, lng, lat);
    }

    public BwsSender(JSONObject jsonSender) {
        super(jsonSender);
    }
}
