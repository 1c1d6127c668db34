/*
 * Shows the playback settings screen, copies each saved option into its checkbox, text field or
 * spinner, and then attaches listeners. Each dependent input (history percent, save-position
 * minutes, check-film minutes, sync-play delay) is paired with its label and enabled or disabled
 * through a set*Enabled helper. A SwitchChangeListener tagged with an index handles the toggles
 * that drive those helpers. The fragment also listens for EventBus events while started and for
 * camera permission results. On those signals it can switch the visualizer or camera LED option
 * back off.
 */
package app.ui;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import org.greenrobot.eventbus.Subscribe;

import com.media.library.R;

import app.model.Tagged;
import app.playlist.ViewClickHandler;
import org.greenrobot.eventbus.EventBus;

public class PlayOptionsFragment extends BaseFragment {
    public static int NO_SELECTION;

    public CheckBox subtitlesCheck;
    public TextView percentLabel;
    public EditText historyPercentInput;
    public CheckBox historyEnabledCheck;
    public CheckBox offScreenCheck;
    public CheckBox visualizerCheck;
    public CheckBox cameraLedCheck;
    public CheckBox toCurrentCheck;
    public CheckBox autoPlayCheck;
    public CheckBox readTagsCheck;
    public CheckBox savePositionCheck;
    public EditText minutesInput;
    public TextView minutesLabel;
    public CheckBox addToPlaylistCheck;
    public CheckBox checkFilmCheck;
    public EditText checkMinutesInput;
    public TextView checkMinutesLabel;
    public CheckBox normalizationCheck;
    public EditText rewindInput;
    public EditText forwardInput;
    public ImageButton rightButton;
    public ImageButton leftButton;
    public ImageButton saveButton;
    public CheckBox timeLeftCheck;
    public CheckBox backHideCheck;
    public CheckBox syncPlayCheck;
    public CheckBox showNumsCheck;
    /**
     * Layout whose clicks go to a ViewClickHandler built with this fragment.
     */
    public RelativeLayout container;
    public TextView delayLabel;
    public EditText syncPlayDelayInput;
    public CheckBox playInstantlyCheck;
    public CheckBox showCoversCheck;
    public Spinner mediaBarSpinner;
    public CheckBox hideAtEndCheck;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The view is built and filled only once; later calls return the cached rootView, so the
        // controls keep their current state instead of being reloaded from options.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_options_play, container, false);
            subtitlesCheck = (CheckBox) findChildView(R.id.cbSubtitles);
            percentLabel = (TextView) findChildView(R.id.tvPercent);
            historyEnabledCheck = (CheckBox) findChildView(R.id.cbHistoryEnabled);
            historyPercentInput = (EditText) findChildView(R.id.etHistoryPercent);
            hideAtEndCheck = (CheckBox) findChildView(R.id.cbHideAtEnd);
            mediaBarSpinner = (Spinner) findChildView(R.id.spMediaBarSelect);
            // Tints only the spinner's background drawable; SRC_ATOP keeps the drawable's shape
            // and replaces its colour with green_blue.
            mediaBarSpinner.getBackground().setColorFilter(getResources().getColor(R.color.green_blue), PorterDuff.Mode.SRC_ATOP);
            playInstantlyCheck = (CheckBox) findChildView(R.id.cbPlayInstantly);
            showCoversCheck = (CheckBox) findChildView(R.id.cbShowCover);
            showNumsCheck = (CheckBox) findChildView(R.id.cbShowNum);
            syncPlayCheck = (CheckBox) findChildView(R.id.cbSyncPlay);
            delayLabel = (TextView) findChildView(R.id.tvDelayMilliseconds);
            syncPlayDelayInput = (EditText) findChildView(R.id.etSyncPlayDelay);
            backHideCheck = (CheckBox) findChildView(R.id.cbBackHideMedia);
            timeLeftCheck = (CheckBox) findChildView(R.id.cbTimeLeft);
            toCurrentCheck = (CheckBox) findChildView(R.id.cbToCurrent);
            visualizerCheck = (CheckBox) findChildView(R.id.cbVis);
            offScreenCheck = (CheckBox) findChildView(R.id.cbOffScrn);
            cameraLedCheck = (CheckBox) findChildView(R.id.cbCamLed);
            autoPlayCheck = (CheckBox) findChildView(R.id.cbAutoPlay);
            readTagsCheck = (CheckBox) findChildView(R.id.cbReadTags);
            savePositionCheck = (CheckBox) findChildView(R.id.cbSavePosition);
            minutesInput = (EditText) findChildView(R.id.etMinutes);
            minutesLabel = (TextView) findChildView(R.id.tvMinutes);
            addToPlaylistCheck = (CheckBox) findChildView(R.id.cbAddToPlaylist);
            checkFilmCheck = (CheckBox) findChildView(R.id.cbCheckFilm);
            checkMinutesInput = (EditText) findChildView(R.id.etCheckMinutes);
            checkMinutesLabel = (TextView) findChildView(R.id.tvCheckMinutes);
            normalizationCheck = (CheckBox) findChildView(R.id.cbNormalization);
            this.container = (RelativeLayout) findChildView(R.id.rlContainer);
            rewindInput = (EditText) findChildView(R.id.etRewind);
            forwardInput = (EditText) findChildView(R.id.etForward);
            rightButton = (ImageButton) findChildView(R.id.ibRight);
            leftButton = (ImageButton) findChildView(R.id.ibLeft);
            saveButton = (ImageButton) findChildView(R.id.ibSave);
            // The order of these three strings is the order of indices that getMediabarBehavior is
            // fed into setSelection with, so index 0 is dont_hide, 1 hide_on_timer and 2
            // show_transparent.
            ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<>(getActivity(), R.layout.item_simple_list,
                    new String[] {getResources().getString(R.string.dont_hide), getResources().getString(R.string.hide_on_timer), getResources().getString(R.string.show_transparent)});
            spinnerAdapter.setDropDownViewResource(R.layout.item_simple_list_bg);
            mediaBarSpinner.setAdapter(spinnerAdapter);

            // Options must be loaded before any of the reads below, since every control is set
            // from the options object this fills.
            loadOptions();
            offScreenCheck.setChecked(options.isOffScreen());
            visualizerCheck.setChecked(options.isVisualizer());
            // The camera LED box is usable only while the visualizer option is on.
            cameraLedCheck.setEnabled(options.isVisualizer());
            cameraLedCheck.setChecked(options.isCameraLed());
            toCurrentCheck.setChecked(options.isToCurrent());
            autoPlayCheck.setChecked(options.isAutoPlay());
            readTagsCheck.setChecked(options.isReadTags());
            checkFilmCheck.setChecked(options.isCheckFilm());
            // Passing false keeps setup from moving focus or opening the keyboard; only a user
            // toggle should do that.
            setCheckMinutesEnabled(options.isCheckFilm(), false);
            checkMinutesInput.setText(String.valueOf(options.getCheckFilmMinutes()));
            addToPlaylistCheck.setChecked(options.isAddToPlaylist());
            savePositionCheck.setChecked(options.isSavePosition());
            setSavePositionMinutesEnabled(options.isSavePosition(), false);
            minutesInput.setText(String.valueOf(options.getSavePositionMinutes()));
            normalizationCheck.setChecked(options.isNormalization());
            rewindInput.setText(String.valueOf(options.getRewindMillis()));
            forwardInput.setText(String.valueOf(options.getForwardMillis()));
            timeLeftCheck.setChecked(options.isShowTimeLeft());
            backHideCheck.setChecked(options.isBackHideMedia());
            syncPlayCheck.setChecked(options.isSyncPlay());
            setSyncPlayDelayEnabled(options.isSyncPlay(), false);
            syncPlayDelayInput.setText(String.valueOf(options.getSyncPlayDelay()));
            showNumsCheck.setChecked(options.isShowNums());
            showCoversCheck.setChecked(options.isShowCovers());
            // Show-covers is enabled only when tag reading is on, matching the
            // SwitchChangeListener with index 1 on readTagsCheck.
            showCoversCheck.setEnabled(options.isReadTags());
            playInstantlyCheck.setChecked(options.isPlayInstantly());
            mediaBarSpinner.setSelection(options.getMediabarBehavior());
            hideAtEndCheck.setChecked(options.isMediabarHideAtEnd());
            historyEnabledCheck.setChecked(options.isHistoryEnabled());
            setHistoryPercentEnabled(options.isHistoryEnabled(), false);
            historyPercentInput.setText(String.valueOf(options.getHistoryPercent()));
            subtitlesCheck.setChecked(options.isSubtitlesEnabled());

            // Listeners are attached only after all setChecked calls above, so filling the screen
            // does not fire them. Each SwitchChangeListener gets a distinct index from 0 to 6 that
            // selects which checkbox it handles.
            historyEnabledCheck.setOnCheckedChangeListener(new SwitchChangeListener(this, 0));
            readTagsCheck.setOnCheckedChangeListener(new SwitchChangeListener(this, 1));
            visualizerCheck.setOnCheckedChangeListener(new SwitchChangeListener(this, 2));
            checkFilmCheck.setOnCheckedChangeListener(new SwitchChangeListener(this, 3));
            savePositionCheck.setOnCheckedChangeListener(new SwitchChangeListener(this, 4));
            syncPlayCheck.setOnCheckedChangeListener(new SwitchChangeListener(this, 5));
            cameraLedCheck.setOnCheckedChangeListener(new SwitchChangeListener(this, 6));
            this.container.setOnClickListener(new ViewClickHandler(this));
        }

        return rootView;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Acts only on request code 16 when the first permission is CAMERA and was refused.
        // Unchecking then fires the index 6 listener on cameraLedCheck just as a user tap would.
        if (requestCode == 16 && permissions.length > 0 && grantResults.length > 0 && permissions[0].equals(Manifest.permission.CAMERA) && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
            cameraLedCheck.setChecked(false);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // EventBus throws when the same subscriber is registered twice, so the check guards
        // against a repeated onStart.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        // Unregistering on stop means events are only received while the fragment is started;
        // onEvent cannot run after the view is gone from the screen.
        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Subscribe
    public void onEvent(Tagged event) {
        // Only events with id 38 are handled, and they uncheck the visualizer. Because the index 2
        // listener is attached, that change goes through the same path as a user unchecking it.
        if (event.id == 38)
            visualizerCheck.setChecked(false);
    }

    /**
     * Enables or disables the history percent field together with its label. With request true it
     * also focuses the field, places the caret after the text (for "75" at position 2) and opens
     * the keyboard. request is ignored when disabling.
     */
    public final void setHistoryPercentEnabled(boolean enabled, boolean request) {
        if (enabled) {
            historyPercentInput.setEnabled(true);
            percentLabel.setEnabled(true);
            if (request) {
                historyPercentInput.requestFocus();
                historyPercentInput.setSelection(historyPercentInput.getText().length());
                showKeyboard(historyPercentInput);
            }
        } else {
            historyPercentInput.setEnabled(false);
            percentLabel.setEnabled(false);
        }
    }

    /**
     * Same pattern as setHistoryPercentEnabled for the save-position minutes field and its label.
     */
    public final void setSavePositionMinutesEnabled(boolean enabled, boolean request) {
        if (enabled) {
            minutesInput.setEnabled(true);
            minutesLabel.setEnabled(true);
            if (request) {
                minutesInput.requestFocus();
                minutesInput.setSelection(minutesInput.getText().length());
                showKeyboard(minutesInput);
            }
        } else {
            minutesInput.setEnabled(false);
            minutesLabel.setEnabled(false);
        }
    }

    /**
     * Same pattern for the check-film minutes field and its label.
     */
    public final void setCheckMinutesEnabled(boolean enabled, boolean request) {
        if (enabled) {
            checkMinutesInput.setEnabled(true);
            checkMinutesLabel.setEnabled(true);
            if (request) {
                checkMinutesInput.requestFocus();
                checkMinutesInput.setSelection(checkMinutesInput.getText().length());
                showKeyboard(checkMinutesInput);
            }
        } else {
            checkMinutesInput.setEnabled(false);
            checkMinutesLabel.setEnabled(false);
        }
    }

    /**
     * Same pattern for the sync-play delay field and its label, which shows the delay in
     * milliseconds.
     */
    public final void setSyncPlayDelayEnabled(boolean enabled, boolean request) {
        if (enabled) {
            syncPlayDelayInput.setEnabled(true);
            delayLabel.setEnabled(true);
            if (request) {
                syncPlayDelayInput.requestFocus();
                syncPlayDelayInput.setSelection(syncPlayDelayInput.getText().length());
                showKeyboard(syncPlayDelayInput);
            }
        } else {
            syncPlayDelayInput.setEnabled(false);
            delayLabel.setEnabled(false);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            // When the fragment is hidden, any keyboard opened by the set*Enabled helpers is
            // closed. If nothing has focus there is no window token to use, so nothing is done.
            InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            View currentView = getActivity().getCurrentFocus();
            if (currentView != null)
                imm.hideSoftInputFromWindow(currentView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
}
