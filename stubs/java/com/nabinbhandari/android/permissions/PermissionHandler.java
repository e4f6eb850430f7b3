// Stand-in for the nabinbhandari Android permissions library (not served): what check() tells the
// caller. Denial does nothing unless the caller overrides onDenied.
package com.nabinbhandari.android.permissions;

import android.content.Context;

import java.util.ArrayList;

public abstract class PermissionHandler {

    public abstract void onGranted();

    public void onDenied(Context context, ArrayList<String> deniedPermissions) {
    }
}
