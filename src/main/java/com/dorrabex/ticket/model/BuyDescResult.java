/*
 * Adds a spcode and an http_url to the BaseResult status fields.
 */
package com.dorrabex.ticket.model;

public class BuyDescResult extends BaseResult {

    public String spcode;

    /** 购票说明 */
    public String http_url;

}
