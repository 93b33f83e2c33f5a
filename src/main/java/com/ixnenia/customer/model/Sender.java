/*
 * A contact whose value constructor fixes the type to TYPE_SENDER; from JSON, the type comes from
 * the "type" key.
 */
package com.ixnenia.customer.model;

import org.json.JSONObject;

public class Sender extends MyContact {

	public Sender(String name, String phone, District district, String address) {
		super(name, phone, district, address, TYPE_SENDER);
	}
	
	public Sender(JSONObject jsonSender) {
		super(jsonSender, TYPE_SENDER);
	}

}
