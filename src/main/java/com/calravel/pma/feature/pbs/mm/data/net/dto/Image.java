package com.calravel.pma.feature.pbs.mm.data.net.dto;

public class Image {
    /**
     * Kept as the API's raw string.
     */
    public String profile;
    /** the image's URL */
    public String image;
}
