// Stands in for the Sinch SDK's Call: one call's state, kept locally.
package com.sinch.android.rtc.calling;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Starts in INITIATING. answer() establishes an incoming call; hangup() ends any call that has
 * not ended. With no server, nobody answers a placed call, so it stays INITIATING until hung up.
 */
public class Call {
    private final String callId = UUID.randomUUID().toString();
    private final String remoteUserId;
    private final boolean incoming;
    private final List<CallListener> listeners = new ArrayList<>();
    private CallState state = CallState.INITIATING;

    Call(String remoteUserId, boolean incoming) {
        this.remoteUserId = remoteUserId;
        this.incoming = incoming;
    }

    public String getCallId() {
        return callId;
    }

    public String getRemoteUserId() {
        return remoteUserId;
    }

    public CallState getState() {
        return state;
    }

    public void addCallListener(CallListener listener) {
        listeners.add(listener);
    }

    public void answer() {
        if (!incoming || state == CallState.ESTABLISHED || state == CallState.ENDED) {
            return;
        }
        state = CallState.ESTABLISHED;
        for (CallListener l : new ArrayList<>(listeners)) {
            l.onCallEstablished(this);
        }
    }

    public void hangup() {
        if (state == CallState.ENDED) {
            return;
        }
        state = CallState.ENDED;
        for (CallListener l : new ArrayList<>(listeners)) {
            l.onCallEnded(this);
        }
    }
}
