/*
 * Describes one station as public strings and can copy itself. clone relies on Object.clone, so
 * the copy is field by field.
 */
package com.dorrabex.ticket.model;

import java.io.Serializable;

public class Station extends BaseResult implements Serializable, Cloneable {
	private static final long serialVersionUID = 1L;
	
	public String presales;
			
	public String stcode;
			
	public String cityid;
	
	public String stname;
	
	public String local;
	
	public String phone;
	
	public String longitude;
	
	public String latitude;
	
	public String address;
	
	public String spcode;
	
	public String endStationName;
	
	public String contact;

	@Override
	public Station clone() {
		Station obj = null;
		try {
			// This cannot throw here, because the class implements Cloneable, so clone returns a
			// non-null copy.
			obj = (Station) super.clone();
		} catch (CloneNotSupportedException e) {
			// impossible;
			e.printStackTrace();
		}
		return obj;
	}
}
