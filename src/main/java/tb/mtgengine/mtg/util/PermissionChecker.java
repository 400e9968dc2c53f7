/*
 * Checks whether the current process holds a runtime permission, by asking the context with this
 * process's own pid and uid.
 */
package tb.mtgengine.mtg.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Process;

/**
 * 运行时权限检查
 */
public final class PermissionChecker {

    public static boolean hasPermission(Context context, String permission) {
        return context.checkPermission(permission, Process.myPid(), Process.myUid()) == PackageManager.PERMISSION_GRANTED;
    }
}
