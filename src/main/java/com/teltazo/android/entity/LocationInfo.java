/*
 * Holds a position fix and its address parts in public fields that callers fill in. toString lists
 * every field and prints null for any left unset.
 */
package com.teltazo.android.entity;

public class LocationInfo {
	
	public Double latitude;
	public Double longitude;
	public String country;
	public String countryCode;
	public String region;
	public String city;
	public String street;
	public String address;
	public Float accuracy;
	public Long time;
	
	/**
	 * There is no JSON constructor, so every field starts as null until a caller assigns it.
	 */
	public LocationInfo(){}

	@Override
	public String toString() {
		return "LocationInfo [latitude=" + latitude + ", longitude="
				+ longitude + ", country=" + country + ", countryCode="
				+ countryCode + ", region=" + region + ", city=" + city
				+ ", street=" + street + ", address=" + address
				+ ", accuracy=" + accuracy + ", time=" + time + "]";
	}
	

}
