package com.dorrabex.ticket.model;

import java.io.Serializable;
import java.util.List;

/**
 * 
 * @ClassName: Province
 * @Description: 省 包含省ID、省名、下属城市列表属性
 * 
 */
public class Province implements Serializable {

    /**
     * citys has no initializer. ProvincesResult.getCityByName calls isEmpty on it, so it must be
     * set before that call.
     */
    private static final long serialVersionUID = 1L;

    /** 省ID */
    public String provcode;
    /** 省名 */
    public String provname;
    /** 城市列表 */
    public List<City> citys;
}
