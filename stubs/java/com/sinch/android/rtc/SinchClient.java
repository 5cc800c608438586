// Stands in for the Sinch SDK's SinchClient: a local client with no calling server behind it.
package com.sinch.android.rtc;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.sinch.android.rtc.calling.CallClient;

import java.util.ArrayList;
import java.util.List;

/**
 * start() marks the client started and tells its listeners onClientStarted on the main looper
 * (later, as the SDK does); an empty user id fails the start with onClientFailed instead.
 */
public class SinchClient {
    private final String userId;
    private final CallClient callClient;
    private final List<SinchClientListener> listeners = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean supportCalling;
    private boolean started;

    SinchClient(Context context, String userId) {
        this.userId = userId;
        this.callClient = new CallClient(context);
    }

    public void setSupportCalling(boolean supportCalling) {
        this.supportCalling = supportCalling;
    }

    /** Incoming calls reach the CallClient directly here, so there is no connection to keep. */
    public void startListeningOnActiveConnection() {
    }

    public void addSinchClientListener(SinchClientListener listener) {
        listeners.add(listener);
    }

    public CallClient getCallClient() {
        if (!supportCalling) {
            throw new IllegalStateException("calling is not supported; call setSupportCalling(true)");
        }
        return callClient;
    }

    public void start() {
        final boolean ok = !userId.isEmpty();
        started = ok;
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (SinchClientListener l : new ArrayList<>(listeners)) {
                    if (ok) {
                        l.onClientStarted(SinchClient.this);
                    } else {
                        l.onClientFailed(SinchClient.this, new SinchError("empty user id"));
                    }
                }
            }
        });
    }

    public boolean isStarted() {
        return started;
    }

    public void terminate() {
        if (!started) {
            return;
        }
        started = false;
        for (SinchClientListener l : new ArrayList<>(listeners)) {
            l.onClientStopped(this);
        }
    }
}
