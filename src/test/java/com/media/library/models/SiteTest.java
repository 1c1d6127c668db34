/*
 * Checks Site's static validation and its type detection: an existing folder and a slash-ended
 * address pass isValidSiteSlash, while a slash-less address and empty text fail. Bare text counts
 * as a torrent, but with false as second constructor argument the same text is not a valid site; a
 * named ".rss" address is an RSS site.
 */
package com.media.library.models;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class SiteTest {

	@Test
	public void savingWantsAFolderOrASlashEndedAddress() throws Exception {
		assertTrue(Site.isValidSiteSlash(Files.createTempDirectory("site").toString(), false, false));
		assertTrue(Site.isValidSiteSlash("http://media.example/music/", false, false));
		assertFalse(Site.isValidSiteSlash("http://media.example/music", false, false));
		assertFalse(Site.isValidSiteSlash("", false, false));
	}

	@Test
	public void extensionlessTextIsATorrentOnlyWithTorrentDetection() {
		assertTrue(new Site("abc").isTorrentEnable());
		assertFalse(new Site("abc", false).isValidSite());
		assertTrue(new Site("feed", "http://news.example/all.rss").isRssEnable());
	}
}
