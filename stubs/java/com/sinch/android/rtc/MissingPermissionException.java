// Stands in for the Sinch SDK's MissingPermissionException.
package com.sinch.android.rtc;

public class MissingPermissionException extends RuntimeException {
    private final String requiredPermission;

    public MissingPermissionException(String requiredPermission) {
        super("Missing permission " + requiredPermission);
        this.requiredPermission = requiredPermission;
    }

    public String getRequiredPermission() {
        return requiredPermission;
    }
}
