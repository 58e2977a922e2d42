/*
 * Wraps a list of Station entries with BaseResult status. The list starts empty.
 */
package com.dorrabex.ticket.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class List4Station extends BaseResult implements Serializable {

    private static final long serialVersionUID = 1L;

    public List<Station> stationList = new ArrayList<Station>(1);

}
