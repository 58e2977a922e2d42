/*
 * Wraps a single destination station name, which is empty by default.
 */
package com.dorrabex.ticket.model;

import java.io.Serializable;

/**
 * 
 * @ClassName: EndStation
 * @Description: 到达站
 * 
 */
public class EndStation implements Serializable {

    private static final long serialVersionUID = 1L;

    public String endName = "";

    @Override
    public boolean equals(Object o) {
        // Two stations are equal when their names match exactly. endName must not be null.
        if ((null != o) && (o instanceof EndStation)) {
            EndStation other = (EndStation) o;
            return other.endName.equals(this.endName);
        }
        return false;
    }
}
