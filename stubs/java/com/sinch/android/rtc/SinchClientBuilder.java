// Stands in for the Sinch SDK's SinchClientBuilder.
package com.sinch.android.rtc;

import android.content.Context;

/**
 * Collects the settings; key, secret and host are kept only for the record, as there is no
 * calling server to present them to.
 */
public class SinchClientBuilder {
    private Context context;
    private String userId;
    private String applicationKey;
    private String applicationSecret;
    private String environmentHost;

    public SinchClientBuilder context(Context context) {
        this.context = context;
        return this;
    }

    public SinchClientBuilder userId(String userId) {
        this.userId = userId;
        return this;
    }

    public SinchClientBuilder applicationKey(String applicationKey) {
        this.applicationKey = applicationKey;
        return this;
    }

    public SinchClientBuilder applicationSecret(String applicationSecret) {
        this.applicationSecret = applicationSecret;
        return this;
    }

    public SinchClientBuilder environmentHost(String environmentHost) {
        this.environmentHost = environmentHost;
        return this;
    }

    public SinchClient build() {
        if (context == null || userId == null) {
            throw new IllegalStateException("context and userId are required");
        }
        return new SinchClient(context, userId);
    }
}
