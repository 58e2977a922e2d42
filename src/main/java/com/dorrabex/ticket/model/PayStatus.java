/*
 * Status, reason and account for one paid account, as listed in PayResult.accounts.
 */
package com.dorrabex.ticket.model;

import java.io.Serializable;

public class PayStatus implements Serializable {
    private static final long serialVersionUID = -2961763903491307095L;
    public String status;
    public String reason;
    public String account;
}
