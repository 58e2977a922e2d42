package com.dorrabex.ticket.model;

import java.io.Serializable;

/**
 * 
 * @ClassName: City
 * @Description: 城市 包含市ID、市名、Citycode、Allflag 等属性
 * 
 */
public class City implements Serializable {

    /**
     * An explicit ID stops serialization deriving one from the class shape.
     */
    private static final long serialVersionUID = 1L;

    /** 城市ID */
    public String cityid;
    /** 城市名 北京 上海 杭州 */
    public String cityname;
    /** 城市Code */
    public String citycode;
    /** 全站标志 */
    public String allflag;
}
