/*
 * Checks three MediaUtils helpers under Robolectric: turning a file URI into a decoded local path,
 * taking a URL's extension, and listing a folder into DownloadItem entries.
 */
package app.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import app.model.DownloadItem;

@RunWith(RobolectricTestRunner.class)
public class MediaUtilsTest {

	@Test
	public void fileUriOfAViewIntentBecomesAPlainDecodedPath() {
		Uri uri = MediaUtils.resolveUri(RuntimeEnvironment.getApplication(), Uri.parse("file:///sdcard/My%20Music/a.mp3"));
		assertEquals("/sdcard/My Music/a.mp3", uri.toString());
	}

	@Test
	public void extensionKeepsTheDotAndStopsAtTheQuery() {
		assertEquals(".mp4", MediaUtils.getExtension("http://h/a.mp4?x=1"));
		assertNull(MediaUtils.getExtension("http://h/a?v=1.5"));
		assertEquals(".mp4", MediaUtils.getExtension("http://h/a.mp4?v=1.5"));
		assertNull(MediaUtils.getExtension("noext"));
	}

	@Test
	public void listingSkipsTorrentsAndPlaylistsAndPutsFoldersBeforeTheirFiles() throws Exception {
		File root = Files.createTempDirectory("ml").toFile();
		// Both folders are left empty. Two items are expected, the album folder and its one file,
		// so neither folder appears in the listing.
		new File(root, "torrents").mkdir();
		new File(root, "playlists").mkdir();
		File album = new File(root, "album");
		album.mkdir();
		Files.write(new File(album, "song.mp3").toPath(), new byte[3]);

		List<DownloadItem> items = MediaUtils.listMediaFiles(root, new ArrayList<>());

		assertEquals(2, items.size());
		assertEquals("album", items.get(0).name);
		// The second item is song.mp3, whose size is the 3 bytes written above.
		assertEquals(3, items.get(1).size);
	}
}
