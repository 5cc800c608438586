// Stands in for the Sinch SDK's CallListener (the events the local call model raises).
package com.sinch.android.rtc.calling;

public interface CallListener {
    void onCallEstablished(Call call);

    void onCallEnded(Call call);
}
