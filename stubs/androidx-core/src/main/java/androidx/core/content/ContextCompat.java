// Stand-in for androidx.core's ContextCompat (not served on the registries here): only the member
// the SDK calls, answered by the context's own permission check.
package androidx.core.content;

import android.content.Context;
import android.os.Process;

import androidx.annotation.NonNull;

public class ContextCompat {
    protected ContextCompat() {
    }

    public static int checkSelfPermission(@NonNull Context context, @NonNull String permission) {
        return context.checkPermission(permission, Process.myPid(), Process.myUid());
    }
}
