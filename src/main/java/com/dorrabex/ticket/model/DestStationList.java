/*
 * Groups destination entries into province, city and station lists of DestStationDto, with
 * BaseResult status. All three lists start empty rather than null, so callers can add to them
 * without null checks.
 */
package com.dorrabex.ticket.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class DestStationList extends BaseResult implements Serializable {

    private static final long serialVersionUID = 1L;

    /** 省列表 */
    public List<DestStationDto> provinceList = new ArrayList<DestStationDto>(1);
    /** 市列表 */
    public List<DestStationDto> cityList = new ArrayList<DestStationDto>(1);
    /** 站点列表 */
    public List<DestStationDto> endStationList = new ArrayList<DestStationDto>(1);

}
