/*
 * Holds EndStation entries in a list that starts empty. It has no status fields of its own.
 */
package com.dorrabex.ticket.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 
 * @ClassName: EndStationList
 * @Description: 根据起始城市和站点以及终点城市查询可以到达的站点
 * 
 */
public class EndStationList implements Serializable {

    private static final long serialVersionUID = 1L;
    
    /**
     * 终点站点列表
     */
    public List<EndStation> endsList = new ArrayList<EndStation>(1);

}
