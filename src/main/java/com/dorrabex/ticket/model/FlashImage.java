/*
 * Splash image metadata. FlashUtils downloads the image from splash_url and stores this object as
 * JSON.
 */
package com.dorrabex.ticket.model;

import java.io.Serializable;

public class FlashImage implements Serializable {
    public String version;
    public String splash_url;
    public String keep_time;
}
