/*
 * A show's link. profile() matches its profile text to a constant by exact, case-sensitive name,
 * or gives unknown.
 */
package com.calravel.pma.feature.pbs.mm.data.net.dto;

public class Link {
    public String value;
    public String profile;

    public Profile profile() {
        for (Profile known : Profile.values()) {
            if (known.name().equals(profile)) return known;
        }
        return Profile.unknown;
    }

    public enum Profile {
        facebook, twitter, instagram, website, unknown
    }
}
