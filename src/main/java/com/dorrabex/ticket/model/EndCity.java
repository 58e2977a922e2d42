/*
 * Names one destination city and its pinyin spelling, tied to the start station code it was
 * returned for.
 */
package com.dorrabex.ticket.model;

import java.io.Serializable;

/**
 * 
 * @ClassName: EndCity
 * @Description: 终点站城市模型
 * 
 */
public class EndCity implements Serializable {

    private static final long serialVersionUID = 1L;
    
    /**
     * 起点城市
     */
    public String startStationCode;
    
    /**
     * 城市名
     */
    public String cityName;
    
    /**
     * 城市拼音
     */
    public String cityPinyin;

}
