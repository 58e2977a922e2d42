/*
 * Holds one scheduled trip as public strings, plus the linked start city, end city and start
 * station objects. It defines equality and hashing so that schemes behave consistently in
 * hash-based collections. Two schemes match on number and depot, plus either the provider code
 * when both have one or the selected date otherwise.
 */
package com.dorrabex.ticket.model;

import java.io.Serializable;

public class Scheme implements Serializable {
	private static final long serialVersionUID = 1L;
	
	public String no;
	
	public String name;
	
	public String selectDate;
	
	public String checkin;
	
	public String departname;
	
	public String destname;
	
	public String termstation;

	public String nature;
	
	public String time;
	
	public EndCity endCity;
	
	public City startCity;
	
	public Station startStation;
	
	public String needTime;
	
	public String remaintickets;
	
	public String status;
	
	public String memo;
	
	public String price;
	
	public String firsttime;
	
	public String lasttime;
	
	public String carlevel;
	
	public String spcode;
	
	public String depot;
	
	public String halfprice;
	
	public String contains;
	
	public String level;
	
	public String faretype;
	
	public String type;
	
	public String consultPrice;
	
	public String distance;
	
	public String destcode;
	
	public String departarea;
	
	public String ownerdepot;
	
	public String areadepot;
	
	public String park;
	
	@Override
	public boolean equals(Object object) {
		// Any non-Scheme argument, including null, is unequal.
		if (object != null && object instanceof Scheme) {
			Scheme scheme = (Scheme) object;
			// The provider code is compared only when both sides have one. Example: equal no and
			// depot but different non-null spcode values give false. If either spcode is null, the
			// same pair is compared by selectDate instead.
			if (scheme.spcode != null && spcode !=null) {
				return scheme.no.equals(no) && scheme.depot.equals(depot) && scheme.spcode.equals(spcode);
			} else {
				return scheme.no.equals(no) && scheme.depot.equals(depot) && scheme.selectDate.equals(selectDate);
			}	
		} else {
			return false;
		}
	}

	/**
	 * From no and depot only, which every pair of equal schemes shares.
	 */
	@Override
	public int hashCode() {
		return (no + "|" + depot).hashCode();
	}
	
}
