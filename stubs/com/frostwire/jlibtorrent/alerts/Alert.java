// Stand-in for jlibtorrent's alerts.Alert: a typed wrapper of a swig alert.
package com.frostwire.jlibtorrent.alerts;

import com.frostwire.jlibtorrent.swig.alert;

public interface Alert<T extends alert> {
    T swig();
}
