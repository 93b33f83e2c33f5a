package com.ixnenia.customer.module.order.object;

import com.ixnenia.customer.module.address.object.District;
import com.ixnenia.customer.module.address.object.MyContact;

import org.json.JSONObject;

public class Sender extends MyContact {

	/**
	 * Same as Receiver, except that it passes 1 instead of 0 to MyContact.
	 */
	public Sender(String name, String phone, District district, String address, double lng, double lat) {
		super(name, phone, district, address, 1, lng, lat);
	}

	public Sender(JSONObject jsonSender) {
		super(jsonSender);
	}

}
