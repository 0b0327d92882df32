// Stand-in for androidx.core's PermissionChecker, which our registries don't serve: only the member
// the app calls, handing on to the framework's own permission check.
package androidx.core.content;

import android.content.Context;
import android.os.Process;

public final class PermissionChecker {

    public static int checkSelfPermission(Context context, String permission) {
        // Ignores app-ops, unlike androidx.
        return context.checkPermission(permission, Process.myPid(), Process.myUid());
    }
}
