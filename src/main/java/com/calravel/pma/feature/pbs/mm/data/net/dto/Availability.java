/*
 * Availability windows named by their JSON values. Window holds a window's start and end, parsed
 * by the ZonedDateTime adapter that PbsMediaManager registers.
 */
package com.calravel.pma.feature.pbs.mm.data.net.dto;

import com.google.gson.annotations.SerializedName;

import org.threeten.bp.ZonedDateTime;

public enum Availability {
    @SerializedName("public") PUBLIC,
    @SerializedName("all_members") ALL_MEMBERS,
    @SerializedName("station_members") STATION_MEMBERS,
    @SerializedName("unavailable") UNAVAILABLE;

    public static class Window {
        public ZonedDateTime start;
        public ZonedDateTime end;
    }
}
