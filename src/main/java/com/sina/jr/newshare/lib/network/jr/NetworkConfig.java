/*
 * Carries the Context given to its Builder. NetworkManager hands it to each RequestFactory, whose
 * builders pass it to HttpExecutor.getInstance.
 */
package com.sina.jr.newshare.lib.network.jr;

import android.content.Context;

public class NetworkConfig {

    private final Context context;

    public NetworkConfig(Builder builder) {
        this.context = builder.context;
    }

    public Context getContext() {
        return context;
    }

    public static class Builder {

        private Context context;

        public Builder setContext(Context context) {
            this.context = context;
            return this;
        }


        /**
         * Calling build without setContext gives a config whose context is null.
         */
        public NetworkConfig build() {
            return new NetworkConfig(this);
        }
    }
}
