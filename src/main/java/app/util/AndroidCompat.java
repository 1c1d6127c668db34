/*
 * Collects static helpers used across the app: argument and index checks that throw with formatted
 * messages, hex conversions, and version guards for tracing and Bundle binder access. It also
 * holds a permission plus app-op check, a hint lookup for input connections, and setup of
 * libtorrent add parameters and alert masks. The methods are mostly independent. The index checks
 * share formatIndexError for their messages, and beginTrace must be matched by endTrace on the
 * same thread. getIBinderCompat keeps the reflected method in the shared static field
 * getIBinderMethod.
 */
package app.util;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Trace;
import android.view.View;
import android.view.ViewParent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import com.frostwire.jlibtorrent.swig.add_torrent_params;
import com.frostwire.jlibtorrent.swig.alert;
import com.frostwire.jlibtorrent.swig.alert_category_t;
import com.frostwire.jlibtorrent.swig.string_vector;
import android.util.Log;

import app.media.MediaTypes;

import com.google.android.exoplayer2.util.Util;

import androidx.appcompat.widget.WithHint;

import com.google.common.base.Strings;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Formatter;

public class AndroidCompat {
    /**
     * Reflective handle to Bundle.getIBinder, filled on the first getIBinderCompat call below API
     * 18 and reused afterwards; it stays null after a failed lookup, so the next call tries again.
     */
    public static Method getIBinderMethod;

    /**
     * Replaces the tracker list of params with every entry of MediaTypes.TRACKERS, in iteration
     * order, copied into a native string_vector.
     */
    public static void applyDefaultTrackers(add_torrent_params params) {
        string_vector trs = new string_vector();

        for (String tracker : MediaTypes.TRACKERS) {
            trs.push_back(tracker);
        }

        params.set_trackers(trs);
    }

    /**
     * Builds the libtorrent alert mask by OR-ing the piece progress, status and file progress
     * categories, adding DHT alerts only when isDHTSearchStrategy is true.
     */
    public static alert_category_t buildAlertCategory(boolean isDHTSearchStrategy) {
        alert_category_t mask = alert.piece_progress_notification
                .or_(alert.status_notification)
                .or_(alert.file_progress_notification);

        if (isDHTSearchStrategy) {
            mask = mask.or_(alert.dht_notification);
        }

        return mask;
    }

    /**
     * Two page requests are equal when both the PAGE and PAGE_SIZE extras match, with a missing
     * extra read as -1; the same reference, including two nulls, is equal at once.
     */
    public static boolean areBrowsePagesEqual(Bundle o1, Bundle o2) {
        if (o1 == o2) {
            return true;
        }
        // A null bundle matches only a bundle that carries neither extra; for example, null
        // against a bundle with PAGE 0 gives false.
        if (o1 == null) {
            // Treat all page requests with both extras as null as being equal.
            return o2.getInt("android.media.browse.extra.PAGE", -1) == -1
                    && o2.getInt("android.media.browse.extra.PAGE_SIZE", -1) == -1;
        }
        if (o2 == null) {
            // Treat all page requests with both extras as null as being equal.
            return o1.getInt("android.media.browse.extra.PAGE", -1) == -1
                    && o1.getInt("android.media.browse.extra.PAGE_SIZE", -1) == -1;
        }
        return o1.getInt("android.media.browse.extra.PAGE", -1) == o2.getInt("android.media.browse.extra.PAGE", -1) &&
                o1.getInt("android.media.browse.extra.PAGE_SIZE", -1) == o2.getInt("android.media.browse.extra.PAGE_SIZE", -1);
    }

    /**
     * Builds the message for an index that already failed a position check, so a non-negative
     * index is reported as greater than size. A negative size is a caller error and throws
     * IllegalArgumentException instead. Example: index 7, size 5, desc "index" gives "index (7)
     * must not be greater than size (5)".
     */
    public static String formatIndexError(int index, int size, String desc) {
        if (index < 0) {
            return Strings.lenientFormat("%s (%s) must not be negative", desc, index);
        } else if (size < 0) {
            throw new IllegalArgumentException("negative size: " + size);
        } else { // index > size
            return Strings.lenientFormat("%s (%s) must not be greater than size (%s)", desc, index, size);
        }
    }

    /**
     * Opens a systrace section on API 18 and above, where android.os.Trace exists; below that it
     * does nothing, so callers need no version check. Each call must be paired with endTrace on
     * the same thread.
     */
    public static void beginTrace(String label) {
        if (Util.SDK_INT >= 18) {
            Trace.beginSection(label);
        }
    }

    /**
     * Formats each byte as two lowercase hex digits; Formatter treats a negative Byte as unsigned,
     * so -1 becomes "ff" and {1, -1} gives "01ff". An empty array gives an empty string.
     */
    public static String toHexString(byte[] bytes) {
        Formatter formatter = new Formatter();
        for (byte b : bytes) {
            formatter.format("%02x", b);
        }
        return formatter.toString();
    }

    public static void checkArgument(boolean expression) {
        if (!expression) {
            throw new IllegalArgumentException();
        }
    }

    /**
     * On failure, lenientFormat puts arg2 in place of the first %s in the template, so "size %s"
     * with 3 becomes "size 3".
     */
    public static void checkArgumentFormatted(boolean expression, String errorMessageTemplate, long arg2) {
        if (!expression) {
            throw new IllegalArgumentException(Strings.lenientFormat(errorMessageTemplate, arg2));
        }
    }

    /**
     * Accepts 0 <= index < size and returns index. Unlike checkPositionIndex, an index equal to
     * size fails, so size 3 rejects index 3. A negative size with a non-negative index throws
     * IllegalArgumentException; any other failure is an IndexOutOfBoundsException.
     */
    public static int checkElementIndex(int index, int size) {
        if (index >= 0 && index < size) {
            return index;
        }
        String message;
        if (index >= 0) {
            if (size < 0) {
                throw new IllegalArgumentException("negative size: " + size);
            }
            message = Strings.lenientFormat("%s (%s) must be less than size (%s)", "index", index, size);
        } else {
            message = Strings.lenientFormat("%s (%s) must not be negative", "index", index);
        }
        throw new IndexOutOfBoundsException(message);
    }

    /**
     * The message goes through String.valueOf, so a null message gives the exception text "null"
     * rather than no message.
     */
    public static <T> T requireNonNull(T obj, Object message) {
        if (obj == null) {
            throw new NullPointerException(String.valueOf(message));
        }
        return obj;
    }

    /**
     * Same check as requireNonNull, but the message is passed through unchanged, so a null message
     * gives an exception with no message.
     */
    public static <T> T requireNonNullWithMessage(T obj, String message) {
        if (obj == null) {
            throw new NullPointerException(message);
        }
        return obj;
    }

    /**
     * Accepts 0 <= index <= size, so size itself is a valid position, such as an insertion point
     * at the end.
     */
    public static int checkPositionIndex(int index, int size) {
        if (index < 0 || index > size) {
            throw new IndexOutOfBoundsException(formatIndexError(index, size, "index"));
        }
        return index;
    }

    /**
     * Requires 0 <= start <= end <= size. The message names the first rule that fails: start
     * outside [0, size], then end outside [0, size], otherwise the order. For example, start 2,
     * end 1, size 5 gives "end index (1) must not be less than start index (2)".
     */
    public static void checkPositionIndexes(int start, int end, int size) {
        if (start < 0 || end < start || end > size) {
            throw new IndexOutOfBoundsException(
                    start < 0 || start > size
                            ? formatIndexError(start, size, "start index")
                            : (end < 0 || end > size
                            ? formatIndexError(end, size, "end index")
                            : Strings.lenientFormat(
                                    "end index (%s) must not be less than start index (%s)",
                                    end, start)));
        }
    }

    /**
     * Returns MODE_ALLOWED when this process holds the permission and its app op allows it. It
     * returns -1 when the permission itself is denied or no package is found for the uid, and -2
     * when the app op refuses.
     */
    public static int checkOpPermission(Context context, String permission) {
        int myPid = android.os.Process.myPid();
        int myUid = android.os.Process.myUid();
        String packageName = context.getPackageName();
        if (context.checkPermission(permission, myPid, myUid) == PackageManager.PERMISSION_DENIED) {
            return -1;
        }

        // Permissions map to app ops only from API 23; earlier, or for a permission without an op,
        // the plain permission check above decides alone.
        String op = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? AppOpsManager.permissionToOp(permission) : null;
        if (op == null) {
            return AppOpsManager.MODE_ALLOWED;
        }

        // Without a package name from the context, the first package registered for this uid is
        // used.
        if (packageName == null) {
            String[] packageNames = context.getPackageManager().getPackagesForUid(myUid);
            if (packageNames == null || packageNames.length <= 0) {
                return -1;
            }
            packageName = packageNames[0];
        }

        boolean isSamePackage = android.os.Process.myUid() == myUid &&
                app.util4.ObjectUtils.areEqual(context.getPackageName(), packageName);
        int mode;
        // On API 29 and above, the op is checked for Binder.getCallingUid with packageName. Only
        // if that allows is it checked again for this uid with the context's op package name.
        // Other cases note a proxy op through AppOpsManagerCompat.
        if (isSamePackage && Build.VERSION.SDK_INT >= 29) {
            AppOpsManager appOpsManager = context.getSystemService(AppOpsManager.class);
            mode = appOpsManager.checkOpNoThrow(op, Binder.getCallingUid(), packageName);
            if (mode == AppOpsManager.MODE_ALLOWED) {
                mode = appOpsManager.checkOpNoThrow(op, myUid,
                        context.getOpPackageName());
            }
        } else {
            mode = androidx.core.app.AppOpsManagerCompat.noteProxyOpNoThrow(context, op, packageName);
        }

        // -2: denied by app op
        return mode == AppOpsManager.MODE_ALLOWED ? AppOpsManager.MODE_ALLOWED : -2;
    }

    /**
     * Closes the most recent section that beginTrace opened on this thread; below API 18 it does
     * nothing, matching beginTrace.
     */
    public static void endTrace() {
        if (Util.SDK_INT >= 18) {
            Trace.endSection();
        }
    }

    /**
     * API 18 and above call getBinder directly, while older releases invoke getIBinder through
     * reflection. Any lookup or invocation failure is logged and yields null instead of an
     * exception.
     */
    public static IBinder getIBinderCompat(Bundle bundle, String key) {
        if (Util.SDK_INT >= 18) {
            return bundle.getBinder(key);
        }
        // The reflective lookup runs once and is cached. setAccessible lets the later invoke
        // proceed even if normal access checks would refuse it.
        if (getIBinderMethod == null) {
            try {
                getIBinderMethod = Bundle.class.getMethod("getIBinder", String.class);
                getIBinderMethod.setAccessible(true);
            } catch (NoSuchMethodException e) {
                Log.i("BundleCompatBaseImpl", "Failed to retrieve getIBinder method", e);
                return null;
            }
        }
        try {
            return (IBinder) getIBinderMethod.invoke(bundle, key);
        } catch (InvocationTargetException | IllegalAccessException | IllegalArgumentException e) {
            Log.i("BundleCompatBaseImpl", "Failed to invoke getIBinder via reflection", e);
            return null;
        }
    }

    /**
     * Parses pairs of hex digits, high nibble first, so "0aff" gives {0x0a, (byte)0xff}. An odd
     * length makes the final charAt(i + 1) throw StringIndexOutOfBoundsException.
     */
    public static byte[] hexToBytes(String s) {
        int len = s.length();
        byte[] data = new byte[len / 2];
        for (int i = 0; i < len; i += 2) {
            data[i / 2] = (byte) ((Character.digit(s.charAt(i), 16) << 4)
                    + Character.digit(s.charAt(i + 1), 16));
        }
        return data;
    }

    /**
     * True only for non-null text that still has characters after trim, so null and "  " both give
     * false.
     */
    public static boolean isNotBlank(String s) {
        return null != s && !s.trim().isEmpty();
    }

    /**
     * Acts only when the connection exists and the editor supplied no hint. It walks up the
     * ancestors and copies the hint of the nearest WithHint parent into outAttrs. The walk stops
     * at the first parent that is not a View, such as the view root, and the connection is
     * returned unchanged in every case.
     */
    public static InputConnection setHintTextFromParent(InputConnection connection, EditorInfo outAttrs, View target) {
        if (connection != null && outAttrs.hintText == null) {
            ViewParent viewParent = target.getParent();
            while (viewParent instanceof View) {
                if (viewParent instanceof WithHint) {
                    outAttrs.hintText = ((WithHint) viewParent).getHint();
                    break;
                }
                viewParent = viewParent.getParent();
            }
        }

        return connection;
    }


}
