/*
 * One video of an asset: its profile name and URL.
 */
package com.calravel.pma.feature.pbs.mm.data.net.dto;

public class Video {
    public String profile;
    public String url;
}
