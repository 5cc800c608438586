/*
 * Keeps the C2D message permission name as a string constant under Permission.
 */
package unnamed;

/**
 * Permission names
 */
public final class PermissionNames {

    public static final class Permission {
        public static final String C2D_MESSAGE = "ir.midanix.app.netcsetra.permission.C2D_MESSAGE";
    }

}
