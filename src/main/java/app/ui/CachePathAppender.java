/*
 * Appends the options' cache folder path and then the suffix to the caller's builder, in that
 * order.
 */
package app.ui;

import com.media.library.models.Options;

public final class CachePathAppender {
    public static void append(Options options, StringBuilder builder, String suffix) {
        builder.append(options.getCacheFolderPath());
        builder.append(suffix);
    }
}
