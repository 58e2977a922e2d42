/*
 * Status base for the payment responses, which report result and reason instead of errorcode and
 * msg. parseBaseResult fills both fields from JSON and reports success when result equals
 * AppConstants.defaultCode, the same code that BaseResult checks.
 */
package com.dorrabex.ticket.model;

import com.dorrabex.ticket.common.AppConstants;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 
 * @ClassName: BaseResult4Pay
 * @Description: 购票支付模块接口返回值
 * 
 */
public class BaseResult4Pay implements Serializable {
    public String result;
    public String reason;

    public BaseResult4Pay() {
    }

    public BaseResult4Pay(String result, String reason) {
        this.result = result;
        this.reason = reason;
    }

    public static boolean parseBaseResult(BaseResult4Pay baseResult, JSONObject json) {
        baseResult.result = json.optString("result");
        baseResult.reason = json.optString("reason");
        String logInfo = "json result reason is " + json.optString("result") + " reson" + json.optString("reason");
        return AppConstants.defaultCode.equals(baseResult.result);
    }
}
