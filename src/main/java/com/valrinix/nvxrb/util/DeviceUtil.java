/*
 * Only MODE_ALLOWED counts as access, so MODE_DEFAULT, MODE_IGNORED and MODE_ERRORED all return
 * false.
 */
package com.valrinix.nvxrb.util;

import android.app.AppOpsManager;
import android.content.Context;
import android.os.Process;

public final class DeviceUtil {
    private DeviceUtil() {
    }

    /** True when the user allowed this app usage access (GET_USAGE_STATS). */
    public static boolean hasUsageAccess(Context context) {
        AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        return appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(),
                context.getPackageName()) == AppOpsManager.MODE_ALLOWED;
    }
}
