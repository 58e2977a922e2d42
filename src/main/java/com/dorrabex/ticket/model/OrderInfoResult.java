/*
 * Holds OrderInfo records and a count that is zero by default, alongside BaseResult status.
 */
package com.dorrabex.ticket.model;

import java.util.List;

public class OrderInfoResult extends BaseResult {

    public int count = 0;

    public List<OrderInfo> orders;
}
