/*
 * Order and payment status with two checks, and both checks require a non-empty orderId.
 */
package com.dorrabex.ticket.model;

import android.text.TextUtils;

import java.io.Serializable;

public class PayOrderDto extends BaseResult implements Serializable {

    private static final long serialVersionUID = -2271418021062505198L;
    
    public String status;
    public String account;
    public String orderstatus;
    public String reason;
    public String orderId;
    
    public boolean isOrderSuccess(){
        // The order counts as placed only when orderstatus is exactly "1".
        return !TextUtils.isEmpty(orderId) && "1".equals(orderstatus);
    }

    public boolean isPaySuccess(){
        // Status "0" or "01" counts as paid. For example, "00" is not paid.
        return !TextUtils.isEmpty(orderId) && ("0".equals(status) || "01".equals(status));
    }

}
