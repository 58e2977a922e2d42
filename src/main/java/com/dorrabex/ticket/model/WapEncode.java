/*
 * A result carrying an encoded payload, its signature and related key and provider strings as
 * public fields.
 */
package com.dorrabex.ticket.model;

import java.io.Serializable;

public class WapEncode extends BaseResult implements Serializable{
	private static final long serialVersionUID = 1L;
	
	public String encode;
	
	public String sign;
	
	public String rsaAlipayPublic;
	
	public String sysProvider;
	
	public String sp_id;

}
