/*
 * Collects body parameters through its Builder. build() wraps the builder's own map, so puts made
 * after build still appear in the built RequestParams.
 */
package com.sina.jr.newshare.lib.network.jr;

import java.util.HashMap;

public class RequestParams {

    private HashMap<String, String> params;

    public RequestParams(Builder builder) {
        this.params = builder.params;
    }

    public HashMap<String, String> getParams() {
        return params;
    }

    public static class Builder {

        private HashMap<String, String> params = new HashMap<>();

        /**
         * Uses HashMap semantics: putting an existing key replaces its value. Null values are kept
         * here but skipped by the form and multipart bodies.
         */
        public Builder put(String key, String value) {
            params.put(key, value);
            return this;
        }

        public RequestParams build() {
            return new RequestParams(this);
        }
    }

}
