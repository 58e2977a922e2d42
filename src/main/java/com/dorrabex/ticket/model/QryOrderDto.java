/*
 * Holds one order record as public string fields, along with the result fields it inherits from
 * BaseResult. There are no accessors, so callers read and assign the fields directly.
 */
package com.dorrabex.ticket.model;

import java.io.Serializable;

/**
 * Every value here is a String, including prices, counts and times, so any arithmetic or date
 * handling must parse it first.
 */
public class QryOrderDto extends BaseResult implements Serializable {
	private static final long serialVersionUID = 1L;
	
	public String ticketBarcode;
	
	public String ticketno;
	
	public String status;
	
	public String unionPrice;
	
	public String totalPrice;
	
	public String orderId;
	
	public String sporderid;
	
	public String order_source;
	
	public String userName;
	
	public String userContact;
	
	public String ticketNum;
	
	public String idcard;
	
	public String departDate;
	
	public String departStcode;
	
	public String departStname;
	
	public String destStcode;
	
	public String destStname;
	
	public String departTime;
	
	public String ticketLevel;
	
	public String ownerStcode;
	
	public String ticketName;
	
	public String ticketSeatlist;
	
	public String orderPhone;
	
	public String orderTime;
	
	public String userAddress;
	
	public String ticketSaleTime;
	
	public String payType;
	
	public String userEmail;
	
	public String ticketDepot;
	
	public String ticketSign;
	
	public String spcode;
	
	public String ticketFwcode;
	
	public String baf;
	
}
