/*
 * A result carrying a list of schemes, initialised empty so it is not null unless reassigned.
 */
package com.dorrabex.ticket.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SchemeListResult extends BaseResult implements Serializable {
	private static final long serialVersionUID = 1L;
	
	public List<Scheme> schemes = new ArrayList<Scheme>(1);

}
