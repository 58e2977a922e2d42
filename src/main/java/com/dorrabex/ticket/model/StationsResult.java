/*
 * A result carrying a list of stations; the list stays null until assigned.
 */
package com.dorrabex.ticket.model;

import java.io.Serializable;
import java.util.List;

public class StationsResult extends BaseResult implements Serializable {
	private static final long serialVersionUID = 1L;
	
	public List<Station> stations;

}
