package com.ixnenia.customer.module.order.object;

import com.ixnenia.customer.module.address.object.District;
import com.ixnenia.customer.module.address.object.MyContact;

import org.json.JSONObject;

public class Sender extends MyContact {

	/**
	 * Same as Receiver, except that it passes TYPE_SENDER instead of TYPE_RECEIVER to MyContact.
	 */
	public Sender(String name, String phone, District district, String address, double lng, double lat) {
		super(name, phone, district, address, TYPE_SENDER, lng, lat);
	}

	public Sender(JSONObject jsonSender) {
		super(jsonSender);
	}

}
