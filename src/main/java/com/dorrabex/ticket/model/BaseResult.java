/*
 * Common status base for most result models. errorcode and msg carry the status; the other public
 * fields hold status text under other key names. parseBaseResult copies errorcode and msg from a
 * JSON object and reports success when errorcode equals AppConstants.defaultCode. initToDefault
 * writes that same success code.
 */
package com.dorrabex.ticket.model;

import com.dorrabex.ticket.common.AppConstants;

import java.io.Serializable;

import org.json.JSONObject;

public class BaseResult implements Serializable {
    private static final long serialVersionUID = 1773022558385239695L;
    public String errorcode;
    public String msg;

    public String resultcode;
    public String result;
    public String reason;
    public String message;
    public String openStatus;
    
    public BaseResult() {}
    
    public BaseResult(String errorcode, String msg) { 
        this.errorcode = errorcode;
        this.msg = msg;
    }
 
    public static boolean parseBaseResult(BaseResult baseResult, JSONObject json) {
        // optString turns a missing key into an empty string rather than null.
        baseResult.errorcode = json.optString("errorcode");
        baseResult.msg = json.optString("msg");
        String logInfo = "json result reason is " + json.optString("errorcode") + " reson" + json.optString("msg");
        return AppConstants.defaultCode.equals(baseResult.errorcode);
    }

    public void initToDefault() {
        errorcode = AppConstants.defaultCode;
        msg = "成功";
    }
}
