/*
 * Turns the permission names and grant results of a request into one of three outcomes. Null or
 * empty arrays count as cancelled; otherwise only the first grant result is checked.
 */
package com.renroren.permission;

import android.content.pm.PackageManager;

public class PermResult {
    private Result mResult;

    private PermResult() {
    }

    public PermResult(String[] permissions, int[] grantResults) {
        if (permissions == null || permissions.length == 0 || grantResults == null || grantResults.length == 0) {
            mResult = Result.CANCELLED;
        } else {
            // For example, grantResults {GRANTED, DENIED} gives GRANTED, because index 0 is the
            // only entry read.
            mResult = grantResults[0] == PackageManager.PERMISSION_GRANTED ? Result.GRANTED : Result.DENIED;
        }
    }

    public boolean isGranted() {
        return mResult == Result.GRANTED;
    }

    public boolean isDenied() {
        return mResult == Result.DENIED;
    }

    public boolean isCancelled() {
        return mResult == Result.CANCELLED;
    }

    enum Result {
        CANCELLED,
        GRANTED,
        DENIED
    }
}
