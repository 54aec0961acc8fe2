package com.renroren.permission;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

/**
 * One runtime permission of an Activity. The answer to askPermission reaches the Activity's
 * onRequestPermissionsResult, where PermResult reads it.
 */
public class Perm {

    private final Activity activity;
    private final String permission;

    public Perm(Activity activity, String permission) {
        this.activity = activity;
        this.permission = permission;
    }

    public boolean isGranted() {
        return ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Not granted, and the user has already denied it once, which the system tells through
     * shouldShowRequestPermissionRationale.
     */
    public boolean isDenied() {
        return !isGranted() && ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
    }

    public void askPermission(int requestCode) {
        ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
    }
}
