/*
 * Holds lookup details for a phone, such as province and city codes and names, in a result.
 */
package com.dorrabex.ticket.model;

import java.io.Serializable;

public class TelPhone extends BaseResult implements Serializable {
	public String imsi;
	
	public String phone;
	
	public String provcode;
	
	public String cityid;
	
	public String provname;
	
	public String cityname;
	
	public String active;
	
	public String citycode;

}
