/*
 * Gathers static helpers for null and argument checks, Java serialization to bytes or Base64,
 * recursive file deletion, iteration shortcuts, an MD5 hash, feed parsing and style-set merging.
 * Reads that fail return a given default rather than throwing. Writes go through
 * GrowableByteBuffer and reads through ObjectInputStream, with the varargs deserializeOrDefault
 * limiting which classes may be resolved. parseFeed and readStringFromStream close the stream they
 * are given whether or not they succeed. No state is shared between calls.
 */
package app.util;

import android.util.Base64;
import android.util.Xml;


import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.Serializable;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.zip.DataFormatException;

import kotlin.KotlinVersion;

import feeds.AtomParser;
import feeds.Feed;
import feeds.RssParser;

import com.google.common.base.Predicate;


import app.media.MediaTypes;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class GeneralUtils {
    /**
     * Appends the class's simple name, then '{' and the identity hash in hex, and writes no
     * closing brace. When the simple name is empty, as for anonymous classes, it uses the binary
     * name after the last dot, e.g. "Outer$1". A null object appends "null".
     */
    public static void appendIdentity(Object object, StringBuilder builder) {
        if (object == null) {
            builder.append("null");
            return;
        }

        String simpleName = object.getClass().getSimpleName();
        String name = simpleName;
        if (simpleName.length() <= 0) {
            name = object.getClass().getName();
            int i = name.lastIndexOf('.');
            if (i > 0) {
                name = name.substring(i + 1);
            }
        }

        builder.append(name);
        builder.append('{');
        builder.append(Integer.toHexString(System.identityHashCode(object)));
    }

    /**
     * Rejects a map entry with a null key or value, naming the other part in the message; key "a"
     * with a null value gives "null value in entry: a=null".
     */
    public static void checkNonNullEntry(Object key, Object value) {
        if (key == null) {
            throw new NullPointerException("null key in entry: null=" + value);
        } else if (value == null) {
            throw new NullPointerException("null value in entry: " + key + "=null");
        }
    }

    public static <T> T checkNotNull(T object, String message) {
        if (object == null) {
            throw new NullPointerException(message);
        }

        return object;
    }

    /**
     * Returns value when it is zero or more; -1 with name "count" throws "count cannot be negative
     * but was: -1".
     */
    public static int checkNonNegative(int value, String name) {
        if (value < 0) {
            throw new IllegalArgumentException(name + " cannot be negative but was: " + value);
        }

        return value;
    }

    public static void checkRemoveCalled(boolean removed) {
        if (!removed) {
            throw new IllegalStateException(
                    "no calls to next() since the last call to remove()");
        }
    }

    /**
     * Deletes every file whose name ends in ".pla" in any letter case, descending into
     * subdirectories. Directories and other files remain, and failed deletes are ignored.
     * listFiles returns null for a non-directory or unreadable path, and then the call does
     * nothing.
     */
    public static void deletePlaFilesRecursively(File file) {
        File[] files = file.listFiles();
        if (files != null) {
            for (File f : files) {
                if (f.isDirectory()) {
                    deletePlaFilesRecursively(f);
                } else if (f.getName().toLowerCase().endsWith(".pla")) {
                    f.delete();
                }
            }
        }
    }

    /**
     * Reads one serialized object. Null bytes give defaultValue, and so does any exception during
     * reading, such as a missing class or a corrupt stream, after the stack trace is printed.
     */
    public static Object deserializeOrDefault(byte[] bytes, Object defaultValue)
    {
        try
        {
            return bytes != null
                    ? new ObjectInputStream(new ByteArrayInputStream(bytes)).readObject()
                    : defaultValue;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return defaultValue;
    }

    /**
     * As deserializeOrDefault, for bytes from the network: only the given classes (and their
     * superclasses) are read, and bytes that name any other class give defaultValue.
     */
    public static Object deserializeOrDefault(byte[] bytes, Object defaultValue, final Class<?>... allowed)
    {
        try
        {
            return bytes != null
                    ? new ObjectInputStream(new ByteArrayInputStream(bytes)) {
                        @Override
                        protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                            for (Class<?> type : allowed) {
                                for (Class<?> c = type; c != null; c = c.getSuperclass()) {
                                    if (c.getName().equals(desc.getName())) {
                                        return super.resolveClass(desc);
                                    }
                                }
                            }
                            // This InvalidClassException is caught below, so a stream naming a
                            // rejected class returns defaultValue.
                            throw new InvalidClassException(desc.getName(), "not expected here");
                        }
                    }.readObject()
                    : defaultValue;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return defaultValue;
    }

    /**
     * Decodes Base64 with default flags before reading. Malformed Base64 throws
     * IllegalArgumentException, which is caught like any read failure and gives defaultValue.
     */
    public static Object deserializeBase64OrDefault(String base64, Object defaultValue)
    {
        try
        {
            return base64 != null
                    ? new ObjectInputStream(new ByteArrayInputStream(Base64.decode(base64.getBytes(), Base64.DEFAULT))).readObject()
                    : defaultValue;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return defaultValue;
    }

    /**
     * Only NumberFormatException is caught, and Integer.parseInt throws it for null too, so null,
     * "" and "12a" all give defaultValue.
     */
    public static int parseIntOrDefault(String value, int defaultValue) {
        try
        {
            return Integer.parseInt(value);
        } catch (NumberFormatException nfe) {
            return defaultValue;
        }
    }

    /**
     * Reads to end of stream in 10240-byte chunks into a GrowableByteBuffer, and the finally block
     * closes the stream even when reading fails. The bytes are decoded with MediaTypes' Unicode
     * charset when unicode is true, otherwise with its default charset.
     */
    public static String readStringFromStream(InputStream in, boolean unicode) throws IOException
    {
        final byte[] buffer = new byte[10240];
        final app.media.GrowableByteBuffer bytes = new app.media.GrowableByteBuffer(0);

        int read;
        try {
            while (true)
            {
                read = in.read(buffer);
                if (read == -1) {
                    break;
                }
                bytes.write(buffer, 0, read);
            }
        } finally {
            in.close();
        }

        return new String(bytes.buffer, unicode ? MediaTypes.UNICODE_CHARSET : MediaTypes.DEFAULT_CHARSET);
    }

    /**
     * Writes the object with Java serialization into a GrowableByteBuffer and returns its backing
     * buffer. Any failure, including a field that is not serializable, prints the trace and
     * returns null.
     */
    public static byte[] serialize(Serializable serializable) {
        final app.media.GrowableByteBuffer bytes = new app.media.GrowableByteBuffer(0, true);
        try {
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(serializable);
            out.flush();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return bytes.buffer;
    }

    /**
     * Serializes as serialize does, but Base64-encodes only the first count bytes. A failure is
     * printed and not rethrown, so the result then encodes whatever had been written before it.
     */
    public static String serializeToBase64(Serializable serializable) {
        final app.media.GrowableByteBuffer bytes = new app.media.GrowableByteBuffer(0, true);
        try {
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(serializable);
            out.flush();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new String(Base64.encode(bytes.buffer, 0, bytes.count, Base64.DEFAULT));
    }

    /**
     * Deletes the contents of dir depth first, but not dir itself. It stops at the first entry
     * that cannot be deleted and returns false, leaving the remaining entries in place; an empty
     * or unlistable dir returns true.
     */
    public static boolean deleteRecursively(File dir) {
        File[] files = dir.listFiles();
        if (files != null && files.length > 0) {
            for (File file : files) {
                if (file.isDirectory()) {
                    if (!deleteRecursively(file) || !file.delete()) {
                        return false;
                    }
                } else if (!file.delete()) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Returns the Kotlin stdlib version text, or null when the Kotlin classes are absent at
     * runtime and loading them raises NoClassDefFoundError.
     */
    public static String getKotlinVersion() {
        try {
            return KotlinVersion.CURRENT.toString();
        } catch (NoClassDefFoundError e) {
            return null;
        }
    }

    /**
     * Null-tolerant equality: the same reference or two nulls give true, and a null first argument
     * against a non-null second gives false. Otherwise first.equals(second) decides.
     */
    public static boolean equalsNullable(Object first, Object second) {
        boolean result = true;
        if (first != second) {
            if (first != null) {
                result = first.equals(second);
            } else {
                result = false;
            }
        }
        return result;
    }

    /**
     * Follows exactly the same rules as equalsNullable.
     */
    public static boolean equalsSafe(Object first, Object second) {
        boolean result = true;
        if (first != second) {
            if (first != null) {
                result = first.equals(second);
            } else {
                result = false;
            }
        }
        return result;
    }

    /**
     * Returns the first element, which may itself be null, or defaultValue when the iterable is
     * empty.
     */
    public static <T> T firstOrDefault(Iterable<? extends T> iterable, T defaultValue) {
        Iterator<? extends T> iterator = iterable.iterator();
        if (iterator.hasNext()) {
            return (T)iterator.next();
        }

        return defaultValue;
    }

    /**
     * Lists are read by index in one step, while other iterables are walked to the end. Both paths
     * throw NoSuchElementException when empty; the iterator path throws it from the first next().
     */
    public static <T> T lastElement(Iterable<T> source) {
        if (source instanceof List)
        {
            List<T> list = (List<T>) source;
            if (list.isEmpty())
            {
                throw new NoSuchElementException();
            }
            return list.get(list.size() - 1);
        } else {
            Iterator<T> iterator = source.iterator();
            T last = iterator.next();
            while (iterator.hasNext()) {
                last = iterator.next();
            }
            return last;
        }
    }

    /**
     * Hashes a fixed prefix followed by the input's bytes in the platform default charset and
     * returns 32 lowercase hex digits, or null if MD5 is unavailable.
     */
    public static String md5WithPrefix(String stringToHash) {
        MessageDigest m = null;

        try {
            m = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            return null;
        }

        m.update("attachment://picture0.png".getBytes());
        m.update(stringToHash.getBytes());

        byte[] digest = m.digest();
        // Signum 1 makes the digest read as unsigned, but its hex form drops leading zeros. A
        // digest starting with byte 0x0f gives 31 digits, so the loop below adds one "0".
        BigInteger bigInt = new BigInteger(1, digest);
        StringBuilder hashText = new StringBuilder(bigInt.toString(16));
        // Zero-pad to the full 32 hex chars.
        while (hashText.length() < 32) {
            hashText.insert(0, "0");
        }

        return hashText.toString();
    }

    /**
     * Scans start tags until the first "feed" or "channel", then hands the parser, positioned on
     * that tag, to AtomParser or RssParser with maxResults. Namespace processing makes getName
     * return the local name, so a prefixed element still matches. A document with neither tag
     * throws DataFormatException, and the stream is closed on every path.
     */
    public static Feed parseFeed(InputStream in, int maxResults)
            throws IOException, DataFormatException, XmlPullParserException
    {
        try
        {
            XmlPullParser parser = Xml.newPullParser();
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
            // A null encoding lets the parser detect the encoding from the stream itself.
            parser.setInput(in, null);

            while (true)
            {
                int next = parser.next();
                if (next == XmlPullParser.END_DOCUMENT) {
                    break;
                }
                if (next == XmlPullParser.START_TAG)
                {
                    switch (parser.getName())
                    {
                        case "feed":
                            return AtomParser.parse(parser, maxResults);
                        case "channel":
                            return RssParser.parse(parser, maxResults);
                    }
                }
            }

            throw new java.util.zip.DataFormatException("No syndication feeds found in given stream");
        }
        finally
        {
            in.close();
        }
    }

    /**
     * Merges the named sets from srcSets into destSet. With no destSet, a single name returns the
     * map's own instance, not a copy. Several names are merged into a new StyleSet, and a null or
     * empty array returns null. With a destSet, each named set is merged into it in array order
     * and destSet is returned.
     */
    public static styles.StyleSet mergeSetsByName(styles.StyleSet destSet, String[] setsToMerge, Map<String, styles.StyleSet> srcSets)
    {
        if (destSet == null)
        {
            if (setsToMerge == null)
            {
                return null;
            }
            if (setsToMerge.length == 1)
            {
                return srcSets.get(setsToMerge[0]);
            }

            if (setsToMerge.length > 1)
            {
                destSet = new styles.StyleSet();

                for (String setToMerge : setsToMerge)
                {
                    destSet.merge(srcSets.get(setToMerge));
                }

                return destSet;
            }
        }
        else {
            if (setsToMerge != null && setsToMerge.length == 1) {
                destSet.merge(srcSets.get(setsToMerge[0]));
            }
            else if (setsToMerge != null && setsToMerge.length > 1) {
                for (String setToMerge : setsToMerge)
                {
                    destSet.merge(srcSets.get(setToMerge));
                }
            }
        }

        return destSet;
    }

    /**
     * Walks from the end down to just past toIndex, removing elements that match the predicate,
     * then removes every element from toIndex - 1 down to fromIndex without testing. Example: size
     * 6, fromIndex 1, toIndex 3 tests indices 5 and 4, then removes 2 and 1. Going backwards keeps
     * the indices still to visit unshifted by each removal.
     */
    public static <T> void removeIfRange(List<T> from, Predicate<? super T> predicate, int fromIndex, int toIndex) {
        int index = from.size();
        while (true) {
            --index;
            if (index > toIndex) {
                if (predicate.apply(from.get(index))) {
                    from.remove(index);
                }
            } else {
                int current = --toIndex;
                if (fromIndex <= current) {
                    from.remove(current);
                } else {
                    return;
                }
            }
        }
    }

    /**
     * Folds the high 32 bits into the low 32 bits by XOR, as Long.hashCode does; 0x100000001L
     * gives 1 ^ 1 = 0.
     */
    public static int hashLong(long value) {
        return (int) (value ^ (value >>> 32));
    }
}
