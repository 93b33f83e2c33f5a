/*
 * Holds recipient details for a delivery and adds nothing to BwsContact. Both constructors pass
 * their name, phone, address and coordinates, or the JSON object, straight to it.
 */
package com.ixnenia.customer.module.bws.object;

import com.ixnenia.customer.module.address.bwsAddress.BwsContact;

import org.json.JSONObject;

/**
 * 精品外送-收件人信息
 */
public class BwsReceiver extends BwsContact {


    public BwsReceiver(String name, String phone, String address, double lng, double lat) {
        super(name, phone, address, lng, lat);
    }

    public BwsReceiver(JSONObject jsonReceiver) {
        super(jsonReceiver);
    }
}
