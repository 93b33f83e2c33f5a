/*
 * Holds one express company's id, name, phone and logo, filled from the JSON keys id, name, phone
 * and logo and open to later change through its setters.
 */
package com.ixnenia.customer.module.expressCompany.object;

import org.json.JSONException;
import org.json.JSONObject;

public class Express {

	/**
	 * The id is kept as a String, unlike the int ids in Company.
	 */
	private String mExpressId;
	private String mExpressName;
	private String mExpressPhone;
	private String mExpressLogo;
	
	public Express(JSONObject companyObj){
		// Each key is checked with has before it is read, and a read failure only prints a stack
		// trace, so a missing or failed key leaves that field null while the others still fill.
		if (companyObj.has("id")) {
	    	try {
				mExpressId = companyObj.getString("id");
			} catch (JSONException e) {
				e.printStackTrace();
			}
	    }
		if (companyObj.has("name")) {
	    	try {
				mExpressName = companyObj.getString("name");
			} catch (JSONException e) {
				e.printStackTrace();
			}
	    }
		if (companyObj.has("phone")) {
	    	try {
				mExpressPhone = companyObj.getString("phone");
			} catch (JSONException e) {
				e.printStackTrace();
			}
	    }
		if (companyObj.has("logo")) {
	    	try {
				mExpressLogo = companyObj.getString("logo");
			} catch (JSONException e) {
				e.printStackTrace();
			}
	    }
	}
	public void setExpressId(String expressId){
		this.mExpressId = expressId;
	}
	
	public String getExpressId(){
		return this.mExpressId;
	}
	
	public void setExpressName(String expressName){
		this.mExpressName = expressName;
	}
	
	public String getExpressName(){
		return this.mExpressName;
	}
	
	public void setExpressPhone(String expressPhone){
		this.mExpressPhone = expressPhone;
	}
	
	public String getExpressPhone(){
		return this.mExpressPhone;
	}
	
	public void setExpressLogo(String expressLogo){
		this.mExpressLogo = expressLogo;
	}
	
	public String getExpressLogo(){
		return this.mExpressLogo;
	}
}
