/*
 * Carries one set of provider settings as public string fields, each starting as an empty string
 * rather than null.
 */
package com.dorrabex.ticket.model;

import java.io.Serializable;

public class SPInfo implements Serializable{
	private static final long serialVersionUID = 1L;

	public String spcode="";
	
	public String cityid="";
	
	public String url="";
	
	public String preSellTime="";
	
	public String contactNums="";
	
	public String getTicketLimit="";
	
	public String ticketProvider="";
	
	public String getTicketNeeded="";
	
}
