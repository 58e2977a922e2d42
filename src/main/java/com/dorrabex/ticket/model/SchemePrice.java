/*
 * Holds one scheme's price-related strings, keyed by its number, in a result.
 */
package com.dorrabex.ticket.model;

public class SchemePrice extends BaseResult {
	private static final long serialVersionUID = 1L;

	public String checkin;
	
	public String baf;
	
	public String price;
	
	public String park;
	
	public String no;
	
}
