// Stands in for the Sinch SDK's ClientRegistration (no caller uses its members).
package com.sinch.android.rtc;

public interface ClientRegistration {
}
