/*
 * Builds the torrent settings screen once, copying each stored option into a checkbox, text field
 * or spinner and then disabling the controls that the stored values make irrelevant. Enablement
 * rules live in small helpers (speed limit, web-server port, proxy type, proxy, distribution,
 * playlists), which onCreateView calls while loading. ProxyTypeSelectListener calls
 * setProxyAuthEnabled again on later selections. Options are read before any field is filled, and
 * listeners are attached last, so the setChecked calls during loading do not fire them. Becoming
 * visible hides the soft keyboard.
 */
package app.ui;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import androidx.core.widget.CompoundButtonCompat;

import com.media.library.R;

public class TorrentOptionsFragment extends BaseFragment {

	/**
	 * Tracker, multi-IP and disconnect checkboxes. The disconnect box is one of the seven boxes
	 * tinted blue in onCreateView.
	 */
	public CheckBox connectToTrackers, allowMultipleConnections, disconnectFromTorrent;

	/**
	 * Manual web-server port. It is disabled by applyWebServerAutoPort, or whenever the web server
	 * itself is off.
	 */
	public EditText webServerPortInput;

	/**
	 * Label for the manual web-server port. It is always enabled and disabled together with
	 * webServerPortInput.
	 */
	public TextView webServerUsePortLabel;

	/**
	 * Remaining option checkboxes, each set from one Options flag in onCreateView. Several of them
	 * also gate other controls: speed limit, proxy, distribution, cache, playlists, port and
	 * blocklists.
	 */
	public CheckBox webServerAutoPort, useWebServer, connectToPeerHttps,
	performanceMode, openTorrentAsTreeBox, enableIpBlocklistsBox,
	disableInternetBox, addSimilarBox, autoPortBox, proxyForPeersBox,
	infinityWaitingBox, autoDeleteTorrentsBox, saveDistributionsBox,
	pauseTorrentsBox, autoSpeedLimitBox, checkDataBox, proxyEnableBox,
	autoDeleteCacheBox, restoreInUploadBox, anonymModeBox, encryptionBox,
	disableOutBox, allowI2pBox, useTorrentPlaylistsBox, useEditableTorrentsBox,
	distributeTorrentsBox;

	/**
	 * Clickable root layout, which receives ActionClickListener mode 0. It has the same name as
	 * onCreateView's parameter, so assignments there must use this.container.
	 */
	public RelativeLayout container;

	/**
	 * The blocklist download button is usable only while blocklists are enabled; the DHT
	 * hidden-playlists button follows the playlist flags.
	 */
	public Button downloadBlocklistsButton, dhtHiddenPlaylistsButton;

	/**
	 * Numeric inputs are filled with Integer.toString of their option, while the proxy address,
	 * login and password are set as strings directly.
	 */
	public EditText torrentWaitingTimeInput, downloadLimitInput, uploadLimitInput,
	maxShareTorrentsInput, connectionsLimitInput, proxyAddressInput,
	proxyPortInput, proxyLoginInput, proxyPassInput, maxCacheInput,
	syncFrequencyInput, selectedPortInput;

	/**
	 * Labels that are enabled and disabled in step with their matching inputs, so a greyed field
	 * never has an active caption.
	 */
	public TextView torrentWaitingTimeLabel, downloadLimitLabel, maxShareTorrentsLabel,
	proxyAddressLabel, proxyPortLabel, proxyLoginLabel, proxyPassLabel,
	maxCacheLabel, syncFrequencyParamLabel, syncFrequencyLabel, usePortLabel, proxyTypeLabel;

	public ImageButton saveButton, rightButton, leftButton;

	public Spinner proxyTypeSpinner;

	public CheckBox notCloseBox, openTorrentDialogBox;

	public static final int DEFAULT_MODE = 0;

	/**
	 * With the automatic speed limit on, the manual download limit and its label are greyed out.
	 * The upload limit stays editable either way.
	 */
	public final void applyAutoSpeedLimit(boolean autoSpeedLimit) {
		if (autoSpeedLimit) {
			downloadLimitLabel.setEnabled(false);
			downloadLimitInput.setEnabled(false);
		} else {
			downloadLimitLabel.setEnabled(true);
			downloadLimitInput.setEnabled(true);
		}
	}

	/**
	 * True, meaning automatic port, disables the manual web-server port. False enables it.
	 */
	public final void applyWebServerAutoPort(boolean autoPort) {
		// The label and field both follow the inverse of autoPort. Callers must first confirm that
		// the web server is on, as onCreateView does.
		webServerUsePortLabel.setEnabled(!autoPort);
		webServerPortInput.setEnabled(!autoPort);
	}

	/**
	 * Maps the spinner position to the credentials that apply. Position 0 (SOCKS4) enables login
	 * only, 3 (I2P) disables both, and 1 or 2 (SOCKS5, HTTP) enable both. The positions come from
	 * the adapter order in onCreateView, so reordering that adapter changes this mapping.
	 */
	public final void setProxyAuthEnabled(int position) {
		if (position == 0) {
			proxyLoginLabel.setEnabled(true);
			proxyLoginInput.setEnabled(true);
			proxyPassLabel.setEnabled(false);
			proxyPassInput.setEnabled(false);
		} else if (position == 3) {
			proxyLoginLabel.setEnabled(false);
			proxyLoginInput.setEnabled(false);
			proxyPassLabel.setEnabled(false);
			proxyPassInput.setEnabled(false);
		} else {
			proxyLoginLabel.setEnabled(true);
			proxyLoginInput.setEnabled(true);
			proxyPassLabel.setEnabled(true);
			proxyPassInput.setEnabled(true);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Everything below runs only while rootView is unset. A later call returns the existing
		// view with the user's edits and the original listeners untouched.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_options_torrent,
					container, false);

			connectToTrackers = (CheckBox) findChildView(R.id.cbConnectToTrackers);
			allowMultipleConnections = (CheckBox) findChildView(R.id.cbAllowMultipleConnections);
			disconnectFromTorrent = (CheckBox) findChildView(R.id.cbDisconnectFromTorrent);

			webServerPortInput = (EditText) findChildView(R.id.etWebServerSelectedPort);
			webServerUsePortLabel = (TextView) findChildView(R.id.tvWebServerUsePort);
			webServerAutoPort = (CheckBox) findChildView(R.id.cbWebServerAutoPort);
			useWebServer = (CheckBox) findChildView(R.id.cbUseWebServer);
			connectToPeerHttps = (CheckBox) findChildView(R.id.cbConnectToPeerHttps);
			performanceMode = (CheckBox) findChildView(R.id.cbPerformanceMode);
			openTorrentAsTreeBox = (CheckBox) findChildView(R.id.cbOpenTorrentAsTree);
			downloadBlocklistsButton = (Button) findChildView(R.id.btDownloadBlocklists);
			enableIpBlocklistsBox = (CheckBox) findChildView(R.id.cbEnableIpBlocklists);
			disableInternetBox = (CheckBox) findChildView(R.id.cbDisableInternet);
			addSimilarBox = (CheckBox) findChildView(R.id.cbAddSimilar);
			autoPortBox = (CheckBox) findChildView(R.id.cbAutoPort);
			selectedPortInput = (EditText) findChildView(R.id.etSelectedPort);
			usePortLabel = (TextView) findChildView(R.id.tvUsePort);
			proxyForPeersBox = (CheckBox) findChildView(R.id.cbProxyForPeers);
			infinityWaitingBox = (CheckBox) findChildView(R.id.cbInfinityWaiting);
			torrentWaitingTimeLabel = (TextView) findChildView(R.id.tvTorrentWaitingTime);
			torrentWaitingTimeInput = (EditText) findChildView(R.id.etTorrentWaitingTime);
			// The this. prefix is required because the container parameter hides the field.
			this.container = (RelativeLayout) findChildView(R.id.rlContainer);

			saveButton = (ImageButton) findChildView(R.id.ibSave);
			rightButton = (ImageButton) findChildView(R.id.ibRight);
			leftButton = (ImageButton) findChildView(R.id.ibLeft);

			distributeTorrentsBox = (CheckBox) findChildView(R.id.cbDistributeTorrents);
			pauseTorrentsBox = (CheckBox) findChildView(R.id.cbPauseTorrents);
			autoSpeedLimitBox = (CheckBox) findChildView(R.id.cbAutoSpeedLimit);
			downloadLimitInput = (EditText) findChildView(R.id.etDownloadLimit);
			uploadLimitInput = (EditText) findChildView(R.id.etUploadLimit);
			downloadLimitLabel = (TextView) findChildView(R.id.tvDownloadLimit);
			autoDeleteTorrentsBox = (CheckBox) findChildView(R.id.cbAutoDeleteTorrents);
			maxShareTorrentsLabel = (TextView) findChildView(R.id.tvMaxShareTorrents);
			maxShareTorrentsInput = (EditText) findChildView(R.id.etMaxShareTorrents);
			notCloseBox = (CheckBox) findChildView(R.id.cbNotClose);
			openTorrentDialogBox = (CheckBox) findChildView(R.id.cbOpenTorrentDialog);
			connectionsLimitInput = (EditText) findChildView(R.id.etConnectionsLimit);
			saveDistributionsBox = (CheckBox) findChildView(R.id.cbSaveDistributions);
			checkDataBox = (CheckBox) findChildView(R.id.cbCheckData);
			restoreInUploadBox = (CheckBox) findChildView(R.id.cbRestoreInUpload);
			anonymModeBox = (CheckBox) findChildView(R.id.cbAnonymMode);
			encryptionBox = (CheckBox) findChildView(R.id.cbEncryptionOn);
			proxyEnableBox = (CheckBox) findChildView(R.id.cbProxyEnable);
			proxyTypeLabel = (TextView) findChildView(R.id.tvProxyType);
			proxyTypeSpinner = (Spinner) findChildView(R.id.spProxyType);
			// Tints the spinner background with the green_blue color, drawn over the existing
			// background.
			proxyTypeSpinner.getBackground().setColorFilter(
					getResources().getColor(R.color.green_blue), PorterDuff.Mode.SRC_ATOP);
			proxyAddressLabel = (TextView) findChildView(R.id.tvProxyAddress);
			proxyAddressInput = (EditText) findChildView(R.id.etProxyAddress);
			proxyPortLabel = (TextView) findChildView(R.id.tvProxyPort);
			proxyPortInput = (EditText) findChildView(R.id.etProxyPort);
			proxyLoginLabel = (TextView) findChildView(R.id.tvProxyLogin);
			proxyLoginInput = (EditText) findChildView(R.id.etProxyLogin);
			proxyPassLabel = (TextView) findChildView(R.id.tvProxyPass);
			proxyPassInput = (EditText) findChildView(R.id.etProxyPass);
			disableOutBox = (CheckBox) findChildView(R.id.cbDisableOut);
			allowI2pBox = (CheckBox) findChildView(R.id.cbAllowI2p);
			autoDeleteCacheBox = (CheckBox) findChildView(R.id.cbAutoDeleteCache);
			maxCacheLabel = (TextView) findChildView(R.id.tvMaxCache);
			maxCacheInput = (EditText) findChildView(R.id.etMaxCache);
			syncFrequencyParamLabel = (TextView) findChildView(R.id.tvSyncFrequencyParam);
			syncFrequencyInput = (EditText) findChildView(R.id.etSyncFrequency);
			syncFrequencyLabel = (TextView) findChildView(R.id.tvSyncFrequency);
			dhtHiddenPlaylistsButton = (Button) findChildView(R.id.btDhtHiddenPlaylists);
			useTorrentPlaylistsBox = (CheckBox) findChildView(R.id.cbUseTorrentPlaylists);
			useEditableTorrentsBox = (CheckBox) findChildView(R.id.cbUseEditableTorrents);

			ColorStateList checkboxColorState = ColorStateList.valueOf(getResources()
					.getColor(R.color.blue_bright));

			// Below Lollipop the platform CheckBox has no setButtonTintList, so the compat helper
			// is used. Both branches tint the same seven boxes.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
				CompoundButtonCompat.setButtonTintList(encryptionBox, checkboxColorState);
				CompoundButtonCompat.setButtonTintList(enableIpBlocklistsBox, checkboxColorState);
				CompoundButtonCompat.setButtonTintList(distributeTorrentsBox, checkboxColorState);
				CompoundButtonCompat.setButtonTintList(connectToPeerHttps, checkboxColorState);
				CompoundButtonCompat.setButtonTintList(useWebServer, checkboxColorState);
				CompoundButtonCompat.setButtonTintList(webServerAutoPort, checkboxColorState);
				CompoundButtonCompat.setButtonTintList(disconnectFromTorrent, checkboxColorState);
			} else {
				encryptionBox.setButtonTintList(checkboxColorState);
				enableIpBlocklistsBox.setButtonTintList(checkboxColorState);
				distributeTorrentsBox.setButtonTintList(checkboxColorState);
				connectToPeerHttps.setButtonTintList(checkboxColorState);
				useWebServer.setButtonTintList(checkboxColorState);
				webServerAutoPort.setButtonTintList(checkboxColorState);
				disconnectFromTorrent.setButtonTintList(checkboxColorState);
			}

			// Every step below reads options, so loading must come first. Moving field filling
			// above this call would show unloaded values.
			loadOptions();

			// The adapter order fixes the spinner positions that setProxyAuthEnabled and the
			// stored proxy type depend on: 0 SOCKS4, 1 SOCKS5, 2 HTTP, 3 I2P.
			ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(), R.layout.item_simple_list, new String[] { getResources().getString(
					R.string.socks4),
					getResources().getString(R.string.socks5),
					getResources().getString(R.string.http),
					getResources().getString(R.string.i2p)});

			adapter.setDropDownViewResource(R.layout.item_simple_list_bg);
			// The adapter is in place before the stored proxy type is selected further down, so
			// that index has an item to point to.
			proxyTypeSpinner.setAdapter(adapter);

			torrentWaitingTimeInput.setText(Integer.toString(options
					.getTorrentWaitingTime()));
			infinityWaitingBox.setChecked(options.isTorrentInfinityWait());
			// Infinite waiting makes the timeout meaningless, so its label and field are disabled.
			// There is no branch that enables them here.
			if (options.isTorrentInfinityWait()) {
				torrentWaitingTimeLabel.setEnabled(false);
				torrentWaitingTimeInput.setEnabled(false);
			}

			pauseTorrentsBox.setChecked(options.isPauseTorrents());

			distributeTorrentsBox.setChecked(options.isDistributeTorrents());
			// This helper reads autoDeleteTorrentsBox.isChecked(), and that box is not yet set
			// from options at this point. The max-share state it produces is therefore recomputed
			// below.
			setDistributeControlsEnabled(options.isDistributeTorrents());
			autoDeleteTorrentsBox.setEnabled(options.isDistributeTorrents());

			autoSpeedLimitBox.setChecked(options.isTorrentAutoSpeedLimit());
			// The limit rule is applied immediately, so the download field matches the stored flag
			// before the user interacts with it.
			applyAutoSpeedLimit(options.isTorrentAutoSpeedLimit());
			downloadLimitInput.setText(Integer.toString(options
					.getTorrentDownloadLimit()));
			uploadLimitInput.setText(Integer.toString(options
					.getTorrentUploadLimit()));

			autoDeleteTorrentsBox
			.setChecked(options.isAutoDeleteTorrents());

			// Recomputes the max-share enablement from the options rather than from the box. For
			// example, distribute true and auto-delete true enables the field even if the earlier
			// helper call saw the box unchecked and disabled it.
			boolean autoDeleteTorrentsEnabled = options.isDistributeTorrents()
					&& options.isAutoDeleteTorrents();
			maxShareTorrentsLabel.setEnabled(autoDeleteTorrentsEnabled);
			maxShareTorrentsInput.setEnabled(autoDeleteTorrentsEnabled);
			maxShareTorrentsInput.setText(Integer.toString(options
					.getMaxShareTorrents()));

			notCloseBox.setChecked(options.isTorrentNotClose());
			openTorrentDialogBox.setChecked(options.isOpenTorrentDialog());
			connectionsLimitInput.setText(Integer.toString(options
					.getTorrentConnectionsLimit()));

			saveDistributionsBox.setChecked(options.isSaveDistributions());
			checkDataBox.setChecked(options.isTorrentCheckData());
			restoreInUploadBox.setChecked(options.isTorrentRestoreInUpload());
			anonymModeBox.setChecked(options.isTorrentAnonymMode());
			encryptionBox.setChecked(options.isTorrentEncryptionOn());
			proxyEnableBox.setChecked(options.isTorrentProxyEnable());
			// Credentials are narrowed using the spinner's position at this moment, which is
			// before the stored type is selected on the next line.
			setProxyControlsEnabled(options.isTorrentProxyEnable());
			proxyTypeSpinner.setSelection(options.getTorrentProxyType());
			proxyAddressInput.setText(options.getTorrentProxyAddress());
			proxyPortInput.setText(Integer.toString(options
					.getTorrentProxyPort()));
			proxyLoginInput.setText(options.getTorrentProxyLogin());
			proxyPassInput.setText(options.getTorrentProxyPass());
			disableOutBox.setChecked(options.isTorrentDisableOut());
			allowI2pBox.setChecked(options.isTorrentAllowI2p());
			autoDeleteCacheBox.setChecked(options.isTorrentDeleteCache());
			// The maximum cache size only matters when cached data is deleted automatically, so
			// its label and field follow that flag.
			boolean torrentDeleteCache = options.isTorrentDeleteCache();
			maxCacheLabel.setEnabled(torrentDeleteCache);
			maxCacheInput.setEnabled(torrentDeleteCache);
			maxCacheInput.setText(Integer.toString(options.getTorrentMaxCache()));
			proxyForPeersBox.setChecked(options.isTorrentProxyForPeers());
			useTorrentPlaylistsBox.setChecked(options.isUseTorrentPlaylists());
			useEditableTorrentsBox.setChecked(options.isUseEditableTorrents());
			// Playlist controls serve both torrent playlists and editable torrents, so either flag
			// enables them. For example, false with true still enables them.
			setPlaylistControlsEnabled(options.isUseTorrentPlaylists()
					|| options.isUseEditableTorrents());
			syncFrequencyInput.setText(String.valueOf(options
					.getTorrentPlaylistsUpdateFreq()));
			autoPortBox.setChecked(options.isTorrentsAutoPort());
			// The manual port label and field are enabled only when the automatic port is off. The
			// stored manual port is still shown either way.
			boolean useAutoPort = options.isTorrentsAutoPort();
			usePortLabel.setEnabled(!useAutoPort);
			selectedPortInput.setEnabled(!useAutoPort);
			selectedPortInput.setText(Integer.toString(options
					.getTorrentsPortManual()));
			addSimilarBox.setChecked(options.isAddSimilarTorrents());
			disableInternetBox.setChecked(options.isTorrentDisableInternet());
			enableIpBlocklistsBox.setChecked(options.isTorrentEnableBlockLists());
			downloadBlocklistsButton
					.setEnabled(options.isTorrentEnableBlockLists());
			openTorrentAsTreeBox.setChecked(options.isTorrentAsTree());
			performanceMode.setChecked(options.isTorrentPerfomanceMode());
			connectToPeerHttps.setChecked(options.isTorrentHttpsRedirection());
			useWebServer.setChecked(options.isUseTorrentWebserver());
			webServerAutoPort.setChecked(options.isTorrentsWebserverAutoPort());
			// The auto-port box and manual port only matter with the web server on. When it is
			// off, all three controls are disabled regardless of the auto-port flag, so web server
			// off with auto port false still leaves the port disabled.
			if (options.isUseTorrentWebserver()) {
				webServerAutoPort.setEnabled(true);
				applyWebServerAutoPort(options.isTorrentsWebserverAutoPort());
			} else {
				webServerAutoPort.setEnabled(false);
				webServerUsePortLabel.setEnabled(false);
				webServerPortInput.setEnabled(false);
			}
			webServerPortInput.setText(Integer.toString(options.getTorrentsWebserverPortManual()));
			disconnectFromTorrent.setChecked(options.isDisconnectFromTorrent());
			allowMultipleConnections.setChecked(options.isTorrentAllowMultipleIp());
			connectToTrackers.setChecked(options.isConnectToAllTrackers());

			// Listeners are attached only after all values are set. Each box gets its own integer
			// from 0 to 12, passed with this fragment to CheckBoxBinder; the numbers do not follow
			// layout order.
			CheckBoxBinder.bindCheckedListener(this, 0, useWebServer);
			CheckBoxBinder.bindCheckedListener(this, 6, webServerAutoPort);
			// ActionClickListener gets mode 1 for the blocklist button, mode 2 for the DHT button
			// and mode 0 for the container.
			downloadBlocklistsButton.setOnClickListener(new ActionClickListener(this, 1));
			CheckBoxBinder.bindCheckedListener(this, 7, disableInternetBox);
			CheckBoxBinder.bindCheckedListener(this, 8, enableIpBlocklistsBox);
			CheckBoxBinder.bindCheckedListener(this, 9, autoPortBox);
			CheckBoxBinder.bindCheckedListener(this, 10, useTorrentPlaylistsBox);
			CheckBoxBinder.bindCheckedListener(this, 11, useEditableTorrentsBox);
			dhtHiddenPlaylistsButton.setOnClickListener(new ActionClickListener(this, 2));
			// Later spinner changes reach setProxyAuthEnabled through this listener, but only
			// while the proxy box is checked.
			proxyTypeSpinner.setOnItemSelectedListener(new ProxyTypeSelectListener(
					this));
			CheckBoxBinder.bindCheckedListener(this, 12, proxyEnableBox);
			CheckBoxBinder.bindCheckedListener(this, 1, distributeTorrentsBox);
			CheckBoxBinder.bindCheckedListener(this, 2, autoDeleteTorrentsBox);
			CheckBoxBinder.bindCheckedListener(this, 3, autoDeleteCacheBox);
			CheckBoxBinder.bindCheckedListener(this, 4, autoSpeedLimitBox);
			this.container.setOnClickListener(new ActionClickListener(this, 0));
			CheckBoxBinder.bindCheckedListener(this, 5, infinityWaitingBox);
		}

		// The same rootView is returned on every call, whether it was just inflated or kept from
		// before.
		return rootView;
	}

	/**
	 * The DHT hidden-playlists button, both sync-frequency labels and the frequency field are
	 * always switched together to the same state.
	 */
	public final void setPlaylistControlsEnabled(boolean enabled) {
		if (enabled) {
			dhtHiddenPlaylistsButton.setEnabled(true);
			syncFrequencyLabel.setEnabled(true);
			syncFrequencyParamLabel.setEnabled(true);
			syncFrequencyInput.setEnabled(true);
		} else {
			dhtHiddenPlaylistsButton.setEnabled(false);
			syncFrequencyLabel.setEnabled(false);
			syncFrequencyParamLabel.setEnabled(false);
			syncFrequencyInput.setEnabled(false);
		}
	}

	/**
	 * Switches every proxy control, including the proxy-for-peers box, to one state. When
	 * enabling, it then narrows login and password by the current spinner position. For example,
	 * enabling at position 3 turns on address and port but leaves both credentials off.
	 */
	public final void setProxyControlsEnabled(boolean enabled) {
		proxyTypeLabel.setEnabled(enabled);
		proxyTypeSpinner.setEnabled(enabled);
		proxyAddressLabel.setEnabled(enabled);
		proxyAddressInput.setEnabled(enabled);
		proxyPortLabel.setEnabled(enabled);
		proxyPortInput.setEnabled(enabled);
		proxyLoginLabel.setEnabled(enabled);
		proxyLoginInput.setEnabled(enabled);
		proxyPassLabel.setEnabled(enabled);
		proxyPassInput.setEnabled(enabled);
		proxyForPeersBox.setEnabled(enabled);
		// Disabling skips the type rule so that the credentials stay off along with everything
		// else.
		if (enabled)
			setProxyAuthEnabled(proxyTypeSpinner.getSelectedItemPosition());
	}

	 /**
	  * The auto-delete, save and restore boxes follow the flag. The max-share field is enabled
	  * only when distribution is on and the auto-delete box is checked. The box state is read here
	  * instead of options, so the result reflects whatever the box shows at call time.
	  */
	 public final void setDistributeControlsEnabled(boolean enabled)
	 {
	  autoDeleteTorrentsBox.setEnabled(enabled);
	  saveDistributionsBox.setEnabled(enabled);
	  restoreInUploadBox.setEnabled(enabled);
	  if (enabled)
	  {
	   if (autoDeleteTorrentsBox.isChecked())
	   {
	    maxShareTorrentsLabel.setEnabled(true);
	    maxShareTorrentsInput.setEnabled(true);
	   } else
	   {
	    maxShareTorrentsLabel.setEnabled(false);
	    maxShareTorrentsInput.setEnabled(false);
	   }
	  } else
	  {
	   maxShareTorrentsLabel.setEnabled(false);
	   maxShareTorrentsInput.setEnabled(false);
	  }
	 }

	/**
	 * Calls getActivity() without a null check, so this relies on the fragment being attached
	 * whenever it becomes visible.
	 */
	@Override
	public void setUserVisibleHint(boolean visible) {
		super.setUserVisibleHint(visible);

		// On becoming visible, hides any soft keyboard that the currently focused view left open.
		// Hiding it when the page is being hidden would not help.
		if (visible) {
			InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
					Activity.INPUT_METHOD_SERVICE);
			View view = getActivity().getCurrentFocus();
			// A null focused view means there is no window token to hide from, so nothing is done.
			if (view != null) {
				imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
	}
}
