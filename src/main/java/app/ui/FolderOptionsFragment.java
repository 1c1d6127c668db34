/*
 * Edits three pairs of folder settings: music, klip and pic, each with a site field and a playlist
 * field. onCreateView inflates the layout once and looks up the controls. It hands the root layout
 * and the reset button to FolderOptionsClickListener, for hiding the keyboard and restoring
 * defaults. It then calls loadOptions and fills the six fields from options. setUserVisibleHint
 * hides the soft keyboard each time the page becomes visible.
 */
package app.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.media.library.R;

public class FolderOptionsFragment extends BaseFragment {
    /**
     * Assigned 0 in the static initializer; the click listener's kind 0 branch reads it.
     */
    public static final int DEFAULT_PRESET;
    public ImageButton rightButton;
    public ImageButton leftButton;
    public EditText musicSiteEdit;
    public EditText klipSiteEdit;
    public EditText picSiteEdit;
    public EditText musicPlaylistEdit;
    public EditText klipPlaylistEdit;
    public EditText picPlaylistEdit;
    public Button resetButton;
    public ImageButton saveButton;
    public RelativeLayout rootLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Built only on the first call, so the lookups, listeners and field filling happen once.
        if (this.rootView == null) {
            this.rootView = inflater.inflate(R.layout.fragment_options_folders, container, false);
            this.musicSiteEdit = this.findChildView(R.id.etMusicDirSite);
            this.klipSiteEdit = this.findChildView(R.id.etKlipDirSite);
            this.picSiteEdit = this.findChildView(R.id.etPicDirSite);
            this.musicPlaylistEdit = this.findChildView(R.id.etMusicDirPlaylist);
            this.klipPlaylistEdit = this.findChildView(R.id.etKlipDirPlaylist);
            this.picPlaylistEdit = this.findChildView(R.id.etPicDirPlaylist);
            this.resetButton = this.findChildView(R.id.btReset);
            this.saveButton = this.findChildView(R.id.ibSave);
            this.rootLayout = this.findChildView(R.id.rlContainer);
            this.rightButton = this.findChildView(R.id.ibRight);
            this.leftButton = this.findChildView(R.id.ibLeft);
            // A tap on empty space in the root layout dismisses the keyboard.
            this.rootLayout.setOnClickListener(new FolderOptionsClickListener(this, 0));
            this.resetButton.setOnClickListener(new FolderOptionsClickListener(this, 1));
            // loadOptions has to run before the six setText calls, because they read options right
            // after it.
            this.loadOptions();
            this.musicSiteEdit.setText(options.getMusicDir());
            this.klipSiteEdit.setText(options.getKlipDir());
            this.picSiteEdit.setText(options.getPicDir());
            this.musicPlaylistEdit.setText(options.getMusicDir2());
            this.klipPlaylistEdit.setText(options.getKlipDir2());
            this.picPlaylistEdit.setText(options.getPicDir2());
        }

        return this.rootView;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            // HIDE_NOT_ALWAYS hides the keyboard unless it was shown with SHOW_FORCED.
            InputMethodManager inputMethodManager = (InputMethodManager) this.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            View currentFocusedView = this.getActivity().getCurrentFocus();
            if (currentFocusedView != null) {
                inputMethodManager.hideSoftInputFromWindow(currentFocusedView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    static {
        DEFAULT_PRESET = 0;
    }
}
