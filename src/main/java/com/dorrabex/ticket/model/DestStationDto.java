/*
 * Describes one destination station, with its code, name, city and province and the departure
 * station code, alongside BaseResult status.
 */
package com.dorrabex.ticket.model;

import java.io.Serializable;

public class DestStationDto extends BaseResult implements Serializable {

    private static final long serialVersionUID = 1L;

    // 发车站
    public String startStationCode;
    // 终点站车站编码
    public String stationCode;
    // 终点站车站名
    public String stationName;
    
    public String cityName;
    public String proviceName;
    

}
