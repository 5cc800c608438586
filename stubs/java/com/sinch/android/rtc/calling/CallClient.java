// Stands in for the Sinch SDK's CallClient: places, finds and delivers calls locally.
package com.sinch.android.rtc.calling;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

import com.sinch.android.rtc.MissingPermissionException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CallClient {
    private final Context context;
    private final Map<String, Call> calls = new HashMap<>();
    private final List<CallClientListener> listeners = new ArrayList<>();

    /** Made by SinchClient. */
    public CallClient(Context context) {
        this.context = context;
    }

    /** There are no native calls here to give way to. */
    public void setRespectNativeCalls(boolean respectNativeCalls) {
    }

    public void addCallClientListener(CallClientListener listener) {
        listeners.add(listener);
    }

    /** Like the SDK, needs RECORD_AUDIO granted, else throws MissingPermissionException. */
    public Call callUser(String userId) {
        if (context.checkCallingOrSelfPermission(Manifest.permission.RECORD_AUDIO)
                != PackageManager.PERMISSION_GRANTED) {
            throw new MissingPermissionException(Manifest.permission.RECORD_AUDIO);
        }
        Call call = new Call(userId, false);
        calls.put(call.getCallId(), call);
        return call;
    }

    public Call callPhoneNumber(String phoneNumber) {
        return callUser(phoneNumber);
    }

    /** Null for an id this client never placed or received. */
    public Call getCall(String callId) {
        return calls.get(callId);
    }

    /**
     * The stand-in's own member (not in the SDK): what the calling server would do when
     * remoteUserId calls this user. Keeps the new call and tells every CallClientListener
     * onIncomingCall; a test calls it to ring.
     */
    public Call receiveCall(String remoteUserId) {
        Call call = new Call(remoteUserId, true);
        calls.put(call.getCallId(), call);
        for (CallClientListener l : new ArrayList<>(listeners)) {
            l.onIncomingCall(this, call);
        }
        return call;
    }
}
