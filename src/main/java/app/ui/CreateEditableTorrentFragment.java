/*
 * Shows a form for creating or editing an EditableTorrent, with name, public key, private key,
 * salt and content fields and buttons for create, back and key generation. onCreateView inflates
 * the layout once and keeps it in rootView, attaches action-coded click listeners and one text
 * watcher per field, and fills the fields from editTorrent when one was passed. The static
 * updateCreateButton turns the Create button on only while all five fields pass their length
 * checks. The torrents list and listener are held as public final fields and are not read in this
 * file.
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
import android.widget.TextView;

import app.callback.RefreshCallback;
import com.media.library.R;
import com.media.library.models.EditableTorrent;

import java.util.ArrayList;

public class CreateEditableTorrentFragment extends BaseFragment {
    public EditText nameField;
    public EditText publicKeyField;
    public EditText privateKeyField;
    public EditText saltField;
    public EditText contentField;
    public ImageButton generatePublicKeyButton;
    public ImageButton generatePrivateKeyButton;
    public TextView caption;
    public Button createButton;
    public Button backButton;
    public final ArrayList<EditableTorrent> torrents;
    public final RefreshCallback listener;
    /**
     * Null means create mode; a non-null entry switches the caption and button text and prefills
     * every field from it.
     */
    public final EditableTorrent editTorrent;

    public CreateEditableTorrentFragment(ArrayList<EditableTorrent> torrents, RefreshCallback listener, EditableTorrent editTorrent) {
        this.torrents = torrents;
        this.listener = listener;
        this.editTorrent = editTorrent;
    }

    @Override
    public View onCreateView(LayoutInflater paramLayoutInflater, ViewGroup paramViewGroup, Bundle paramBundle) {
        // The view is built only on the first call; later calls return the cached rootView without
        // re-adding listeners or refilling fields.
        if (rootView == null) {
            rootView = paramLayoutInflater.inflate(R.layout.fragment_create_editable_torrent, paramViewGroup, false);
            saltField = (EditText) findChildView(R.id.etSalt);
            // The default salt is set before any watcher is attached, so it fires none; in edit
            // mode it is replaced by the entry's salt further down.
            saltField.setText("MediaLibrary"); // By default
            caption = (TextView) findChildView(R.id.tvCaption);
            nameField = (EditText) findChildView(R.id.etName);
            publicKeyField = (EditText) findChildView(R.id.etPublicKey);
            generatePublicKeyButton = (ImageButton) findChildView(R.id.ibGenerate);
            privateKeyField = (EditText) findChildView(R.id.etPrivateKey);
            generatePrivateKeyButton = (ImageButton) findChildView(R.id.ibGenerate1);
            contentField = (EditText) findChildView(R.id.etContent);
            createButton = (Button) findChildView(R.id.btCreate);
            backButton = (Button) findChildView(R.id.btBack);
            // Giving initial focus to Back keeps every text field unfocused when the form opens.
            backButton.requestFocus();

            // Action code 0 is create and 1 is back; both generate buttons share one listener
            // instance with code 2.
            createButton.setOnClickListener(new EditableTorrentClickListener(this, 0));
            backButton.setOnClickListener(new EditableTorrentClickListener(this, 1));
            View.OnClickListener onClickListener = new EditableTorrentClickListener(this, 2);
            generatePublicKeyButton.setOnClickListener(onClickListener);
            generatePrivateKeyButton.setOnClickListener(onClickListener);
            // Each field gets its own watcher class; these are attached before the edit-mode
            // setText calls, so prefilling an entry fires every watcher.
            nameField.addTextChangedListener(new RefreshTextWatcher(this));
            publicKeyField.addTextChangedListener(new RefreshTextWatcherAlt(this));
            privateKeyField.addTextChangedListener(new FilterTextWatcher(this));
            saltField.addTextChangedListener(new SearchTextWatcher(this));
            contentField.addTextChangedListener(new ServerUrlWatcher(this));

            if (editTorrent != null) {
                caption.setText(getResources().getString(R.string.edit_entry));
                nameField.setText(editTorrent.getName());
                publicKeyField.setText(editTorrent.getPublicKey());
                privateKeyField.setText(editTorrent.getPrivateKey());
                saltField.setText(editTorrent.getSalt());
                contentField.setText(editTorrent.getContent());
                createButton.setText(getResources().getString(R.string.save));
            }
        }
        return rootView;
    }

    // Hide the soft keyboard when the fragment becomes visible
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        if (isVisibleToUser) {
            // getActivity() must be non-null here. With no focused view nothing is hidden.
            InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            View view = getActivity().getCurrentFocus();

            if (view != null)
                inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    // Update Create button state

    public static void updateCreateButton(CreateEditableTorrentFragment fragment) {
        // Length checks are exact and untrimmed: the public key must be 64 characters and the
        // private key 128, while name, content and salt need at least one character. A
        // 63-character public key, or a name of one space, leaves Create disabled or enabled
        // accordingly.
        if ((fragment.nameField.getText().toString().length() > 0) &&
                (fragment.publicKeyField.getText().toString().length() == 64) &&
                (fragment.privateKeyField.getText().toString().length() == 128) &&
                (fragment.contentField.getText().toString().length() > 0) &&
                (fragment.saltField.getText().toString().length() > 0)) {
            fragment.createButton.setEnabled(true);
        }
        else {
            fragment.createButton.setEnabled(false);
        }
    }
}
