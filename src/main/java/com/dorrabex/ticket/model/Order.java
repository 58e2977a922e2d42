/*
 * Result of placing an order: order and ticket identifiers, prices, payment type and transaction
 * id, plus the BaseResult status fields.
 */
package com.dorrabex.ticket.model;

import java.io.Serializable;

public class Order extends BaseResult implements Serializable {
    private static final long serialVersionUID = 1L;
    
    public String ticketsign;
    /** 订单号 */
    public String orderId;
    /**
     * 1:表示下单成功
     */
    public String orderstatus;
    public String ticketbarcode;
    public String ticketfwcode;
    public String price;
    public String payType;
    public String transid;

    public String totalPrice;

    @Override
    public String toString() {
        // Leaves out orderstatus and the inherited status fields, so this string does not show
        // whether the order went through.
        return "Order [orderId=" + orderId + ", ticketsign=" + ticketsign + ", ticketbarcode=" + ticketbarcode
                + ", ticketfwcode=" + ticketfwcode + ", price=" + price + ", payType=" + payType + ", totalPrice="
                + totalPrice + ", transid=" + transid + "]";
    }

}
