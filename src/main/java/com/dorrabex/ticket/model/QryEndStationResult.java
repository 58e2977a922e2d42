/*
 * Groups destination data by province as a list of ProvinceResult that starts empty, with
 * BaseResult status.
 */
package com.dorrabex.ticket.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class QryEndStationResult extends BaseResult implements Serializable {
    private static final long serialVersionUID = 1L;

    public List<ProvinceResult> provinceList = new ArrayList<ProvinceResult>(1);

}
