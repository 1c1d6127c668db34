/*
 * Backs a six-page settings pager and, on request, gathers every page's widget state into one
 * Options object. The constructor reuses or creates one fragment per page, getItem hands those
 * instances out by position, and finishUpdate wires their buttons once after the first commit.
 * startPlayback reads the main page's site field and resolves it against the known sites. It then
 * copies the values of the main, player, cache, torrent and folder pages into a new Options, has
 * the account page save it, and posts one of two events depending on whether a player fragment is
 * present. Because the fragments are shared fields whose widgets are read directly, their views
 * must exist before startPlayback runs.
 */
package app.playlist;

import android.os.Environment;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.media.library.models.Options;
import com.media.library.models.Site;

import java.util.Iterator;

import app.callback.PagerNavigator;
import org.greenrobot.eventbus.EventBus;
import app.media2.MultiCallback;
import app.task.EventSender;
import app.task.FileUtils;
import app.ui.AccountOptionsFragment;
import app.ui.CacheSettingsFragment;
import app.ui.EditorActionHandler;
import app.ui.FolderOptionsFragment;
import app.ui.OptionsFragment;
import app.ui.PlayOptionsFragment;
import app.ui.PlayerFragment;
import app.ui.TorrentOptionsFragment;
import app.util.GeneralUtils;

public class SettingsPagerAdapter extends androidx.fragment.app.FragmentPagerAdapter {

    /**
     * Set on the first finishUpdate, so the button listeners below are attached only once, however
     * often the pager commits.
     */
    public boolean initialized = false;
    /**
     * Used to look up pages by tag and, in startPlayback, to check whether a player fragment is
     * present.
     */
    public FragmentManager fragmentManager;
    /**
     * Becomes the main page's pending listener, and is used to go back to page 0 when the site
     * text is rejected.
     */
    public MultiCallback callback;
    public PagerNavigator actionHandler;

    /**
     * One fragment per page, filled once in the constructor; getItem returns these same instances
     * rather than building new ones.
     */
    public OptionsFragment mainFragment;
    public PlayOptionsFragment playerFragment;
    public CacheSettingsFragment cacheFragment;
    public TorrentOptionsFragment torrentFragment;
    public FolderOptionsFragment folderFragment;
    public AccountOptionsFragment launchFragment;

    public SettingsPagerAdapter(FragmentManager fragmentManager, MultiCallback callback, PagerNavigator actionHandler) {
        super(fragmentManager);
        this.fragmentManager = fragmentManager;
        this.callback = callback;
        this.actionHandler = actionHandler;
        // Positions 0 to 5 here must match getItem's switch and getCount's six pages. Each lookup
        // reuses a fragment already registered under the pager tag before it creates a new one.
        mainFragment = (OptionsFragment) findOrCreateFragment(OptionsFragment.class, 0);
        playerFragment = (PlayOptionsFragment) findOrCreateFragment(PlayOptionsFragment.class, 1);
        cacheFragment = (CacheSettingsFragment) findOrCreateFragment(CacheSettingsFragment.class, 2);
        torrentFragment = (TorrentOptionsFragment) findOrCreateFragment(TorrentOptionsFragment.class, 3);
        folderFragment = (FolderOptionsFragment) findOrCreateFragment(FolderOptionsFragment.class, 4);
        launchFragment = (AccountOptionsFragment) findOrCreateFragment(AccountOptionsFragment.class, 5);
    }

    @Override
    public int getCount() {
        // Fixed at six, one page per fragment field; getItem's default case serves position 5.
        return 6;
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                return mainFragment;
            case 1:
                return playerFragment;
            case 2:
                return cacheFragment;
            case 3:
                return torrentFragment;
            case 4:
                return folderFragment;
            default:
                // Any position other than 0 to 4 lands here, including ones outside the six pages.
                return launchFragment;
        }
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        // Commits the pending page transaction; by then every page has its views.
        super.finishUpdate(container);
        // Wiring runs after the superclass call because the save and arrow buttons belong to the
        // fragments' views. Each of the sixteen listeners gets a distinct code from 0 to 15, and
        // each receives this adapter.
        if (!initialized) {
            initialized = true;
            mainFragment.saveButton.setOnClickListener(new SettingsPageButtonListener(this, 0));
            playerFragment.saveButton.setOnClickListener(new SettingsPageButtonListener(this, 7));
            cacheFragment.saveButton.setOnClickListener(new SettingsPageButtonListener(this, 8));
            torrentFragment.saveButton.setOnClickListener(new SettingsPageButtonListener(this, 9));
            folderFragment.saveButton.setOnClickListener(new SettingsPageButtonListener(this, 10));
            launchFragment.saveButton.setOnClickListener(new SettingsPageButtonListener(this, 11));
            // The arrow buttons follow the page order: the first page has only a right arrow, the
            // last page only a left one, and the middle pages both.
            mainFragment.rightButton.setOnClickListener(new SettingsPageButtonListener(this, 12));
            playerFragment.rightButton.setOnClickListener(new SettingsPageButtonListener(this, 13));
            playerFragment.leftButton.setOnClickListener(new SettingsPageButtonListener(this, 14));
            cacheFragment.leftButton.setOnClickListener(new SettingsPageButtonListener(this, 15));
            cacheFragment.rightButton.setOnClickListener(new SettingsPageButtonListener(this, 1));
            torrentFragment.leftButton.setOnClickListener(new SettingsPageButtonListener(this, 2));
            torrentFragment.rightButton.setOnClickListener(new SettingsPageButtonListener(this, 3));
            folderFragment.leftButton.setOnClickListener(new SettingsPageButtonListener(this, 4));
            folderFragment.rightButton.setOnClickListener(new SettingsPageButtonListener(this, 5));
            launchFragment.leftButton.setOnClickListener(new SettingsPageButtonListener(this, 6));
            // The main page also gets the callback and an editor-action handler on its site field,
            // and that handler receives this adapter.
            mainFragment.pendingListener = callback;
            mainFragment.siteSelectView.setOnEditorActionListener(new EditorActionHandler(this));
        }
    }

    public final Fragment findOrCreateFragment(Class fragmentClass, Integer position) {
        // Reuse a page the pager has already added under its generated tag
        String tag = "android:switcher:2131296681:" + position;
        Fragment page = this.fragmentManager.findFragmentByTag(tag);
        // A new instance is built through the class's no-argument constructor only when nothing is
        // registered under the tag. If that throws, the stack trace is printed and null is
        // returned to the caller.
        if (page == null) {
            try {
                page = (Fragment) fragmentClass.newInstance();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return page;
    }

    /**
     * Collects every page's current widget values into a new Options and saves it through the
     * account page. If the site text is rejected, it returns to page 0 instead and saves nothing.
     * It reads the pages' widgets directly, so it must run after the pages have their views.
     */
    public final void startPlayback() {
        int flag = 0;
        OptionsFragment mainFragment = this.mainFragment;
        String selectedUrl = mainFragment.siteSelectView.getText().toString();
        // Matches the typed text against each known site's name or URL, and the first match
        // becomes the selected site. For example, typing a site's display name selects it, and
        // that site's URL is then used below.
        Iterator it = mainFragment.sites.iterator();
        while (it.hasNext()) {
            Site site = (Site) it.next();
            if (selectedUrl.equals(site.getName()) || selectedUrl.equals(site.getUrl())) {
                mainFragment.selectedSite = site;
                flag = 1;
                break;
            }
        }
        // With no match, any earlier selection is cleared, so the raw text serves as the URL.
        if (flag == 0) {
            mainFragment.selectedSite = null;
        }
        // The URL to test comes from the matched site if there is one, otherwise from the field's
        // text read again.
        String finalUrl = mainFragment.selectedSite != null ? mainFragment.selectedSite.getUrl() : this.mainFragment.siteSelectView.getText().toString();
        // The save is skipped only when the URL ends in a slash and isValidSite rejects it; a URL
        // without a trailing slash always proceeds. For example, 'abc' proceeds, while 'abc/'
        // proceeds only if isValidSite accepts it.
        if (!finalUrl.endsWith("/") || Site.isValidSite(finalUrl, true, true)) {
            AccountOptionsFragment account = this.launchFragment;
            FolderOptionsFragment folders = this.folderFragment;
            TorrentOptionsFragment torrent = this.torrentFragment;
            CacheSettingsFragment cache = this.cacheFragment;
            PlayOptionsFragment player = this.playerFragment;
            // A fresh Options is filled field by field, so any setter not called here leaves that
            // field at whatever a new Options holds.
            Options options = new Options();
            boolean valid;
            if (mainFragment.selectedSite != null) {
                // A selected site that fails this check is not saved as the site. Its URL is
                // committed to the 'file_link' preference instead, and the site already stored in
                // the main page's options is kept.
                if (mainFragment.selectedSite.isValidSiteSlash(false, mainFragment.options.isTorrentAsTree())) {
                    options.setSite(mainFragment.selectedSite);
                } else {
                    mainFragment.prefsEditor = mainFragment.prefs.edit();
                    mainFragment.prefsEditor.putString("file_link", mainFragment.selectedSite.getUrl());
                    mainFragment.prefsEditor.commit();
                    options.setSite(mainFragment.options.getSite());
                }
            } else {
                // With no matching site, the typed text itself is tested. Valid text becomes a new
                // Site; otherwise the text goes to 'file_link' and the stored site is kept.
                String siteText = mainFragment.siteSelectView.getText().toString();
                valid = Site.isValidSiteSlash(siteText, false, mainFragment.options.isTorrentAsTree());
                if (valid) {
                    options.setSite(new Site(siteText));
                } else {
                    mainFragment.prefsEditor = mainFragment.prefs.edit();
                    mainFragment.prefsEditor.putString("file_link", siteText);
                    mainFragment.prefsEditor.commit();
                    options.setSite(mainFragment.options.getSite());
                }
            }
            options.setOnlyWithSound(mainFragment.onlySoundCheckBox.isChecked());
            options.setOnlyWithVideo(mainFragment.onlyVideoCheckBox.isChecked());
            options.setOnlyWithoutVideo(mainFragment.withoutVideoCheckBox.isChecked());
            // Spinners are saved by selected position, so reordering their entries changes what a
            // saved value means.
            options.setTypePlayer(mainFragment.playerSpinner.getSelectedItemPosition());
            options.setBackExit(mainFragment.backExitCheckBox.isChecked());
            options.setRemoteControl(mainFragment.remoteControlCheckBox.isChecked());
            options.setSpatialAudio(mainFragment.spatialAudioCheckBox.isChecked());
            options.setOpenSlEs(mainFragment.openSlEsCheckBox.isChecked());
            options.setAutoVideoMode(mainFragment.autoVideoModeCheckBox.isChecked());
            options.setAudioPassthrough(mainFragment.audioPassthroughCheckBox.isChecked());
            options.setSnow(mainFragment.snowCheckBox.isChecked());
            options.setStretchVideo(mainFragment.stretchVideoCheckBox.isChecked());
            options.setUseSoftwareCodecs(mainFragment.softwareCodecsCheckBox.isChecked());
            options.setShowCurtain(mainFragment.showCurtainCheckBox.isChecked());
            // Each page's keyboard is hidden right after that page's fields are read.
            mainFragment.hideKeyboard();
            options.setCameraLed(player.cameraLedCheck.isChecked());
            options.setOffScreen(player.offScreenCheck.isChecked());
            options.setVisualizer(player.visualizerCheck.isChecked());
            options.setToCurrent(player.toCurrentCheck.isChecked());
            options.setAutoPlay(player.autoPlayCheck.isChecked());
            options.setReadTags(player.readTagsCheck.isChecked());
            options.setAddToPlaylist(player.addToPlaylistCheck.isChecked());
            options.setCheckFilm(player.checkFilmCheck.isChecked());
            // Each numeric field passes the page's stored value as the default argument to
            // parseIntOrDefault, so the old setting is the fallback for text that is not a number.
            options.setCheckFilmMinutes(GeneralUtils.parseIntOrDefault(player.checkMinutesInput.getText().toString(), player.options.getCheckFilmMinutes()));
            options.setSavePosition(player.savePositionCheck.isChecked());
            options.setSavePositionMinutes(GeneralUtils.parseIntOrDefault(player.minutesInput.getText().toString(), player.options.getSavePositionMinutes()));
            options.setNormalization(player.normalizationCheck.isChecked());
            options.setForwardMillis(GeneralUtils.parseIntOrDefault(player.forwardInput.getText().toString(), player.options.getForwardMillis()));
            options.setRewindMillis(GeneralUtils.parseIntOrDefault(player.rewindInput.getText().toString(), player.options.getRewindMillis()));
            options.setShowTimeLeft(player.timeLeftCheck.isChecked());
            options.setBackHideMedia(player.backHideCheck.isChecked());
            options.setSyncPlay(player.syncPlayCheck.isChecked());
            options.setSyncPlayDelay(GeneralUtils.parseIntOrDefault(player.syncPlayDelayInput.getText().toString(), player.options.getSyncPlayDelay()));
            options.setShowNums(player.showNumsCheck.isChecked());
            options.setShowCovers(player.showCoversCheck.isChecked());
            options.setPlayInstantly(player.playInstantlyCheck.isChecked());
            options.setMediabarBehavior(player.mediaBarSpinner.getSelectedItemPosition());
            options.setMediabarHideAtEnd(player.hideAtEndCheck.isChecked());
            options.setHistoryEnabled(player.historyEnabledCheck.isChecked());
            // The history percent is parsed directly instead. Values above 100 are cut to 100, and
            // text that does not parse leaves the stored percent. For example, '150' saves 100,
            // while 'abc' saves the old value.
            String percentText = player.historyPercentInput.getText().toString();
            int newPercent = player.options.getHistoryPercent();
            try {
                newPercent = Integer.parseInt(percentText);
                newPercent = newPercent > 100 ? 100 : newPercent;
            } catch (NumberFormatException e) {
            }
            options.setHistoryPercent(newPercent);
            options.setSubtitlesEnabled(player.subtitlesCheck.isChecked());
            player.hideKeyboard();
            options.setSizeCache(GeneralUtils.parseIntOrDefault(cache.sizeCacheEdit.getText().toString(), cache.options.getSizeCache()));
            options.setNumCache(GeneralUtils.parseIntOrDefault(cache.numCacheEdit.getText().toString(), cache.options.getNumCache()));
            options.setMaxSize(GeneralUtils.parseIntOrDefault(cache.maxFileSizeEdit.getText().toString(), cache.options.getMaxSize()));
            options.setSaveToCache(cache.saveCacheCheck.isChecked());
            options.setSaveToMusicFolder(cache.saveToMusicCheck.isChecked());
            // Saving to the music folder overrides the typed folder: the label and the path both
            // point at the Music directory under external storage.
            if (cache.saveToMusicCheck.isChecked()) {
                options.setCacheFolder("Internal SD Card/" + Environment.DIRECTORY_MUSIC, Environment.getExternalStorageDirectory().toString() + "/" + Environment.DIRECTORY_MUSIC);
            } else {
                String text = cache.cacheFolderEdit.getText().toString();
                // Empty text sets no folder at all. Text that names an existing path is used as
                // both the label and the path.
                if (text.length() > 0) {
                    if (FileUtils.fileExists(text)) {
                        options.setCacheFolder(text, text);
                    } else {
                        String folderPath = null;
                        // The first key in the map's iteration order that prefixes the text is
                        // swapped for its mapped path. For example, key "SD/" mapped to
                        // "/storage/x/" turns "SD/Music" into "/storage/x/Music". If no key
                        // matches, the folder stays unset.
                        for (String key : cache.folderPaths.keySet()) {
                            if (text.startsWith(key)) {
                                folderPath = cache.folderPaths.get(key) + text.substring(key.length());
                                break;
                            }
                        }
                        if (folderPath != null) {
                            // A mapped path that differs from the page's current cache path sets
                            // the 'rescan_playlist' flag; a mapped path equal to it sets nothing.
                            if (!cache.cacheFolderPath.equals(folderPath)) {
                                cache.prefsEditor = cache.prefs.edit();
                                cache.prefsEditor.putBoolean("rescan_playlist", true);
                                cache.prefsEditor.commit();
                            }
                            // The typed text is kept as the label, and the mapped path as the real
                            // folder.
                            options.setCacheFolder(text, folderPath);
                        }
                    }
                }
            }
            options.setDeleteTempFiles(cache.deleteTempCheck.isChecked());
            options.setForcedStreaming(cache.forceStreamCheck.isChecked());
            options.setStreamMinFileSize(GeneralUtils.parseIntOrDefault(cache.minStreamSizeEdit.getText().toString(), cache.options.getStreamMinFileSize()));
            options.setCutFile(cache.cutFileCheck.isChecked());
            options.setCutFileSize(GeneralUtils.parseIntOrDefault(cache.cutFileSizeEdit.getText().toString(), cache.options.getCutFileSize()));
            options.setJoinChunks(cache.joinChunksCheck.isChecked());
            options.setCheckSize(cache.checkSizeCheck.isChecked());
            options.setToFreeSpace(cache.toFreeSpaceCheck.isChecked());
            // A count below 1 turns preloading off and stores 1, whatever the checkbox says. For
            // example, '0' saves preloading off with a count of 1, while '3' keeps the checkbox
            // state and saves 3.
            int preloadCount = GeneralUtils.parseIntOrDefault(cache.preloadCountEdit.getText().toString(), cache.options.getPreloadCount());
            if (preloadCount < 1) {
                options.setPreloadFiles(false);
                options.setPreloadCount(1);
            } else {
                options.setPreloadFiles(cache.preloadFilesCheck.isChecked());
                options.setPreloadCount(preloadCount);
            }
            cache.hideKeyboard();
            // Torrent settings follow the same pattern: checkboxes become flags, numbers go
            // through parseIntOrDefault with the stored torrent value, and the spinner is saved by
            // position.
            options.setTorrentInfinityWait(torrent.infinityWaitingBox.isChecked());
            options.setTorrentWaitingTime(GeneralUtils.parseIntOrDefault(torrent.torrentWaitingTimeInput.getText().toString(), torrent.options.getTorrentWaitingTime()));
            options.setPauseTorrents(torrent.pauseTorrentsBox.isChecked());
            options.setDistributeTorrents(torrent.distributeTorrentsBox.isChecked());
            options.setTorrentAutoSpeedLimit(torrent.autoSpeedLimitBox.isChecked());
            options.setTorrentUploadLimit(GeneralUtils.parseIntOrDefault(torrent.uploadLimitInput.getText().toString(), torrent.options.getTorrentUploadLimit()));
            options.setTorrentDownloadLimit(GeneralUtils.parseIntOrDefault(torrent.downloadLimitInput.getText().toString(), torrent.options.getTorrentDownloadLimit()));
            options.setAutoDeleteTorrents(torrent.autoDeleteTorrentsBox.isChecked());
            options.setMaxShareTorrents(GeneralUtils.parseIntOrDefault(torrent.maxShareTorrentsInput.getText().toString(), torrent.options.getMaxShareTorrents()));
            options.setTorrentConnectionsLimit(GeneralUtils.parseIntOrDefault(torrent.connectionsLimitInput.getText().toString(), torrent.options.getTorrentConnectionsLimit()));
            options.setTorrentNotClose(torrent.notCloseBox.isChecked());
            options.setOpenTorrentDialog(torrent.openTorrentDialogBox.isChecked());
            options.setSaveDistributions(torrent.saveDistributionsBox.isChecked());
            options.setTorrentCheckData(torrent.checkDataBox.isChecked());
            options.setTorrentRestoreInUpload(torrent.restoreInUploadBox.isChecked());
            options.setTorrentAnonymMode(torrent.anonymModeBox.isChecked());
            options.setTorrentEncryptionOn(torrent.encryptionBox.isChecked());
            options.setTorrentProxyEnable(torrent.proxyEnableBox.isChecked());
            options.setTorrentProxyType(torrent.proxyTypeSpinner.getSelectedItemPosition());
            options.setTorrentProxyPort(GeneralUtils.parseIntOrDefault(torrent.proxyPortInput.getText().toString(), torrent.options.getTorrentProxyPort()));
            // The proxy address, login and password are stored exactly as typed, with no parsing
            // or fallback.
            options.setTorrentProxyAddress(torrent.proxyAddressInput.getText().toString());
            options.setTorrentProxyLogin(torrent.proxyLoginInput.getText().toString());
            options.setTorrentProxyPass(torrent.proxyPassInput.getText().toString());
            options.setTorrentDisableOut(torrent.disableOutBox.isChecked());
            options.setTorrentAllowI2p(torrent.allowI2pBox.isChecked());
            options.setTorrentDeleteCache(torrent.autoDeleteCacheBox.isChecked());
            options.setTorrentMaxCache(GeneralUtils.parseIntOrDefault(torrent.maxCacheInput.getText().toString(), torrent.options.getTorrentMaxCache()));
            options.setTorrentProxyForPeers(torrent.proxyForPeersBox.isChecked());
            options.setUseEditableTorrents(torrent.useEditableTorrentsBox.isChecked());
            options.setUseTorrentPlaylists(torrent.useTorrentPlaylistsBox.isChecked());
            // Only values from 2 to 60 are applied. Anything else, such as 1 or 61, leaves the
            // field unset on the new Options.
            int syncFreq = GeneralUtils.parseIntOrDefault(torrent.syncFrequencyInput.getText().toString(), torrent.options.getTorrentPlaylistsUpdateFreq());
            if (syncFreq > 1 && syncFreq < 61) {
                options.setTorrentPlaylistsUpdateFreq(syncFreq);
            }
            options.setTorrentsAutoPort(torrent.autoPortBox.isChecked());
            options.setTorrentsPortManual(GeneralUtils.parseIntOrDefault(torrent.selectedPortInput.getText().toString(), torrent.options.getTorrentsPortManual()));
            options.setAddSimilarTorrents(torrent.addSimilarBox.isChecked());
            options.setTorrentDisableInternet(torrent.disableInternetBox.isChecked());
            options.setTorrentEnableBlockLists(torrent.enableIpBlocklistsBox.isChecked());
            options.setTorrentAsTree(torrent.openTorrentAsTreeBox.isChecked());
            options.setTorrentPerfomanceMode(torrent.performanceMode.isChecked());
            options.setTorrentHttpsRedirection(torrent.connectToPeerHttps.isChecked());
            options.setUseTorrentWebserver(torrent.useWebServer.isChecked());
            options.setTorrentsWebserverAutoPort(torrent.webServerAutoPort.isChecked());
            options.setTorrentsWebserverPortManual(GeneralUtils.parseIntOrDefault(torrent.webServerPortInput.getText().toString(), torrent.options.getTorrentsWebserverPortManual()));
            options.setDisconnectFromTorrent(torrent.disconnectFromTorrent.isChecked());
            options.setTorrentAllowMultipleIp(torrent.allowMultipleConnections.isChecked());
            options.setConnectToAllTrackers(torrent.connectToTrackers.isChecked());
            torrent.hideKeyboard();
            // Backslashes become slashes and one leading slash is dropped, so \Music\Rock is saved
            // as Music/Rock. Only a single leading slash is removed, so //x becomes /x.
            String musicSite = folders.musicSiteEdit.getText().toString().replace("\\", "/");
            if (musicSite.startsWith("/")) {
                musicSite = musicSite.substring(1);
            }
            options.setMusicDir(musicSite);
            String klipSite = folders.klipSiteEdit.getText().toString().replace("\\", "/");
            if (klipSite.startsWith("/")) {
                klipSite = klipSite.substring(1);
            }
            options.setKlipDir(klipSite);
            String picSite = folders.picSiteEdit.getText().toString().replace("\\", "/");
            if (picSite.startsWith("/")) {
                picSite = picSite.substring(1);
            }
            options.setPicDir(picSite);
            // The playlist folder fields only swap backslashes; a leading slash is kept.
            options.setMusicDir2(folders.musicPlaylistEdit.getText().toString().replace("\\", "/"));
            options.setKlipDir2(folders.klipPlaylistEdit.getText().toString().replace("\\", "/"));
            options.setPicDir2(folders.picPlaylistEdit.getText().toString().replace("\\", "/"));
            folders.hideKeyboard();
            // The account page persists the assembled options, and only after that is an event
            // posted.
            account.saveOptions(options);
            // Event code 0 is sent when a fragment tagged with the player fragment's class name is
            // present, otherwise code 13; both go to the default EventBus.
            if (this.fragmentManager.findFragmentByTag(PlayerFragment.class.getName()) != null) {
                EventSender.send(0, null, EventBus.getDefault());
            } else {
                EventSender.send(13, null, EventBus.getDefault());
            }
            return;
        }
        // Reached only when the site check above fails, so no options are saved on this path.
        this.callback.showPage(0);
    }
}
