/*
 * Forwards each proxy-type spinner selection to setProxyAuthEnabled, but only while the proxy box
 * is checked. This keeps the credential fields off whenever the proxy section is disabled.
 */
package app.ui;

import android.view.View;
import android.widget.AdapterView;

public class ProxyTypeSelectListener implements AdapterView.OnItemSelectedListener {
    public final TorrentOptionsFragment fragment;
    public ProxyTypeSelectListener(TorrentOptionsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        if (fragment.proxyEnableBox.isChecked()) {
            fragment.setProxyAuthEnabled(position);
        }
    }
    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
