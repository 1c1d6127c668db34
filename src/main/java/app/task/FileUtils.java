/*
 * Reports whether anything, file or directory, exists at the path.
 */
package app.task;

import java.io.File;

public final class FileUtils {
    public static boolean fileExists(String path) {
        return new File(path).exists();
    }
}
