package com.calravel.pma.feature.pbs.mm.data.net.dto;

import com.calravel.pma.feature.pbs.mm.data.net.Api;

import java.util.EnumMap;
import java.util.List;

/**
 * The attributes of the Media Manager's objects, named as the API's JSON names them.
 */
public final class Attrs {

    private Attrs() {
    }

    /**
     * Gson fills these fields by name, so renaming one silently drops its value.
     */
    public static class Show {
        public String title;
        public String description_long;
        public List<Image> images;
        public List<Link> links;
        public List<Scope> audience;
    }

    public static class Season {
        public String title;
        /**
         * An int, so a missing ordinal reads as 0.
         */
        public int ordinal;
    }

    public static class Episode {
        public String title;
        public int ordinal;
        /**
         * Each asset arrives as an id/type/attributes value, as in a list response.
         */
        public Response.Array<Asset> assets;
    }

    public static class Asset {
        public String title;
        public String slug;
        public String description_long;
        public String player_code;
        /**
         * An unknown type string reads as null.
         */
        public Api.AssetType object_type;
        /** seconds */
        public int duration;
        public List<Image> images;
        public List<Chapter> chapters;
        public ParentTree parent_tree;
        public Availability availability_window;
        /**
         * JSON keys are read through Availability's serialized names, such as "public".
         */
        public EnumMap<Availability, Availability.Window> availabilities;
        public EnumMap<Availability, List<Video>> videos;
    }

    public static class Chapter {
        /** seconds */
        public double start;
    }

    /**
     * The object an asset belongs to. Its attributes stay untyped (Gson's maps, lists, strings and
     * doubles), since they differ by type: a season or special holds its show, an episode its
     * season.
     */
    public static class ParentTree {
        public String id;
        public Api.DataType type;
        /**
         * Gson reads this as maps, lists, strings and doubles, so whole numbers come back as
         * Double. Read it through Util.Value.
         */
        public Object attributes;
    }
}
