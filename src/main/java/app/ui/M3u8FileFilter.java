/*
 * Both branches of the mode switch apply the same test, so the mode passed in does not change
 * which names are accepted; with no playlist path set, every name ending in .m3u8 in any letter
 * case passes.
 */
package app.ui;

import java.io.File;
import java.io.FilenameFilter;

//Класс. Отбирает файлы .m3u8, кроме текущего открытого плейлиста.
public final class M3u8FileFilter implements FilenameFilter {
	public final int mode;
	public final PlayerFragment fragment;

	public M3u8FileFilter(PlayerFragment fragment, int mode) {
		this.mode = mode;
		this.fragment = fragment;
	}

	@Override
	public boolean accept(File dir, String filename) {
		switch (mode) {
			case 0:
				boolean toReturn = false;
				if (filename.toLowerCase().endsWith(".m3u8")) {
					// The comparison is an exact string match on directory plus "/" plus name,
					// e.g. "/sdcard/lists" and "a.m3u8" give "/sdcard/lists/a.m3u8", so a playlist
					// path written with different case or separators is not excluded.
					toReturn =  (fragment.playlistPath == null || !fragment.playlistPath.equals(dir + "/" + filename));
				}
				return toReturn;
			default:
				boolean toReturn2 = false;
				if (filename.toLowerCase().endsWith(".m3u8")) {
					toReturn2 =  (fragment.playlistPath == null || !fragment.playlistPath.equals(dir + "/" + filename));
				}
				return toReturn2;
		}
	}
}
