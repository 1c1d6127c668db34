/*
 * Colours an address field white when its text matches the platform's IP address pattern and red
 * otherwise, re-checking on every text change; the fragment only supplies the resources that
 * resolve both colours.
 */
package app.ui;

import android.text.Editable;
import android.text.TextWatcher;
import android.util.Patterns;
import android.widget.EditText;

import com.media.library.R;

public class IpAddressWatcher implements TextWatcher {

	public final RemoteSettingsFragment fragment;
	public final EditText addressField;

	public IpAddressWatcher(RemoteSettingsFragment fragment, EditText addressField) {
		this.fragment = fragment;
		this.addressField = addressField;
	}

	@Override
	public void afterTextChanged(Editable arg0) {
	}

	@Override
	public void beforeTextChanged(CharSequence arg1, int arg2, int arg3, int arg4) {
	}

	@Override
	public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
		if (arg0.length() > 7) {
			if (Patterns.IP_ADDRESS.matcher(arg0.toString()).matches()) {
				addressField.setTextColor(fragment.getResources().getColor(android.R.color.white));
			} else {
				addressField.setTextColor(fragment.getResources().getColor(R.color.red));
			}
		}
	}
}
