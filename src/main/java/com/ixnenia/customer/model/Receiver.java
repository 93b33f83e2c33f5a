/*
 * A contact whose value constructor fixes the type to TYPE_RECEIVER; from JSON, the type comes
 * from the "type" key.
 */
package com.ixnenia.customer.model;

import org.json.JSONObject;

public class Receiver extends MyContact {

	public Receiver(String name, String phone, District district, String address) {
		super(name, phone, district, address, TYPE_RECEIVER);
	}
	
	public Receiver(JSONObject jsonReceiver) {
		super(jsonReceiver, TYPE_RECEIVER);
	}

}
