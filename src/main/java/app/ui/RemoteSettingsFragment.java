/*
 * Shows and edits the saved list of remote devices. onCreateView builds the screen once, parses
 * the list stored under the remote_devices preference, shows this device's name and local IP, and
 * wires up the listeners. refreshDevices is the one place that sorts the list, writes it back as
 * Base64, creates or updates the adapter and posts the list on the EventBus; each edit of devices
 * in this class ends with a call to it. A long-press menu opens, renames or deletes the selected
 * device. scanNetwork runs a KeyGenTask on a new thread behind a progress dialog, and
 * openDeviceFragment pushes a RemoteControlFragment for one device.
 */
package app.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.download.DialogClickListener;
import app.model.Tagged;
import app.playlist.RemoteDeviceAdapter;
import app.util.ByteCodec;
import app.util.GeneralUtils;
import com.media.library.R;
import com.media.library.models.RemoteDevice;
import tasks.KeyGenTask;

import java.util.ArrayList;
import java.util.Collections;

public class RemoteSettingsFragment extends BaseFragment {
	public static int DEFAULT_FLAG;
	public static final int NO_VALUE = 0;
	public Button scanButton;
	public Button backButton;
	public Button addNewButton;
	public EditText deviceNameEdit;
	public TextView noItemsText;
	public TextView currentIpText;
	public RecyclerView deviceList;
	public SwipeRefreshLayout swipeRefreshLayout;
	/**
	 * Thread started by scanNetwork; each scan replaces the reference with a new thread.
	 */
	public Thread scanThread;
	public RemoteDeviceAdapter deviceAdapter;
	/**
	 * The list that is shown, saved and posted, and the same list object is handed to the adapter.
	 * Collections.sort requires RemoteDevice to be Comparable.
	 */
	public ArrayList<RemoteDevice> devices;

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// Group 5 holds the three items added in onCreateContextMenu. They all share item id 0, so
		// their order value of 0, 1 or 2 picks open, rename or delete. Any other group returns
		// false and stays unhandled here.
		if (item.getGroupId() == 5) {
			if (item.getOrder() == 0) {
				openDeviceFragment(((RemoteDevice) deviceList.getTag()));
			} else if (item.getOrder() == 1) {
				// The target device is read from the list's tag.
				final RemoteDevice currentDevice = (RemoteDevice) deviceList.getTag();

				// Building the dialog needs getActivity(); when it is null the rename is skipped without
				// feedback.
				if (getActivity() != null) {
					final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.Theme_AppCompat_Dialog);

					View dialogView = View.inflate(getActivity(), R.layout.item_name, null);
					final EditText nameEdit = (EditText) dialogView.findViewById(R.id.etName);
					String currentName = getResources().getString(R.string.enter_device_name);

					builder.setTitle(currentName);
					builder.setView(dialogView);

					// Renames the device object in place, then refreshDevices re-sorts the list
					// and saves it.
					DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							String someText = nameEdit.getText().toString();

							if (someText != null) {
								currentDevice.setName(someText);
								refreshDevices();
							}
						}
					};

					DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					};

					builder.setPositiveButton(getResources().getString(R.string.save), okListener);
					builder.setNegativeButton(getResources().getString(R.string.cancel), cancelListener);

					Dialog alert = builder.create();

					// trick to get keyboard in dialog
					alert.setOnShowListener(new DialogInterface.OnShowListener() {

						@Override
						public void onShow(DialogInterface dialog) {
							// Once the dialog is showing, the field is filled with the current
							// name and fully selected so typing replaces it, and the keyboard is
							// requested.
							InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
							nameEdit.setText(currentDevice.getName());
							nameEdit.selectAll();
							imm.showSoftInput(nameEdit, 0);
						}
					});

					alert.show();
				}
			} else if (item.getOrder() == 2) {
				// Removes the first element equal to the selected device. If none matches, nothing
				// is removed, but the list is still saved and reposted.
				RemoteDevice currentDevice = (RemoteDevice) deviceList.getTag();
				int index = -1;

				for (int i = 0; i < devices.size(); i++) {
					if (devices.get(i).equals(currentDevice)) {
						index = i;
						break;
					}
				}

				if (index > -1) {
					devices.remove(index);
				}

				refreshDevices();
			}

			// Every group 5 item counts as handled, whatever its order value.
			return true;
		}

		return false;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_remote_settings, container, false);

			swipeRefreshLayout = (SwipeRefreshLayout) findChildView(R.id.srlRefreshList);
			deviceList = (RecyclerView) findChildView(R.id.rvList);

			// Registering the fragment makes the system call onCreateContextMenu on a long press
			// on the list.
			deviceList.setOnCreateContextMenuListener(this);

			scanButton = (Button) findChildView(R.id.btScan);
			deviceNameEdit = (EditText) findChildView(R.id.etDeviceName);
			noItemsText = (TextView) findChildView(R.id.tvNoItems);
			addNewButton = (Button) findChildView(R.id.btAddNew);
			currentIpText = (TextView) findChildView(R.id.tvCurrentIp);
			backButton = (Button) findChildView(R.id.btBack);
			backButton.requestFocus();

			// The stored device list is parsed each time the view is built, replacing any list
			// held before.
			devices = (ArrayList<RemoteDevice>) SitesCodec.parseSites(prefs.getString("remote_devices", null));
			// Falls back to the device model name when no name was saved.
			final String deviceName = prefs.getString("device_name", Build.MODEL);

			deviceNameEdit.setText(deviceName);

			String ipAddress = ByteCodec.getLocalIpAddress();

			// An empty address string means no address was found.
			if (ipAddress.length() > 0) {
				currentIpText.setText(ipAddress);
			} else {
				currentIpText.setText(R.string.not_found);
			}

			// Runs before the listeners are attached; it shows either the empty text or the list
			// and posts the loaded devices.
			refreshDevices();

			// The refresh gesture uses selector 2; the adapter's listeners in refreshDevices use 0
			// and 1.
			swipeRefreshLayout.setOnRefreshListener(new RemoteDevicesListener(this, 2));

			addNewButton.setOnClickListener(new RemoteDevicesClickListener(this, 0));
			scanButton.setOnClickListener(new RemoteDevicesClickListener(this, 1));
			backButton.setOnClickListener(new RemoteDevicesClickListener(this, 2));
			deviceNameEdit.addTextChangedListener(new DeviceNameWatcher(this));
		}

		return rootView;
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

		// Menu items are added only for the device list, so onContextItemSelected never sees group 5 from other views.
		if (v.getId() == deviceList.getId()) {
			menu.add(5, 0, 0, R.string.remote_control);
			menu.add(5, 0, 1, R.string.rename);
			menu.add(5, 0, 2, R.string.delete);
		}
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);

		if (isVisibleToUser) {
			InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			//Find the currently focused view, so we can grab the correct window token from it.
			View view = getActivity().getCurrentFocus();

			if (view != null) {
				imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
	}

	/**
	 * Handles three cases. An empty list hides the list view, clears the stored value and drops
	 * the adapter. A non-empty list with no adapter builds one, along with its layout manager.
	 * Otherwise the existing adapter gets the list and is told its data changed. Every case ends
	 * by posting a Tagged event with code 34 and the list.
	 */
	public final void refreshDevices() {
		if (devices.isEmpty()) {
			noItemsText.setVisibility(View.VISIBLE);
			deviceList.setVisibility(View.GONE);
			// With the list hidden, pressing up from either button stays on that button instead of
			// moving to the list that is gone.
			backButton.setNextFocusUpId(backButton.getId());
			scanButton.setNextFocusUpId(scanButton.getId());

			prefsEditor = prefs.edit();
			prefsEditor.putString("remote_devices", null);
			prefsEditor.commit();

			// Dropping the adapter makes the next non-empty refresh build a new one and restore
			// the list's visibility and focus links.
			deviceAdapter = null;
		} else {
			if (deviceAdapter == null) {
				noItemsText.setVisibility(View.GONE);
				deviceList.setVisibility(View.VISIBLE);
				backButton.setNextFocusUpId(deviceList.getId());
				scanButton.setNextFocusUpId(deviceList.getId());

				RemoteDevicesListener listener = new RemoteDevicesListener(this, 0);
				RemoteDevicesListener clickListener = new RemoteDevicesListener(this, 1);

				// Sorted before saving, so the stored order matches the shown order.
				Collections.sort(devices);

				prefsEditor = prefs.edit();
				prefsEditor.putString("remote_devices", GeneralUtils.serializeToBase64(devices));
				prefsEditor.commit();

				// new adapter
				deviceAdapter = new RemoteDeviceAdapter(devices, listener, clickListener);
				getActivity();
				deviceList.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false));
				deviceList.setAdapter(deviceAdapter);
			} else {
				Collections.sort(devices);

				prefsEditor = prefs.edit();
				prefsEditor.putString("remote_devices", GeneralUtils.serializeToBase64(devices));
				prefsEditor.commit();

				// update
				deviceAdapter.devices = devices;
				deviceAdapter.notifyDataSetChanged();
			}
		}

		org.greenrobot.eventbus.EventBus.getDefault().post(new Tagged(34, devices));
	}

	/**
	 * Only when a local IP is found does it show the scan dialog and start the task. In both cases
	 * a running swipe-refresh indicator is cleared.
	 */
	public final void scanNetwork() {
		String ip = ByteCodec.getLocalIpAddress();

		if (ip.length() > 0) {
			currentIpText.setText(ip);
			final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.Theme_AppCompat_Dialog);

			DisplayMetrics metrics = new DisplayMetrics();

			getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);

			int padding = getResources().getDimensionPixelSize(R.dimen.big_margin);

			builder.setTitle(R.string.network_scanning);

			final ProgressBar pb = new ProgressBar(getActivity(), null, android.R.attr.progressBarStyleHorizontal);
			pb.setMax(255);

			LinearLayout dialogLayout = new LinearLayout(getActivity());
			LinearLayout.LayoutParams dialogLayoutLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			dialogLayoutLp.leftMargin = padding;
			dialogLayoutLp.rightMargin = padding;

			// Converts 30 density-independent pixels to pixels for the top margin above the bar;
			// for example, density 2.0 gives 60.
			int metricsPading = (int) (30 * metrics.density);

			dialogLayoutLp.topMargin = metricsPading;
			pb.setLayoutParams(dialogLayoutLp);
			dialogLayout.addView(pb);

			builder.setView(dialogLayout);

			// Cancel is handled by a DialogClickListener constructed with this fragment.
			builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogClickListener(this));

			AlertDialog alert = builder.create();

			alert.show();

			// The task runs off the main thread and receives the fragment, the IP, the bar and the
			// dialog.
			scanThread = new Thread(new KeyGenTask(this, ip, pb, alert));
			scanThread.start();
		}

		if (swipeRefreshLayout.isRefreshing()) {
			swipeRefreshLayout.setRefreshing(false);
		}
	}

	/**
	 * Hides the keyboard and unfocuses the name field before leaving the screen. The control
	 * fragment is added over this one in R.id.main rather than replacing it, and goes on the back
	 * stack under its class name, so Back removes it and returns here. The device travels as a
	 * serializable argument under current_remote_device.
	 */
	public final void openDeviceFragment(RemoteDevice device) {
		hideKeyboard();
		deviceNameEdit.clearFocus();

		String tag = RemoteControlFragment.class.getName();
		FragmentManager fm = getParentFragmentManager();
		androidx.fragment.app.FragmentTransaction transaction = fm.beginTransaction();
		Fragment fragment = new RemoteControlFragment();
		Bundle args = new Bundle();

		args.putSerializable("current_remote_device", device);

		fragment.setArguments(args);
		transaction.add(R.id.main, fragment, tag);
		transaction.addToBackStack(tag);
		transaction.commit();
	}
}
