/*
 * Lets the user pick countries whose block lists to sync, in a dialog that fills the screen. The
 * constructor that takes a root path stores the block-list folder in the fragment arguments, and
 * onCreate reads it back. onCreateView first flags each country that already has a local file in
 * that folder, then hands the country list to a BlocklistAdapter and wires the sync, back and
 * select-all controls. The flags live on the NamedFlag objects of the countries field, so
 * loadBlockListStates runs before the adapter is built; that way the list opens already marking
 * the local files.
 */
package app.download;

import android.app.Dialog;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.media.library.R;

import app.model.NamedFlag;
import app.playlist.CheckChangeListener;
import app.playlist.BlocklistAdapter;

import java.io.File;
import java.util.Arrays;
import java.util.List;

/**
 * Dialog window that shows block lists from all different countries
 */
public class BlockListDialog extends androidx.fragment.app.DialogFragment {

    /**
     * One entry per country or region, each built from a display name, a short code and a boolean
     * whose meaning NamedFlag defines. Arrays.asList gives a fixed-size list, so entries can be
     * changed in place but not added or removed. Because this is an instance field, each dialog
     * gets its own NamedFlag objects, and loadBlockListStates rewrites their selected flag on
     * every call.
     */
    public final List<NamedFlag> countries = Arrays.asList(
            new NamedFlag("Andorra", "ad", false)
            , new NamedFlag("Afghanistan", "af", false)
            , new NamedFlag("Antigua and Barbuda", "ag", false)
            , new NamedFlag("Anguilla", "ai", false)
            , new NamedFlag("Albania", "al", false)
            , new NamedFlag("Algeria", "dz", false)
            , new NamedFlag("Armenia", "am", false)
            , new NamedFlag("Angola", "ao", false)
            , new NamedFlag("Non-spec Asia Pas Location", "ap", false)
            , new NamedFlag("Argentina", "ar", true)
            , new NamedFlag("American Samoa", "as", false)
            , new NamedFlag("Austria", "at", true)
            , new NamedFlag("Australia", "au", false)
            , new NamedFlag("Aruba", "aw", false)
            , new NamedFlag("Aland Islands", "ax", false)
            , new NamedFlag("Azerbaijan", "az", false)
            , new NamedFlag("Bosnia and Herzegowina", "ba", false)
            , new NamedFlag("Barbados", "bb", false)
            , new NamedFlag("Bangladesh", "bd", false)
            , new NamedFlag("Belgium", "be", true)
            , new NamedFlag("Burkina Faso", "bf", false)
            , new NamedFlag("Bulgaria", "bg", true)
            , new NamedFlag("Bahrain", "bh", false)
            , new NamedFlag("Burundi", "bi", false)
            , new NamedFlag("Benin", "bj", false)
            , new NamedFlag("Bermuda", "bm", false)
            , new NamedFlag("Brunei Darussalam", "bn", false)
            , new NamedFlag("British Indian Ocean Territory", "io", false)
            , new NamedFlag("Bolivia", "bo", false)
            , new NamedFlag("Brazil", "br", true)
            , new NamedFlag("Bahamas", "bs", true)
            , new NamedFlag("Bhutan", "bt", false)
            , new NamedFlag("Botswana", "bw", false)
            , new NamedFlag("Belarus", "by", true)
            , new NamedFlag("Belize", "bz", false)
            , new NamedFlag("Cambodia", "kh", false)
            , new NamedFlag("Canada", "ca", false)
            , new NamedFlag("Cayman Islands", "ky", false)
            , new NamedFlag("The Democratic Republic of The Congo", "cd", false)
            , new NamedFlag("Central African Republic", "cf", false)
            , new NamedFlag("Congo", "cg", false)
            , new NamedFlag("Cote D'ivoire", "ci", false)
            , new NamedFlag("Cook Islands", "ck", false)
            , new NamedFlag("Croatia", "hr", false)
            , new NamedFlag("Chile", "cl", true)
            , new NamedFlag("Cameroon", "cm", false)
            , new NamedFlag("China", "cn", false)
            , new NamedFlag("Colombia", "co", false)
            , new NamedFlag("Costa Rica", "cr", false)
            , new NamedFlag("Cuba", "cu", false)
            , new NamedFlag("Cape Verde", "cv", false)
            , new NamedFlag("Cyprus", "cy", false)
            , new NamedFlag("Czech Republic", "cz", true)
            , new NamedFlag("Djibouti", "dj", false)
            , new NamedFlag("Denmark", "dk", true)
            , new NamedFlag("Dominican Republic", "do", false)
            , new NamedFlag("Ecuador", "ec", false)
            , new NamedFlag("Equatorial Guinea", "gq", false)
            , new NamedFlag("Estonia", "ee", true)
            , new NamedFlag("Egypt", "eg", false)
            , new NamedFlag("Eritrea", "er", false)
            , new NamedFlag("Ethiopia", "et", false)
            , new NamedFlag("European Union", "eu", true)
            , new NamedFlag("Finland", "fi", true)
            , new NamedFlag("Fiji", "fj", false)
            , new NamedFlag("Federated States of Micronesia", "fm", false)
            , new NamedFlag("Faroe Islands", "fo", false)
            , new NamedFlag("France", "fr", true)
            , new NamedFlag("French Guiana", "gf", false)
            , new NamedFlag("French Polynesia", "pf", false)
            , new NamedFlag("Gabon", "ga", false)
            , new NamedFlag("Grenada", "gd", false)
            , new NamedFlag("Georgia", "ge", false)
            , new NamedFlag("Guernsey", "gg", false)
            , new NamedFlag("Ghana", "gh", false)
            , new NamedFlag("Gibraltar", "gi", false)
            , new NamedFlag("Greenland", "gl", false)
            , new NamedFlag("Gambia", "gm", false)
            , new NamedFlag("Germany", "de", true)
            , new NamedFlag("Guinea", "gn", false)
            , new NamedFlag("Guadeloupe", "gp", false)
            , new NamedFlag("Greece", "gr", false)
            , new NamedFlag("Guatemala", "gt", false)
            , new NamedFlag("Guam", "gu", false)
            , new NamedFlag("Guinea-bissau", "gw", false)
            , new NamedFlag("Guyana", "gy", false)
            , new NamedFlag("Hong Kong", "hk", false)
            , new NamedFlag("Honduras", "hn", false)
            , new NamedFlag("Haiti", "ht", false)
            , new NamedFlag("Hungary", "hu", false)
            , new NamedFlag("Indonesia", "id", false)
            , new NamedFlag("Ireland", "ie", true)
            , new NamedFlag("Israel", "il", true)
            , new NamedFlag("Isle of Man", "im", false)
            , new NamedFlag("India", "in", true)
            , new NamedFlag("Iraq", "iq", false)
            , new NamedFlag("Iran", "ir", false)
            , new NamedFlag("Iceland", "is", false)
            , new NamedFlag("Italy", "it", true)
            , new NamedFlag("Jersey", "je", false)
            , new NamedFlag("Jamaica", "jm", false)
            , new NamedFlag("Jordan", "jo", false)
            , new NamedFlag("Japan", "jp", true)
            , new NamedFlag("Kenya", "ke", false)
            , new NamedFlag("Kyrgyzstan", "kg", false)
            , new NamedFlag("Kiribati", "ki", false)
            , new NamedFlag("Saint Kitts and Nevis", "kn", false)
            , new NamedFlag("Democratic People's Republic of Korea", "kp", true)
            , new NamedFlag("Republic of Korea", "kr", false)
            , new NamedFlag("Kuwait", "kw", false)
            , new NamedFlag("Kazakhstan", "kz", false)
            , new NamedFlag("Lao People's Democratic Republic", "la", false)
            , new NamedFlag("Lebanon", "lb", false)
            , new NamedFlag("Liechtenstein", "li", true)
            , new NamedFlag("Liberia", "lr", false)
            , new NamedFlag("Lesotho", "ls", false)
            , new NamedFlag("Lithuania", "lt", true)
            , new NamedFlag("Luxembourg", "lu", true)
            , new NamedFlag("Latvia", "lv", true)
            , new NamedFlag("Libyan Arab Jamahiriya", "ly", false)
            , new NamedFlag("Morocco", "ma", false)
            , new NamedFlag("Monaco", "mc", true)
            , new NamedFlag("Moldova Republic of", "md", true)
            , new NamedFlag("Montenegro", "me", false)
            , new NamedFlag("Madagascar", "mg", false)
            , new NamedFlag("Marshall Islands", "mh", false)
            , new NamedFlag("Macedonia", "mk", false)
            , new NamedFlag("Mali", "ml", false)
            , new NamedFlag("Myanmar", "mm", false)
            , new NamedFlag("Mongolia", "mn", false)
            , new NamedFlag("Macau", "mo", false)
            , new NamedFlag("Northern Mariana Islands", "mp", false)
            , new NamedFlag("Mauritania", "mr", false)
            , new NamedFlag("Montserrat", "ms", false)
            , new NamedFlag("Malta", "mt", false)
            , new NamedFlag("Mauritius", "mu", false)
            , new NamedFlag("Maldives", "mv", false)
            , new NamedFlag("Malawi", "mw", false)
            , new NamedFlag("Mexico", "mx", false)
            , new NamedFlag("Malaysia", "my", false)
            , new NamedFlag("Mozambique", "mz", false)
            , new NamedFlag("Namibia", "na", false)
            , new NamedFlag("New Caledonia", "nc", false)
            , new NamedFlag("Niger", "ne", false)
            , new NamedFlag("Norfolk Island", "nf", false)
            , new NamedFlag("Nigeria", "ng", false)
            , new NamedFlag("Nicaragua", "ni", false)
            , new NamedFlag("Netherlands", "nl", true)
            , new NamedFlag("Netherlands Antilles", "an", true)
            , new NamedFlag("Norway", "no", true)
            , new NamedFlag("Nepal", "np", false)
            , new NamedFlag("Nauru", "nr", false)
            , new NamedFlag("Niue", "nu", false)
            , new NamedFlag("New Zealand", "nz", true)
            , new NamedFlag("Oman", "om", false)
            , new NamedFlag("Panama", "pa", false)
            , new NamedFlag("Peru", "pe", false)
            , new NamedFlag("Papua New Guinea", "pg", false)
            , new NamedFlag("Philippines", "ph", false)
            , new NamedFlag("Pakistan", "pk", false)
            , new NamedFlag("Poland", "pl", true)
            , new NamedFlag("Puerto Rico", "pr", false)
            , new NamedFlag("Palestinian Territory Occupied", "ps", false)
            , new NamedFlag("Portugal", "pt", false)
            , new NamedFlag("Palau", "pw", false)
            , new NamedFlag("Paraguay", "py", false)
            , new NamedFlag("Qatar", "qa", false)
            , new NamedFlag("Reunion", "re", false)
            , new NamedFlag("Romania", "ro", false)
            , new NamedFlag("Russia", "ru", true)
            , new NamedFlag("Rwanda", "rw", false)
            , new NamedFlag("Samoa", "ws", false)
            , new NamedFlag("Saudi Arabia", "sa", true)
            , new NamedFlag("Saint Lucia", "lc", false)
            , new NamedFlag("Saint Martin", "mf", false)
            , new NamedFlag("Saint Vincent and The Grenadines", "vc", false)
            , new NamedFlag("Solomon Islands", "sb", false)
            , new NamedFlag("Serbia", "rs", false)
            , new NamedFlag("Serbia and Montenegro", "cs", false)
            , new NamedFlag("Seychelles", "sc", false)
            , new NamedFlag("Sri Lanka", "lk", false)
            , new NamedFlag("St. Pierre and Miquelon", "pm", false)
            , new NamedFlag("Sudan", "sd", false)
            , new NamedFlag("Spain", "es", true)
            , new NamedFlag("Sweden", "se", true)
            , new NamedFlag("Singapore", "sg", false)
            , new NamedFlag("Slovenia", "si", false)
            , new NamedFlag("Slovakia (SLOVAK Republic)", "sk", true)
            , new NamedFlag("Sierra Leone", "sl", false)
            , new NamedFlag("San Marino", "sm", false)
            , new NamedFlag("Senegal", "sn", false)
            , new NamedFlag("South Africa", "za", false)
            , new NamedFlag("Suriname", "sr", false)
            , new NamedFlag("El Salvador", "sv", false)
            , new NamedFlag("Syrian Arab Republic", "sy", false)
            , new NamedFlag("Swaziland", "sz", false)
            , new NamedFlag("Switzerland", "ch", false)
            , new NamedFlag("Turks and Caicos Islands", "tc", false)
            , new NamedFlag("Togo", "tg", false)
            , new NamedFlag("Thailand", "th", true)
            , new NamedFlag("Tajikistan", "tj", false)
            , new NamedFlag("Timor-leste", "tl", false)
            , new NamedFlag("Turkmenistan", "tm", false)
            , new NamedFlag("Tunisia", "tn", false)
            , new NamedFlag("Tonga", "to", false)
            , new NamedFlag("Turkey", "tr", false)
            , new NamedFlag("Trinidad and Tobago", "tt", false)
            , new NamedFlag("Tuvalu", "tv", false)
            , new NamedFlag("Taiwan", "tw", false)
            , new NamedFlag("Tanzania United Republic of", "tz", false)
            , new NamedFlag("Ukraine", "ua", true)
            , new NamedFlag("Uganda", "ug", false)
            , new NamedFlag("United States", "us", true)
            , new NamedFlag("United Arab Emirates", "ae", true)
            , new NamedFlag("United Kingdom", "gb", true)
            , new NamedFlag("Uruguay", "uy", false)
            , new NamedFlag("Uzbekistan", "uz", false)
            , new NamedFlag("Holy See (VATICAN City State)", "va", false)
            , new NamedFlag("Venezuela", "ve", false)
            , new NamedFlag("Virgin Islands (BRITISH)", "vg", false)
            , new NamedFlag("Virgin Islands (U.S.)", "vi", false)
            , new NamedFlag("Vietnam", "vn", false)
            , new NamedFlag("Vanuatu", "vu", false)
            , new NamedFlag("Wallis and Futuna Islands", "wf", false)
            , new NamedFlag("Yemen", "ye", false)
            , new NamedFlag("Zambia", "zm", false)
            , new NamedFlag("Zimbabwe", "zw", false));

    public Thread fetchThread;

    /**
     * Path to keep block lists. The arguments keep it too, so a dialog that the system re-creates
     * takes it again in onCreate.
     */
    public String blockListsDir;

    /**
     * Adapter used to update UI
     */
    public BlocklistAdapter adapter;

    /**
     * For the system, which re-creates a shown dialog with its arguments.
     */
    public BlockListDialog() {
    }

    /**
     * @param rootPath base directory that holds the block lists folder
     */
    public BlockListDialog(String rootPath) {
        // Appends a fixed subfolder to the root and keeps the trailing slash: a root of
        // /sdcard/app gives /sdcard/app/torrents/blockLists/. A root that already ends in a slash
        // gives a double slash, which java.io.File folds into one when it builds the path.
        blockListsDir = rootPath + "/torrents/blockLists/";
        // The path also goes into the arguments Bundle because the system restores a dialog
        // fragment through the no-argument constructor, which leaves the field null; onCreate then
        // takes it from here. setArguments has to run before the fragment is added, which always
        // holds inside a constructor.
        Bundle args = new Bundle();
        args.putString("blockListsDir", blockListsDir);
        setArguments(args);
    }

    /**
     * Standard Android methods
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        // Reads the folder back from the arguments on every creation, first or restored, so both
        // constructor paths fill the field the same way. requireArguments throws
        // IllegalStateException when no arguments are set, so the no-argument constructor works
        // only when the system supplies the saved arguments.
        super.onCreate(savedInstanceState);
        blockListsDir = requireArguments().getString("blockListsDir");
        // Style 0 is DialogFragment.STYLE_NORMAL, with R.style.TorrentDialog as the theme. It is
        // set here because onCreateDialog later reads it through getTheme, and by then it must
        // already be in place.
        setStyle(0, R.style.TorrentDialog);
    }

    /**
     * Runs each time the view is built, including after a configuration change, so the folder is
     * rescanned and a new adapter is created each time. What the list shows therefore comes from
     * disk, not from the previous view.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {

        final View v =inflater.inflate(R.layout.dialog_download_blocklists, container);

        // The casts assume the layout gives these ids to a ListView, a CheckBox and two Buttons;
        // any other widget type under one of these ids would throw ClassCastException here.
        final ListView lvList = (ListView) v.findViewById(R.id.lvList);
        final CheckBox cbSelectAll = (CheckBox) v.findViewById(R.id.cbSelectAll);
        final Button btBack = (Button) v.findViewById(R.id.btBack);
        final Button btSync = (Button) v.findViewById(R.id.btSync);

        final Resources res = getResources();

        //check if there are any local block lists available
        loadBlockListStates();

        //update UI
        adapter = new BlocklistAdapter(countries, res.getColor(R.color.light_grey), res.getColor(R.color.red), res.getColor(R.color.green_blue));
        // The adapter was created after loadBlockListStates, so it is given the list with this
        // scan's flags already set, along with the three resource colors for its rows.
        lvList.setAdapter(adapter);
        // Lets focusable views inside the rows take focus and clicks themselves instead of the
        // whole row taking them.
        lvList.setItemsCanFocus(true);

        // Sync and back share BlocklistButtonListener and differ only in the int passed, 0 for
        // sync and 1 for back. The select-all box gets a CheckChangeListener. All three listeners
        // are given this dialog, and through it its public fields such as countries, adapter and
        // blockListsDir.
        btSync.setOnClickListener(new BlocklistButtonListener(this, 0));
        cbSelectAll.setOnCheckedChangeListener(new CheckChangeListener(this));
        btBack.setOnClickListener(new BlocklistButtonListener(this, 1));

        return v;
    }

    /**
     * Builds a plain Dialog with the theme chosen in onCreate, then stretches both its placeholder
     * content and its window to MATCH_PARENT in each direction. That makes the dialog fill the
     * screen instead of shrinking to its content; the view from onCreateView is placed into this
     * dialog by DialogFragment.
     */
    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        final RelativeLayout layout = new RelativeLayout(getActivity());
        //fill the whole screen
        layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // getTheme returns the theme set through setStyle in onCreate, which has already run by
        // the time the dialog is created.
        final Dialog dialog = new Dialog(getActivity(), getTheme());
        dialog.setContentView(layout);
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

        return dialog;
    }

    /**
     * Load local block list files from "blockLists" directory
     * and flag their items as downloaded and present locally
     */
    public final void loadBlockListStates() {
        // listFiles returns null when the folder does not exist or cannot be read, and the null
        // check below treats that as no local lists. Every selected flag is cleared first, so a
        // country whose file has since been removed shows as absent after a reload; expanded is
        // only set here, never cleared.
        final File[] localList = new File(blockListsDir).listFiles(ExtensionFilter.ZIP_FILTER);
        for (final NamedFlag country: countries) { country.selected = false; }

        if (localList != null) {
            for (final File local: localList) {
                final String validName = local.getName();
                // The code is the file name up to its first dot: de.zip gives de, and us.old.zip
                // gives us.
                final String name = validName.substring(0, validName.indexOf("."));

                // A linear scan with a case-sensitive exact match against each entry's value,
                // stopping at the first hit. A file whose code matches no entry is ignored, and
                // two files with the same code just set the same entry twice.
                for (final NamedFlag country: countries) {
                    if (name.equals(country.value)) {
                        country.selected = true;
                        country.expanded = true;
                        break;
                    }
                }
            }
        }
    }

}
