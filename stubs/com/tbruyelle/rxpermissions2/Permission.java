// Stand-in for RxPermissions (com.tbruyelle.rxpermissions2.Permission):
// a small stand-in written from the app's calls, with only the members the app uses.
package com.tbruyelle.rxpermissions2;

/** The answer for one permission, or for several combined (names joined with ", "). */
public class Permission {
    public final String name;
    public final boolean granted;
    /** Denied, and the system would still show its dialog again (not "don't ask again"). */
    public final boolean shouldShowRequestPermissionRationale;

    public Permission(String name, boolean granted, boolean shouldShowRequestPermissionRationale) {
        this.name = name;
        this.granted = granted;
        this.shouldShowRequestPermissionRationale = shouldShowRequestPermissionRationale;
    }
}
