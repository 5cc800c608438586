// Stands in for the Sinch SDK's SinchClientListener.
package com.sinch.android.rtc;

public interface SinchClientListener {
    void onClientStarted(SinchClient client);

    void onClientStopped(SinchClient client);

    void onClientFailed(SinchClient client, SinchError error);

    /**
     * The stub SinchClient never calls this or onLogMessage, whereas the SDK client does.
     */
    void onRegistrationCredentialsRequired(SinchClient client, ClientRegistration registration);

    void onLogMessage(int level, String area, String message);
}
