/*
 * Payment result that lists one PayStatus for each account.
 */
package com.dorrabex.ticket.model;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 
 * @ClassName: PayResult
 * @Description: 购票支付模块接口返回值
 * 
 */
public class PayResult extends BaseResult4Pay implements Serializable {
    private static final long serialVersionUID = 625470670887529249L;
    public String status;
    public ArrayList<PayStatus> accounts = new ArrayList<PayStatus>();

    /**
     * Uses the first account's reason and falls back to the top-level reason when there are no
     * accounts or that reason is empty. For example, if accounts[0].reason is empty and reason is
     * "timeout", it returns "timeout".
     */
    public String getReason() {
        String msg = "";
        if (!accounts.isEmpty()) {
            msg = accounts.get(0).reason;
        } else {
            msg = reason;
        }
        if (TextUtils.isEmpty(msg)) {
            msg = reason;
        }
        return msg;
    }

    /**
     * True only when at least one account exists and every account's status is "0". An empty list
     * counts as not paid.
     */
    public boolean isPaySuccess() {
        if (!accounts.isEmpty()) {
            for (PayStatus pay : accounts) {
                if (!"0".equals(pay.status)) {
                    return false;
                }
            }
        } else {
            return false;
        }
        return true;
    }
}
