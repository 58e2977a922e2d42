/*
 * Wraps a list of Customer records with BaseResult status. The list starts empty rather than null.
 */
package com.dorrabex.ticket.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CustomerResult extends BaseResult implements Serializable {

    private static final long serialVersionUID = 1723430661387245569L;

    public List<Customer> cusList = new ArrayList<Customer>(1);

}
