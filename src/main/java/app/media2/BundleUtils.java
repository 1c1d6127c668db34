/*
 * Reads the int stored in a Bundle under the key that Util.intToStringMaxRadix builds from i, and
 * returns it boxed.
 */
package app.media2;

import android.os.Bundle;

import com.google.android.exoplayer2.util.Util;

public final class BundleUtils {
    public static Integer getIntExtra(int i, Bundle bundle) {
        return Integer.valueOf(bundle.getInt(Util.intToStringMaxRadix(i)));
    }
}
