/*
 * Lists the EndCity entries for a query. It has no status fields, and endCities starts as null.
 */
package com.dorrabex.ticket.model;

import java.io.Serializable;
import java.util.List;

/**
 * 
 * @ClassName: EndCitiesResult
 * @Description: 根据起点城市查询可以到达的终点城市列表返回值
 * 
 */
public class EndCitiesResult implements Serializable {

    private static final long serialVersionUID = 1L;
    
    /**
     * 终点站城市列表
     */
    public List<EndCity> endCities;

}
