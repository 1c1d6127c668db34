/*
 * Shows a full-screen dialog of recommendation pairs that the user can tick one at a time or all
 * at once, then hands the ticked ones to a callback. The dialog, its adapter and its two listeners
 * all share the items list. The adapter renders it, CheckAllListener writes each pair's enabled
 * flag, and DialogButtonListener reads those flags when Add is pressed. onCreate sets the style
 * before onCreateDialog builds the window with getTheme(), so the TorrentDialog theme reaches the
 * dialog.
 */
package app.download;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.fragment.app.DialogFragment;

import app.callback.DeviceCallback;
import app.model.StringPair;
import app.playlist.RecommendationsAdapter;

import java.util.ArrayList;

public class AddRecommendationsDialog extends DialogFragment {
    /**
     * Stored as the caller's own list, not a copy, so enabled flags set in this dialog change the
     * caller's pairs.
     */
    public final ArrayList<StringPair> items;
    /**
     * Receives only the pairs enabled when Add is pressed, and is not called at all if none are.
     */
    public final DeviceCallback listener;

    public AddRecommendationsDialog (final ArrayList<StringPair> items, final DeviceCallback listener) {
        this.items = items;
        this.listener = listener;
    }

    // Applies the dialog theme
    @Override
    public void onCreate (final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Style 0 is STYLE_NORMAL; the theme set here is what getTheme() returns in
        // onCreateDialog.
        this.setStyle(0, com.media.library.R.style.TorrentDialog);
    }

    // Inflates the list of recommendations with its select-all, back and add controls
    @Override
    public View onCreateView (
        final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View v;
        final ListView list;
        final CheckBox selectAll;
        final Button btBack, btAdd;

        v = inflater.inflate(com.media.library.R.layout.dialog_add_recommendations, container);
        list = (ListView) v.findViewById(com.media.library.R.id.lvList);
        selectAll = (CheckBox) v.findViewById(com.media.library.R.id.cbSelectAll);
        btBack = (Button) v.findViewById(com.media.library.R.id.btBack);
        btAdd = (Button) v.findViewById(com.media.library.R.id.btAdd);

        final RecommendationsAdapter adapter;

        adapter = new RecommendationsAdapter(items);
        // Lets focusable child views inside each row take focus, not only the row as a whole.
        list.setItemsCanFocus(true);
        list.setAdapter(adapter);
        selectAll.setOnCheckedChangeListener(new CheckAllListener(this, adapter));
        // Type 0 only dismisses; type 1 collects the enabled pairs, passes them to listener and
        // then dismisses.
        btBack.setOnClickListener(new DialogButtonListener(this, 0));
        btAdd.setOnClickListener(new DialogButtonListener(this, 1));
        return v;
    }

    // Creates a full-screen dialog
    @Override
    public Dialog onCreateDialog (final Bundle savedInstanceState) {
        RelativeLayout rl = new RelativeLayout(getActivity());
        // The window is also stretched to MATCH_PARENT below, because a Dialog otherwise sizes
        // itself to its content.
        rl.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        Dialog dialog = new Dialog(getActivity(), getTheme());
        dialog.setContentView(rl);

        Window window = dialog.getWindow();
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        return dialog;
    }
}
