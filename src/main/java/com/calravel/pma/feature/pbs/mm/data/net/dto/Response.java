package com.calravel.pma.feature.pbs.mm.data.net.dto;

import com.calravel.pma.feature.pbs.mm.data.net.Api;

import java.util.ArrayList;

/**
 * A Media Manager answer: its data and, for lists, the link to the next page.
 */
public class Response<D> {

    public D data;
    public Links links;

    /**
     * @return the absolute URL of the next page, or null on the last one
     */
    public String next() {
        // Null both when links is missing and when it holds no next link.
        return links == null ? null : links.next;
    }

    public static class Links {
        public String next;
    }

    public static class Value<A> {
        public String id;
        public Api.DataType type;
        public A attributes;
    }

    /**
     * A named subclass keeps the element type visible to Gson, which reads generics from the
     * declared class.
     */
    public static class Array<A> extends ArrayList<Value<A>> {
    }
}
