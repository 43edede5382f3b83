// Stand-in for androidx.core's ActivityCompat (not served on the registries here): only the member
// the SDK calls.
package androidx.core.app;


import androidx.core.content.ContextCompat;

/**
 * Has no members of its own, unlike androidx's ActivityCompat, which declares requestPermissions
 * among others.
 */
public class ActivityCompat extends ContextCompat {
    protected ActivityCompat() {
    }
}
