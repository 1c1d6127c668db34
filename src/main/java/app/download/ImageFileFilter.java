/*
 * Accepts every directory, so a picker can still descend into it, and any file whose text after
 * the last dot in its full path, lowercased, is in MediaTypes.IMAGE_EXTENSIONS.
 */
package app.download;

import app.media.MediaTypes;

import java.io.File;
import java.io.FileFilter;

public final class ImageFileFilter implements FileFilter {
	public static final ImageFileFilter INSTANCE = new ImageFileFilter();

	@Override
	public boolean accept(final File pathname) {
		if (pathname.isDirectory()) {
			return  true;
		}
		final String path = pathname.getAbsolutePath();
		// The dot is searched in the whole path, so "/a.b/photo" tests "b/photo" and is rejected.
		final int extensionSeparator = path.lastIndexOf(".");
		if (extensionSeparator == -1) {
			return false;
		}
		return MediaTypes.IMAGE_EXTENSIONS.contains(path.substring(extensionSeparator + 1).toLowerCase());
	}
}
