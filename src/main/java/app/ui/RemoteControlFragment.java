/*
 * Remote-control screen for the RemoteDevice passed in the fragment arguments under
 * "current_remote_device". Each button gets a distinct numeric code from 0 to 26, set either
 * directly with RemoteKeyClickListener or through ButtonClickBinder. The seek bar is handled by
 * SeekBarListener. sendCommand runs a CommandTask for an action code and argument on a new thread,
 * then gives a short vibration when vibration is enabled. Views are inflated and wired once,
 * because rootView is reused on later calls.
 */
package app.ui;

import android.content.Context;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.media.library.R;
import com.media.library.models.RemoteDevice;

import app.remote.CommandTask;

public class RemoteControlFragment extends BaseFragment {

  public static final int REMOTE_DEFAULT_FLAG = 0;

  public RemoteDevice remoteDevice;
  public SeekBar seekBar;
  public TextView nameView;
  public ImageButton sidebarButton;
  public ImageButton fullScreenButton;
  public ImageButton menuButton;
  public Button brightnessUpButton;
  public Button brightnessDownButton;
  public Button playerBackButton;
  public Button toggleBarButton;
  public Button volumeUpButton;
  public Button volumeDownButton;
  public ImageButton upButton;
  public ImageButton downButton;
  public ImageButton leftButton;
  public ImageButton rightButton;
  public Button clickButton;
  public ImageButton swipeRightButton;
  public ImageButton playButton;
  public ImageButton pauseButton;
  public ImageButton fastForwardButton;
  public ImageButton rewindButton;
  public ImageButton nextButton;
  public ImageButton previousButton;
  public ImageButton swipeLeftButton;
  public ImageButton blockButton;
  public ImageButton shuffleButton;
  public ImageButton repeatButton;
  public ImageButton playlistButton;
  public Button backButton;

  /**
   * True only when the preference allows it and a vibrator service was found, so vibrator is
   * non-null whenever this is true.
   */
  public boolean vibrateEnabled;
  public Vibrator vibrator;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // Inflating and binding happen only when there is no view yet, so recreating the view keeps
    // the existing listeners.
    if (rootView == null) {
      rootView = inflater.inflate(R.layout.fragment_remote_control, container, false);
      sidebarButton = findChildView(R.id.ibSidebar);
      fullScreenButton = findChildView(R.id.ibFullScreen);
      menuButton = findChildView(R.id.ibMenu);
      brightnessUpButton = findChildView(R.id.btBrightnessUp);
      brightnessDownButton = findChildView(R.id.btBrightnessDown);
      swipeLeftButton = findChildView(R.id.ibSwipeLeft);
      swipeRightButton = findChildView(R.id.ibSwipeRight);
      upButton = findChildView(R.id.ibUp);
      clickButton = findChildView(R.id.btClick);
      downButton = findChildView(R.id.ibDown);
      leftButton = findChildView(R.id.ibLeft);
      rightButton = findChildView(R.id.ibRight);
      playerBackButton = findChildView(R.id.btPlayerBack);
      toggleBarButton = findChildView(R.id.btToggleMediaBar);
      volumeUpButton = findChildView(R.id.btVolumeUp);
      volumeDownButton = findChildView(R.id.btVolumeDown);
      repeatButton = findChildView(R.id.ibRepeatVertical);
      blockButton = findChildView(R.id.ibBlock);
      pauseButton = findChildView(R.id.ibPause);
      playlistButton = findChildView(R.id.ibTogglePlaylist);
      shuffleButton = findChildView(R.id.ibShuffleVertical);
      previousButton = findChildView(R.id.ibPreviousTrack);
      rewindButton = findChildView(R.id.ibRewind);
      playButton = findChildView(R.id.ibPlay);
      fastForwardButton = findChildView(R.id.ibFastForward);
      nextButton = findChildView(R.id.ibNextTrack);
      seekBar = findChildView(R.id.sbProgress);
      // The bar's range is fixed at 0 to 1000, whatever the media length.
      seekBar.setMax(1000);
      nameView = findChildView(R.id.tvName);
      backButton = findChildView(R.id.btBack);
      // Initial focus goes to the back button, giving D-pad users a fixed starting point.
      backButton.requestFocus();

      // The arguments must carry the device; without it the getName call on the next line fails.
      remoteDevice = (RemoteDevice) getArguments().getSerializable("current_remote_device");
      nameView.setText(remoteDevice.getName());
      // Vibration defaults to on when the preference was never set.
      vibrateEnabled = prefs.getBoolean("remote_control_vibrate", true);

      if (vibrateEnabled) {
        vibrator = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
        // No vibrator service turns vibration off, so sendCommand never calls a null vibrator.
        if (vibrator == null) {
          vibrateEnabled = false;
        }
      }

      brightnessUpButton.setOnClickListener(new RemoteKeyClickListener(this, 0));
      brightnessDownButton.setOnClickListener(new RemoteKeyClickListener(this, 11));
      playerBackButton.setOnClickListener(new RemoteKeyClickListener(this, 20));
      toggleBarButton.setOnClickListener(new RemoteKeyClickListener(this, 21));
      ButtonClickBinder.bind(this, 22, upButton);
      ButtonClickBinder.bind(this, 23, downButton);
      ButtonClickBinder.bind(this, 24, leftButton);
      ButtonClickBinder.bind(this, 25, rightButton);
      clickButton.setOnClickListener(new RemoteKeyClickListener(this, 26));
      // The click button also has a separate long-press handler.
      clickButton.setOnLongClickListener(new ItemLongClickListener(this));
      ButtonClickBinder.bind(this, 1, swipeRightButton);
      ButtonClickBinder.bind(this, 2, swipeLeftButton);
      ButtonClickBinder.bind(this, 3, menuButton);
      ButtonClickBinder.bind(this, 4, fullScreenButton);
      ButtonClickBinder.bind(this, 5, sidebarButton);
      ButtonClickBinder.bind(this, 6, playButton);
      ButtonClickBinder.bind(this, 7, pauseButton);
      ButtonClickBinder.bind(this, 8, fastForwardButton);
      ButtonClickBinder.bind(this, 9, rewindButton);
      ButtonClickBinder.bind(this, 10, nextButton);
      ButtonClickBinder.bind(this, 12, previousButton);
      ButtonClickBinder.bind(this, 13, blockButton);
      ButtonClickBinder.bind(this, 14, repeatButton);
      ButtonClickBinder.bind(this, 15, shuffleButton);
      ButtonClickBinder.bind(this, 16, playlistButton);
      volumeUpButton.setOnClickListener(new RemoteKeyClickListener(this, 17));
      volumeDownButton.setOnClickListener(new RemoteKeyClickListener(this, 18));
      seekBar.setOnSeekBarChangeListener(new SeekBarListener(this));
      backButton.setOnClickListener(new RemoteKeyClickListener(this, 19));
    }
    return rootView;
  }

  @Override
  public void setUserVisibleHint(boolean isVisible) {
    super.setUserVisibleHint(isVisible);
    // On becoming visible, any soft keyboard still open for the focused view is hidden.
    if (isVisible) {
      InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
      View view = getActivity().getCurrentFocus();
      if (view != null) {
        imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
      }
    }
  }

  /**
   * Each command gets its own thread, so the CommandTask work never blocks the UI thread and
   * commands can overlap.
   */
  public final void sendCommand(int action, Object arg) {
    new Thread(new CommandTask(this, arg, action))
        .start();

    if (vibrateEnabled) {
      // A 5 ms pulse confirms the press; it happens as soon as the thread starts, not after the
      // command finishes.
      vibrator.vibrate(5L);
    }
  }

}
