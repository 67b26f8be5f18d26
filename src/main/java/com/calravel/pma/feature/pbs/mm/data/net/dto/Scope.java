package com.calravel.pma.feature.pbs.mm.data.net.dto;

/**
 * An audience scope of a show, such as "kids".
 */
public class Scope {
    /**
     * A missing scope reads as null.
     */
    public String scope;
}
