/*
 * Keeps the app's customer profile and device identity in persistent preferences through
 * PrefUtils, with one string key per field, and holds no field values itself. Callers reach it
 * through the lazily created shared() instance. Each getter reads its key with an empty-string
 * default and each setter overwrites that key, so values survive restarts. getDeviceId is the only
 * method that writes when read, creating an id the first time none is stored.
 */
package com.galdevan.ihp;

import android.text.TextUtils;

import com.galdevan.ihp.utils.PrefUtils;

import java.util.UUID;

public class Customer {
	/**
	 * Volatile so that a thread which finds a non-null value in shared() without taking the lock
	 * also sees a fully constructed object.
	 */
	private static volatile Customer sInstance;
	public static Customer shared() {
		if (sInstance == null) {
			synchronized (Customer.class) {
				// Checked again under the lock because two threads can both pass the outer check;
				// only the first to enter creates the instance.
				if (sInstance == null)
					sInstance = new Customer();
			}
		}
		return sInstance;
	}

	/**
	 * Returns "" when no id has been saved, so an unset value and a saved empty string read the
	 * same; this holds for every getter below.
	 */
	public String getId(){
		return PrefUtils.getString("user__Id", "");
	}
	public void setId(String id){
		PrefUtils.saveString("user__Id", id);
	}

	public String getrefBy(){
		return PrefUtils.getString("refBy", "");
	}
	public void setRefBy(String id){
		PrefUtils.saveString("refBy", id);
	}

	public String getUserId() {
		return PrefUtils.getString("pref__user_loyalty_id", "");
	}

	public void setUserId(String userId) {
		PrefUtils.saveString("pref__user_loyalty_id", userId);
	}
	public String getSquareId() {
		return PrefUtils.getString("pref__customer_id", "");
	}

	public void setSquareId(String customerId) {
		PrefUtils.saveString("pref__customer_id", customerId);
	}

	public String getGivenName() {
		return PrefUtils.getString("pref__customer_given_name", "");
	}

	public void setGivenName(String givenName) {
		PrefUtils.saveString("pref__customer_given_name", givenName);
	}

	public String getFamilyName() {
		return PrefUtils.getString("pref__customer_family_name", "");
	}

	public void setFamilyName(String familyName) {
		PrefUtils.saveString("pref__customer_family_name", familyName);
	}

	public String getEmail() {
		return PrefUtils.getString("pref__customer_email", "");
	}

	public void setEmail(String email) {
		PrefUtils.saveString("pref__customer_email", email);
	}


	public String getAddress() {
		return PrefUtils.getString("pref__customer_address", "");
	}

	public void setAddress(String address) {
		PrefUtils.saveString("pref__customer_address", address);
	}

	public String getAddress2() {
		return PrefUtils.getString("pref__customer_address2", "");
	}

	public void setAddress2(String address2) {
		PrefUtils.saveString("pref__customer_address2", address2);
	}

	public String getCity() {
		return PrefUtils.getString("pref__customer_city", "");
	}

	public void setCity(String city) {
		PrefUtils.saveString("pref__customer_city", city);
	}


	public String getZip() {
		return PrefUtils.getString("pref__customer_zip", "");
	}

	public void setZip(String zip) {
		PrefUtils.saveString("pref__customer_zip", zip);
	}


	public String getStreet() {
		return PrefUtils.getString("pref__customer_street", "");
	}

	public void setStreet(String street) {
		PrefUtils.saveString("pref__customer_street", street);
	}

	public String getdelivType() {
		return PrefUtils.getString("pref__customer_delivType", "");
	}

	public void setdelivType(String delivType) {
		PrefUtils.saveString("pref__customer_delivType", delivType);
	}

	public String getSpecial() {
		return PrefUtils.getString("pref__customer_special", "");
	}

	public void setSpecial(String special) {
		PrefUtils.saveString("pref__customer_special", special);
	}

	public String getState() {
		return PrefUtils.getString("pref__customer_state", "");
	}

	public void setState(String state) {
		PrefUtils.saveString("pref__customer_state", state);
	}


	/**
	 * Synchronized so that two first calls on the shared instance cannot both find no id and save
	 * two different ones; later calls return the stored value. A generated id has the 36-character
	 * UUID form, 32 hex digits grouped 8-4-4-4-12, with its letters upper-cased.
	 */
	public synchronized String getDeviceId() {
		String deviceId = PrefUtils.getString("pref_device_id", "");

		// generate and persist a device id on first use
		if (TextUtils.isEmpty(deviceId)) {
			PrefUtils.saveString("pref_device_id", UUID.randomUUID().toString().toUpperCase());
			deviceId = PrefUtils.getString("pref_device_id", "");
		}

		return deviceId;
	}
}
