// Stand-in for the xuan permission library's CheckPermission, written for this project (only the members the app calls).
package com.xuan.library.category;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Process;

public class CheckPermission {
    private final Context mContext;

    public CheckPermission(Context context) {
        mContext = context;
    }

    /** True when any of the permissions is not granted. */
    public boolean permissionSet(String... permissions) {
        for (String permission : permissions) {
            if (mContext.checkPermission(permission, Process.myPid(), Process.myUid())
                    != PackageManager.PERMISSION_GRANTED) {
                return true;
            }
        }
        return false;
    }
}
