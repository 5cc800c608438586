// Stands in for the Sinch SDK's SinchError.
package com.sinch.android.rtc;

public class SinchError {
    private final String message;

    public SinchError(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return "SinchError: " + message;
    }
}
