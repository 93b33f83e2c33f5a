package com.ixnenia.customer.module.order.object;

import com.ixnenia.customer.module.address.object.District;
import com.ixnenia.customer.module.address.object.MyContact;

import org.json.JSONObject;

public class Receiver extends MyContact {

	/**
	 * Same as Sender, except that it passes TYPE_RECEIVER instead of TYPE_SENDER to MyContact.
	 */
	public Receiver(String name, String phone, District district, String address, double lng, double lat) {
		super(name, phone, district, address, TYPE_RECEIVER, lng, lat);
	}

	public Receiver(JSONObject jsonReceiver) {
		super(jsonReceiver);
	}
}
