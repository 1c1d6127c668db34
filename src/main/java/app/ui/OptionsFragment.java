/*
 * Runs the settings screen: it binds check boxes, a player-type spinner and a site picker to the
 * options and preferences inherited from BaseFragment. onCreateView inflates the layout once into
 * rootView, finds each widget, fills it from the stored values and only then attaches listeners,
 * so filling the widgets does not trigger them. The site list is built in two steps that must run
 * in order: loadSites reads or seeds the stored list, and refreshSites adds built-in sources
 * around it and hands it to the picker. Both steps run at creation and again on event 14. The
 * fragment is registered with EventBus from onCreate until onDestroy.
 */
package app.ui;

import android.text.InputType;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import androidx.core.widget.NestedScrollView;

import com.media.library.R;
import com.media.library.models.Site;

import org.greenrobot.eventbus.Subscribe;

import java.io.File;
import java.util.ArrayList;
import java.util.Random;

import app.model.Tagged;
import app.util.GeneralUtils;
import app.view.TaskRunnable;
import app.media2.MultiCallback;
import androidx.core.content.ContextCompat;
import androidx.core.widget.CompoundButtonCompat;
import org.greenrobot.eventbus.EventBus;

public class OptionsFragment extends BaseFragment {
    /**
     * Replaced by loadSites, then grown in place by refreshSites. Calling refreshSites again
     * without a fresh loadSites would insert the built-in entries a second time.
     */
    public ArrayList<Site> sites;
    public AutoCompleteTextView siteSelectView;
    public Spinner playerSpinner;
    public ImageButton saveButton;
    public ImageButton rightButton;
    public ImageButton editSitesButton;
    public NestedScrollView scrollContainer;
    public RelativeLayout rootContainer;
    /**
     * Starts as the saved site, or as a placeholder named "All Device Media Files" when none is
     * saved; its name fills the picker's text.
     */
    public Site selectedSite;
    public boolean skipNextThemeDialog;
    public CheckBox onlySoundCheckBox;
    public CheckBox onlyVideoCheckBox;
    public CheckBox withoutVideoCheckBox;
    public CheckBox backExitCheckBox;
    public CheckBox remoteControlCheckBox;
    public Button remoteConfigButton;
    public CheckBox remoteVibrateCheckBox;
    public CheckBox spatialAudioCheckBox;
    public CheckBox openSlEsCheckBox;
    public CheckBox audioPassthroughCheckBox;
    public CheckBox autoVideoModeCheckBox;
    public CheckBox darkThemeCheckBox;
    public CheckBox snowCheckBox;
    public CheckBox stretchVideoCheckBox;
    public CheckBox softwareCodecsCheckBox;
    public CheckBox showCurtainCheckBox;
    public MultiCallback pendingListener;
    /**
     * Holds the last value passed to setMenuVisibility.
     */
    public boolean menuVisible;

    public static final int MAX_PLAYER_TYPE = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // EventBus throws if the same subscriber registers twice, so registration is skipped when
        // it is already in place.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The inflated view is cached, so widgets are found and listeners attached only the first
        // time; later calls return the same view.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_options_settings, container, false);

            showCurtainCheckBox = (CheckBox) findChildView(R.id.cbShowCurtain);
            softwareCodecsCheckBox = (CheckBox) findChildView(R.id.cbSoftwareCodecs);
            stretchVideoCheckBox = (CheckBox) findChildView(R.id.cbStretchVideoByWidth);
            snowCheckBox = (CheckBox) findChildView(R.id.cbSnow);

            siteSelectView = (AutoCompleteTextView) findChildView(R.id.acSiteSelect);
            siteSelectView.setRawInputType(InputType.TYPE_CLASS_TEXT);
            // Posting queues the runnable on the UI thread, so it runs after this method returns
            // and the view has been handed to the framework.
            siteSelectView.post(new TaskRunnable(this));

            onlySoundCheckBox = (CheckBox) findChildView(R.id.cbOnlySound);
            onlyVideoCheckBox = (CheckBox) findChildView(R.id.cbOnlyVideo);
            withoutVideoCheckBox = (CheckBox) findChildView(R.id.cbWOVideo);

            editSitesButton = (ImageButton) findChildView(R.id.ibEditSites);
            saveButton = (ImageButton) findChildView(R.id.ibSave);

            scrollContainer = (NestedScrollView) findChildView(R.id.nsvContainer);
            rootContainer = (RelativeLayout) findChildView(R.id.rlContainer);

            rightButton = (ImageButton) findChildView(R.id.ibRight);

            playerSpinner = (Spinner) findChildView(R.id.spPlayerSelect);
            // SRC_ATOP paints the green-blue colour over the spinner's existing background shape.
            playerSpinner.getBackground().setColorFilter(getResources().getColor(R.color.green_blue), PorterDuff.Mode.SRC_ATOP);

            backExitCheckBox = (CheckBox) findChildView(R.id.cbBackExit);
            remoteControlCheckBox = (CheckBox) findChildView(R.id.cbRemoteControl);
            remoteConfigButton = (Button) findChildView(R.id.btConfigRemoteControl);
            remoteVibrateCheckBox = (CheckBox) findChildView(R.id.cbRemoteVibrate);
            spatialAudioCheckBox = (CheckBox) findChildView(R.id.cbSpatialAudio);
            openSlEsCheckBox = (CheckBox) findChildView(R.id.cbOpenSlEs);
            audioPassthroughCheckBox = (CheckBox) findChildView(R.id.cbAudioPassthrough);
            autoVideoModeCheckBox = (CheckBox) findChildView(R.id.cbAutoVideoMode);
            darkThemeCheckBox = (CheckBox) findChildView(R.id.cbDarkTheme);

            // Random tint colors for the dark theme and snow check boxes
            Random random = new Random();
            // Before API 21 CompoundButton has no setButtonTintList, so the compat helper applies
            // the tint. Each call builds its own opaque colour: alpha is 255 and each channel is
            // nextInt(256), which lies in 0..255.
            if (Build.VERSION.SDK_INT < 21) {
                CompoundButtonCompat.setButtonTintList(darkThemeCheckBox, ColorStateList.valueOf(Color.argb(255, random.nextInt(256), random.nextInt(256), random.nextInt(256))));
                CompoundButtonCompat.setButtonTintList(snowCheckBox, ColorStateList.valueOf(Color.argb(255, random.nextInt(256), random.nextInt(256), random.nextInt(256))));
            } else {
                darkThemeCheckBox.setButtonTintList(ColorStateList.valueOf(Color.argb(255, random.nextInt(256), random.nextInt(256), random.nextInt(256))));
                snowCheckBox.setButtonTintList(ColorStateList.valueOf(Color.argb(255, random.nextInt(256), random.nextInt(256), random.nextInt(256))));
            }

            // Must run before refreshSites, which inserts into the list loadSites creates.
            loadSites();

            // Adapter positions 0, 1 and 2 are the player type values used by setSelection and
            // updatePlayerOptions below, so this order must match them.
            ArrayAdapter<String> playerAdapter = new ArrayAdapter<String>(getActivity(), R.layout.item_simple_list, new String[]{
                    getResources().getString(R.string.classic_energy_efficiency),
                    getResources().getString(R.string.exoplayer_support),
                    getResources().getString(R.string.vlcplayer_quality),
            });

            playerAdapter.setDropDownViewResource(R.layout.item_simple_list_bg);
            playerSpinner.setAdapter(playerAdapter);

            onlySoundCheckBox.setChecked(options.isOnlyWithSound());
            onlyVideoCheckBox.setChecked(options.isOnlyWithVideo());
            withoutVideoCheckBox.setChecked(options.isOnlyWithoutVideo());

            selectedSite = options.getSite();
            if (selectedSite == null) {
                selectedSite = new Site("All Device Media Files");
            }

            siteSelectView.setText(selectedSite.getName());
            siteSelectView.setActivated(true);

            // The stored type must be 0, 1 or 2 to match an adapter position. updatePlayerOptions
            // then hides or shows only the boxes that belong to that player.
            playerSpinner.setSelection(options.getTypePlayer());
            updatePlayerOptions(options.getTypePlayer());

            backExitCheckBox.setChecked(options.isBackExit());
            autoVideoModeCheckBox.setChecked(options.isAutoVideoMode());
            audioPassthroughCheckBox.setChecked(options.isAudioPassthrough());
            remoteControlCheckBox.setChecked(options.isRemoteControl());
            // Two boxes read raw preferences with a default of true rather than going through
            // options, so they start checked when the key has never been written.
            remoteVibrateCheckBox.setChecked(prefs.getBoolean("remote_control_vibrate", true));
            spatialAudioCheckBox.setChecked(options.isSpatialAudio());
            openSlEsCheckBox.setChecked(options.isOpenSlEs());
            darkThemeCheckBox.setChecked(prefs.getBoolean("dark_theme", true));
            snowCheckBox.setChecked(options.isSnow());
            stretchVideoCheckBox.setChecked(options.isStretchVideo());
            softwareCodecsCheckBox.setChecked(options.isUseSoftwareCodecs());
            showCurtainCheckBox.setChecked(options.isShowCurtain());

            // Built-in sources are added only after the stored list has been loaded.
            refreshSites();

            // Listeners are attached after every setChecked call above, so restoring saved values
            // does not fire them. The integer tells the shared listener class which setting the
            // box controls.
            darkThemeCheckBox.setOnCheckedChangeListener(new SettingsToggleListener(this, 0));

            spatialAudioCheckBox.setOnCheckedChangeListener(new SettingsToggleListener(this, 1));

            openSlEsCheckBox.setOnCheckedChangeListener(new SettingsToggleListener(this, 2));

            remoteVibrateCheckBox.setOnCheckedChangeListener(new SettingsToggleListener(this, 3));

            remoteConfigButton.setOnClickListener(new TabClickListener(this, 2));

            siteSelectView.setOnItemClickListener(new ClickDispatcher(this));

            // Only resourceId is used, so the theme's textColor attribute must point at a colour
            // resource, not a literal colour value.
            TypedValue tvTextColor = new TypedValue();
            getActivity().getTheme().resolveAttribute(R.attr.textColor, tvTextColor, true);
            final int textCoLor = getResources().getColor(tvTextColor.resourceId);
            final int errorColor = getResources().getColor(R.color.red);

            // Receives the normal and the red text colour so it can recolour the site text as it
            // is edited.
            siteSelectView.addTextChangedListener(new SiteUrlWatcher(this, textCoLor, errorColor));

            // Clicks on the empty area of the root container use the same listener class as the
            // site field and buttons, with index 3.
            rootContainer.setOnClickListener(new TabClickListener(this, 3));

            scrollContainer.setOnScrollChangeListener(new MultiCallback(this));

            onlyVideoCheckBox.setOnCheckedChangeListener(new SettingsToggleListener(this, 4));

            withoutVideoCheckBox.setOnCheckedChangeListener(new SettingsToggleListener(this, 5));

            siteSelectView.setOnClickListener(new TabClickListener(this, 0));

            editSitesButton.setOnClickListener(new TabClickListener(this, 1));

            // Registered last, after setSelection, so restoring the saved player type does not
            // reach this listener.
            playerSpinner.setOnItemSelectedListener(new SpinnerSelectionListener(this));
        }

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the registration in onCreate; without it the bus would keep a reference to this
        // fragment.
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onEvent(Tagged event) {
        // Event 14 rebuilds the site list in the same two steps used at creation. Event 31 stores
        // its value as a flag and throws ClassCastException if that value is not a Boolean. Any
        // other id is ignored.
        switch (event.id) {
            case 14:
                loadSites();
                refreshSites();

                break;
            case 31:
                options.setActiveMega((Boolean) event.value);

                break;
        }
    }

    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);

        this.menuVisible = menuVisible;

        // setMenuVisibility can be called before the fragment is attached, so the activity is
        // checked first. When the page becomes visible, the soft keyboard is closed for whichever
        // view holds focus. HIDE_NOT_ALWAYS leaves the keyboard open if the user opened it
        // explicitly.
        if (menuVisible && getActivity() != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
                    Context.INPUT_METHOD_SERVICE);

            View view = getActivity().getCurrentFocus();

            if (view != null) {
                imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    /**
     * Precondition: sites was just replaced by loadSites. Resulting order: all device media,
     * internal SD card, any external cards, the stored sites, then the mega and smb entries.
     */
    public final void refreshSites() {
        // Built-in sources go in front of the stored sites
        sites.add(0, new Site("All Device Media Files"));
        sites.add(1, new Site("Internal SD Card", Environment.getExternalStorageDirectory().toString()));

        if (getContext() != null) {
            // Returns one directory per storage volume, and entries can be null when a volume is
            // not available, hence the null check below.
            File[] files = ContextCompat.getExternalFilesDirs(getContext(), "");
            // Counts external cards from 1. Inserting at k + 1 places the first card at index 2,
            // right after the internal card, and the next at index 3.
            int k = 1;

            for (File file : files) {
                // Keeps paths under /storage/ but drops the emulated primary storage, so only
                // other volumes become cards.
                if (file != null && file.getPath().startsWith("/storage/") &&
                        !file.getPath().startsWith("/storage/emulated")) {
                    // "/storage/" is 9 characters, so searching for "/" from index 9 finds the
                    // slash that ends the volume name. For example,
                    // "/storage/ABCD-1234/Android/data/x/files" becomes "/storage/ABCD-1234/". If
                    // no slash follows, indexOf gives -1 and the path is empty.
                    sites.add(k + 1, new Site("External SD Card " + k,
                            file.getPath().substring(0,
                            file.getPath().indexOf("/", 9) + 1)));
                    k++;
                }
            }
        }

        // Appended after the stored sites, so these two entries always end the list.
        sites.add(new Site("https://mega.nz/"));
        sites.add(new Site("smb://"));

        // The adapter wraps this list and shows each Site through its toString.
        siteSelectView.setAdapter(new ArrayAdapter<Site>(getActivity(),
                android.R.layout.simple_list_item_1, sites));
    }

    public final void loadSites() {
        // Options are reloaded before the stored site list is read.
        loadOptions();

        // The cast assumes the decoded value is an ArrayList of Site; anything else throws
        // ClassCastException here.
        sites = (ArrayList<Site>) SitesCodec.parseSites(prefs.getString("sites", null));

        // Seed the list with default sources when nothing is stored yet
        if (sites.isEmpty()) {
            sites.add(new Site("Demo Server IndexOf", "http://media-server.example/res/"));
            sites.add(new Site("Demo Server FTP", "ftp://media-server.example/"));
            sites.add(new Site("Demo Server Torrent", "magnet:?xt=urn:dhtih:2eca33042b12488c06d3bc80476ffd6f171720c1add938a89b7cb81d6b8e8465&st=MediaLibrary&tr=udp%3A%2F%2Ftracker.altrosky.nl%3A6969%2Fannounce&tr=udp%3A%2F%2Fconcen.org%3A6969%2Fannounce&tr=http%3A%2F%2Ftrackme.theom.nz%3A80%2Fannounce&tr=udp%3A%2F%2Ftracker.tiny-vps.com%3A6969%2Fannounce&tr=http%3A%2F%2Ft.overflow.biz%3A6969%2Fannounce&tr=udp%3A%2F%2Ftracker.dler.org%3A6969%2Fannounce&tr=udp%3A%2F%2Fu.wwwww.wtf%3A1%2Fannounce&tr=udp%3A%2F%2Fopen.tracker.cl%3A1337%2Fannounce&tr=udp%3A%2F%2Ftracker.zemoj.com%3A6969%2Fannounce&tr=udp%3A%2F%2Fretracker.sevstar.net%3A2710%2Fannounce&tr=udp%3A%2F%2Ftracker4.itzmx.com%3A2710%2Fannounce&tr=http%3A%2F%2Ft.acg.rip%3A6699%2Fannounce&tr=udp%3A%2F%2Ftr.cili001.com%3A8070%2Fannounce&tr=udp%3A%2F%2Ftr.bangumi.moe%3A6969%2Fannounce&tr=udp%3A%2F%2Fexplodie.org%3A6969%2Fannounce&tr=udp%3A%2F%2Fretracker.lanta-net.ru%3A2710%2Fannounce&tr=udp%3A%2F%2Ftracker.zerobytes.xyz%3A1337%2Fannounce&tr=udp%3A%2F%2Ftracker.0x.tf%3A6969%2Fannounce&tr=udp%3A%2F%2Ftracker.ddunlimited.net%3A6969%2Fannounce&tr=udp%3A%2F%2Fipv4.tracker.harry.lu%3A80%2Fannounce&tr=https%3A%2F%2F1337.abcvg.info%3A443%2Fannounce&tr=udp%3A%2F%2Ffe.dealclub.de%3A6969%2Fannounce&tr=https%3A%2F%2Ftracker.madassnews.net%3A443%2Fannounce&tr=http%3A%2F%2Fvps02.net.orel.ru%3A80%2Fannounce&tr=udp%3A%2F%2Finferno.demonoid.is%3A3391%2Fannounce&tr=udp%3A%2F%2Fretracker.netbynet.ru%3A2710%2Fannounce&tr=udp%3A%2F%2Fwww.torrent.eu.org%3A451%2Fannounce&tr=udp%3A%2F%2Fmovies.zsw.ca%3A6969%2Fannounce&tr=http%3A%2F%2Ffxtt.ru%3A80%2Fannounce&tr=http%3A%2F%2Ftr.cili001.com%3A8070%2Fannounce&tr=https%3A%2F%2Ftracker.tamersunion.org%3A443%2Fannounce&tr=udp%3A%2F%2Fbt2.archive.org%3A6969%2Fannounce&tr=udp%3A%2F%2Fudp-tracker.shittyurl.org%3A6969%2Fannounce&tr=udp%3A%2F%2Ftracker.moeking.me%3A6969%2Fannounce&tr=udp%3A%2F%2Ftracker.theoks.net%3A6969%2Fannounce&tr=http%3A%2F%2Fbt.okmp3.ru%3A2710%2Fannounce&tr=udp%3A%2F%2Fdiscord.heihachi.pw%3A6969%2Fannounce&tr=https%3A%2F%2Ftrackme.theom.nz%3A443%2Fannounce&tr=udp%3A%2F%2Ftracker.fatkhoala.org%3A13710%2Fannounce&tr=udp%3A%2F%2Ftracker.srv00.com%3A6969%2Fannounce&tr=udp%3A%2F%2Ftr2.ysagin.top%3A2710%2Fannounce&tr=https%3A%2F%2Fw.wwwww.wtf%3A443%2Fannounce&tr=udp%3A%2F%2Fcamera.lei001.com%3A6969%2Fannounce&tr=https%3A%2F%2Ftracker.foreverpirates.co%3A443%2Fannounce&tr=udp%3A%2F%2Ftracker.bitsearch.to%3A1337%2Fannounce&tr=http%3A%2F%2Ftracker.zerobytes.xyz%3A1337%2Fannounce&tr=udp%3A%2F%2F6ahddutb1ucc3cp.ru%3A6969%2Fannounce&tr=udp%3A%2F%2Ftracker2.dler.org%3A80%2Fannounce&tr=udp%3A%2F%2Fjeremylee.sh%3A6969%2Fannounce&tr=udp%3A%2F%2Ftracker.opentrackr.org%3A1337%2Fannounce&tr=udp%3A%2F%2Fpublic.tracker.vraphim.com%3A6969%2Fannounce&tr=udp%3A%2F%2Ftracker0.ufibox.com%3A6969%2Fannounce&tr=https%3A%2F%2Ftracker.nanoha.org%3A443%2Fannounce&tr=udp%3A%2F%2Ftracker.monitorit4.me%3A6969%2Fannounce&tr=udp%3A%2F%2Fvibe.sleepyinternetfun.xyz%3A1738%2Fannounce&tr=http%3A%2F%2Ftracker4.itzmx.com%3A2710%2Fannounce&tr=http%3A%2F%2Fopenbittorrent.com%3A80%2Fannounce&tr=udp%3A%2F%2Ftracker.lelux.fi%3A6969%2Fannounce&tr=https%3A%2F%2Ftracker.lelux.fi%3A443%2Fannounce&tr=udp%3A%2F%2Ftracker.loadbt.com%3A6969%2Fannounce&tr=http%3A%2F%2Ftracker.dler.org%3A6969%2Fannounce&tr=udp%3A%2F%2Fexodus.desync.com%3A6969%2Fannounce&tr=udp%3A%2F%2Fopen.publictracker.xyz%3A6969%2Fannounce&tr=http%3A%2F%2Ftorrenttracker.nwc.acsalaska.net%3A6969%2Fannounce&tr=udp%3A%2F%2Ftracker.torrent.eu.org%3A451%2Fannounce&tr=udp%3A%2F%2Fengplus.ru%3A6969%2Fannounce&tr=udp%3A%2F%2Fbubu.mapfactor.com%3A6969%2Fannounce&tr=udp%3A%2F%2Fmts.tvbit.co%3A6969%2Fannounce&tr=udp%3A%2F%2Ftracker.pomf.se%3A80%2Fannounce&tr=udp%3A%2F%2Ftracker.openbittorrent.com%3A6969%2Fannounce&tr=http%3A%2F%2Ftk.nvacg.org%3A3333%2Fannounce&tr=udp%3A%2F%2Fadmin.videoenpoche.info%3A6969%2Fannounce&tr=https%3A%2F%2Ftracker.iriseden.fr%3A443%2Fannounce&tr=udp%3A%2F%2Fabufinzio.monocul.us%3A6969%2Fannounce&tr=udp%3A%2F%2Fbt1.archive.org%3A6969%2Fannounce&tr=udp%3A%2F%2Ftracker1.bt.moack.co.kr%3A80%2Fannounce&tr=udp%3A%2F%2Ftracker.blacksparrowmedia.net%3A6969%2Fannounce&tr=udp%3A%2F%2Fopentor.org%3A2710%2Fannounce&tr=http%3A%2F%2Fp4p.arenabg.com%3A1337%2Fannounce&tr=udp%3A%2F%2Fbclearning.top%3A6969%2Fannounce&tr=udp%3A%2F%2Fcutiegirl.ru%3A6969%2Fannounce&tr=udp%3A%2F%2Ftracker.filemail.com%3A6969%2Fannounce&tr=udp%3A%2F%2Fmail.realliferpg.de%3A6969%2Fannounce&tr=http%3A%2F%2Ftracker.bt4g.com%3A2095%2Fannounce&tr=udp%3A%2F%2Ftracker.ololosh.space%3A6969%2Fannounce&tr=http%3A%2F%2Fopen.acgnxtracker.com%3A80%2Fannounce&tr=http%3A%2F%2Fretracker.sevstar.net%3A2710%2Fannounce&tr=http%3A%2F%2Fpow7.com%3A80%2Fannounce&tr=https%3A%2F%2Ftracker.nitrix.me%3A443%2Fannounce&tr=http%3A%2F%2Ftracker.opentrackr.org%3A1337%2Fannounce&tr=udp%3A%2F%2Ftracker.leech.ie%3A1337%2Fannounce&tr=http%3A%2F%2Ftracker1.bt.moack.co.kr%3A80%2Fannounce&tr=udp%3A%2F%2Fpublic.publictracker.xyz%3A6969%2Fannounce&tr=http%3A%2F%2F1337.abcvg.info%3A80%2Fannounce&tr=udp%3A%2F%2Ftracker.jordan.im%3A6969%2Fannounce&tr=http%3A%2F%2Fopen.acgtracker.com%3A1096%2Fannounce&tr=udp%3A%2F%2F9.rarbg.com%3A2810%2Fannounce&tr=http%3A%2F%2Fh4.trakx.nibba.trade%3A80%2Fannounce&tr=http%3A%2F%2Ftracker.lelux.fi%3A80%2Fannounce&tr=http%3A%2F%2Ftracker.noobsubs.net%3A80%2Fannounce&tr=http%3A%2F%2Ftracker.files.fm%3A6969%2Fannounce&tr=http%3A%2F%2Ftracker.loadbt.com%3A6969%2Fannounce&tr=udp%3A%2F%2Fopen.stealth.si%3A80%2Fannounce&tr=http%3A%2F%2Ft.nyaatracker.com%3A80%2Fannounce&tr=https%3A%2F%2Ftracker.lilithraws.cf%3A443%2Fannounce&tr=http%3A%2F%2Ftracker2.dler.org%3A80%2Fannounce&tr=https%3A%2F%2Ftr.torland.ga%3A443%2Fannounce&tr=http%3A%2F%2Ftracker.openbittorrent.com%3A80%2Fannounce&tr=udp%3A%2F%2Fcode2chicken.nl%3A6969%2Fannounce&tr=http%3A%2F%2Ftracker.moeking.me%3A6969%2Fannounce&tr=http%3A%2F%2Frt.optizone.ru%3A80%2Fannounce&tr=udp%3A%2F%2Ftracker.haynet.io%3A6969%2Fannounce&tr=https%3A%2F%2Ftracker.kuroy.me%3A443%2Fannounce"));

            prefsEditor = prefs.edit();
            prefsEditor.putString("sites", GeneralUtils.serializeToBase64(sites));
            // commit writes synchronously on the calling thread, and its boolean result is
            // ignored.
            prefsEditor.commit();
        }
    }

    /**
     * Shows only the boxes that apply to the chosen player. Type 0 hides all five. Type 1 shows
     * passthrough, auto video mode and software codecs. Type 2 shows spatial audio, OpenSL ES,
     * passthrough and auto video mode, but hides software codecs. Any other value leaves
     * visibility unchanged.
     */
    public final void updatePlayerOptions(int typePlayer) {
        switch (typePlayer) {
            case 0:
                spatialAudioCheckBox.setVisibility(View.GONE);
                openSlEsCheckBox.setVisibility(View.GONE);
                audioPassthroughCheckBox.setVisibility(View.GONE);
                autoVideoModeCheckBox.setVisibility(View.GONE);
                softwareCodecsCheckBox.setVisibility(View.GONE);

                break;
            case 1:
                spatialAudioCheckBox.setVisibility(View.GONE);
                openSlEsCheckBox.setVisibility(View.GONE);
                audioPassthroughCheckBox.setVisibility(View.VISIBLE);
                autoVideoModeCheckBox.setVisibility(View.VISIBLE);
                softwareCodecsCheckBox.setVisibility(View.VISIBLE);

                break;
            case 2:
                spatialAudioCheckBox.setVisibility(View.VISIBLE);
                openSlEsCheckBox.setVisibility(View.VISIBLE);
                audioPassthroughCheckBox.setVisibility(View.VISIBLE);
                autoVideoModeCheckBox.setVisibility(View.VISIBLE);
                softwareCodecsCheckBox.setVisibility(View.GONE);

                break;
        }
    }
}
