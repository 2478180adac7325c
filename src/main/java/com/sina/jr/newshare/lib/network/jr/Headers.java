/*
 * Wraps the HashMap created by Headers.Builder, and build() hands over the builder's own map, so
 * the Headers and its builder share one map.
 */
package com.sina.jr.newshare.lib.network.jr;

import java.util.HashMap;

/**
 * 固定HedaerMap
 */
public class Headers {

    private final HashMap<String, String> headers;

    public Headers(Builder builder) {
        this.headers = builder.headers;
    }

    /**
     * Returns the live map, not a copy; RequestFactory passes it on as the request's header
     * parameters.
     */
    public HashMap<String, String> getHeaders() {
        return headers;
    }

    public static class Builder {

        private HashMap<String, String> headers = new HashMap<>();

        public Headers build() {
            return new Headers(this);
        }
    }
}
