/*
 * A result carrying a version string, a list of provider settings, a keep time and a splash
 * address.
 */
package com.dorrabex.ticket.model;

import java.io.Serializable;
import java.util.List;

public class UserLogResult extends BaseResult implements Serializable {
	private static final long serialVersionUID = 1L;
	
	public String version;
	
	public List<SPInfo> infolist;
	
	public String keep_time;

	public String splash_url;
}
