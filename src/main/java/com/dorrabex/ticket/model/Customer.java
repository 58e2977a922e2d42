/*
 * Holds a customer's name, ID card number and phone, each defaulting to an empty string.
 */
package com.dorrabex.ticket.model;

import java.io.Serializable;

/**
 * 
 * @ClassName: Customer
 * @Description: 用户类
 * 
 */
public class Customer implements Serializable {

    private static final long serialVersionUID = 1L;

    public String name = "";
    public String idCard = "";
    public String phone = "";

    @Override
    public boolean equals(Object obj) {
        // All three fields must match case-sensitively, so the same name and idCard with another
        // phone is not equal. The fields must stay non-null, because equals is called on them.
        if (null != obj && obj instanceof Customer) {
            Customer other = (Customer) obj;
            return (other.name.equals(this.name) && other.idCard.equals(this.idCard) && other.phone.equals(this.phone));

        }
        return false;
    }

}
