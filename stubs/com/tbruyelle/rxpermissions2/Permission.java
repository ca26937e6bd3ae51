// Stand-in for RxPermissions' Permission (com.github.tbruyelle:rxpermissions): one permission's answer.
package com.tbruyelle.rxpermissions2;

/**
 * Lacks the library's public name field.
 */
public class Permission {
    public final boolean granted;
    public final boolean shouldShowRequestPermissionRationale;

    Permission(boolean granted, boolean shouldShowRequestPermissionRationale) {
        this.granted = granted;
        this.shouldShowRequestPermissionRationale = shouldShowRequestPermissionRationale;
    }
}
