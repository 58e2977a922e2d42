/*
 * Result that can carry one province with its cities, a list of EndCity entries, or a province
 * list, together with BaseResult status.
 */
package com.dorrabex.ticket.model;

import java.io.Serializable;
import java.util.List;

public class ProvinceResult extends BaseResult implements Serializable {

    private static final long serialVersionUID = 1L;

    /** 省ID */
    public String provcode;
    /** 省名 */
    public String provname;
    /** 城市列表 */
    public List<City> citys;
    
    public List<EndCity> cityList;

    /** 省列表 */
    public List<Province> provs;

}
