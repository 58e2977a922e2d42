/*
 * Province list result with a lookup that finds a city by name across all provinces.
 */
package com.dorrabex.ticket.model;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.List;

/**
 * 
 * @ClassName: ProvincesResult
 * @Description: 查询所有地县信息返回值
 * 
 */
public class ProvincesResult extends BaseResult implements Serializable {

    private static final long serialVersionUID = 1L;

    /** 省列表 */
    public List<Province> provs;

    /**
     * Searches provinces in list order and returns the first city whose name equals text, ignoring
     * case. It returns null for a null or empty list, empty text, or no match. Each non-null
     * province must have a non-null citys list.
     */
    public static City getCityByName(List<Province> provs, String text) {
        if (null == provs || provs.isEmpty() || TextUtils.isEmpty(text)) {
            return null;
        }
        for (Province province : provs) {
            if (null != province && !province.citys.isEmpty()) {
                for (City city : province.citys) {
                    if (text.equalsIgnoreCase(city.cityname)) {
                        return city;
                    }
                }
            }
        }
        return null;
    }

}
