// Stand-in for Google Play services' GoogleApiClient: the context and services the calls run with.
package com.google.android.gms.common.api;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class GoogleApiClient {
    private final Context context;
    private final List<Api> apis;
    private boolean connected;

    private GoogleApiClient(Context context, List<Api> apis) {
        this.context = context;
        this.apis = apis;
    }

    public Context getContext() {
        return context;
    }

    /** Whether api was added to this client's builder. */
    public boolean hasApi(Api api) {
        return apis.contains(api);
    }

    /**
     * Only sets a flag here. Play services' GoogleApiClient connects asynchronously and reports
     * the outcome to registered connection callbacks.
     */
    public void connect() {
        connected = true;
    }

    public static final class Builder {
        private final Context context;
        private final List<Api> apis = new ArrayList<>();

        public Builder(Context context) {
            this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }

        public Builder addApi(Api api) {
            apis.add(api);
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(context, new ArrayList<>(apis));
        }
    }
}
