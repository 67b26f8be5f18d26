package com.calravel.pra.common.retrofit;

import java.util.LinkedHashMap;

/**
 * Extra query parameters for a request, passed as a Retrofit {@code @QueryMap}.
 */
public class ParamSet extends LinkedHashMap<String, String> {

    /**
     * A new mutable map on each call; entries keep their insertion order in the URL.
     */
    public static ParamSet empty() {
        return new ParamSet();
    }
}
