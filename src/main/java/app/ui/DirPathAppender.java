/*
 * Appends the absolute path of the fragment context's private directory dirName, which getDir
 * creates with mode if needed, and then extension to builder.
 */
package app.ui;

import java.io.File;

public final class DirPathAppender {
    public static void appendDirPath(PlayerFragment fragment, String dirName, int mode, StringBuilder builder, String extension) {
        File dir;
        dir = fragment.getContext().getDir(dirName, mode);

        builder.append(dir.getAbsolutePath());
        builder.append(extension);
    }
}
