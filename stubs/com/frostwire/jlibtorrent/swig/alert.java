// Stand-in for jlibtorrent's swig alert: the base of what session_handle.pop_alerts gives; type() tells the kind.
package com.frostwire.jlibtorrent.swig;

public abstract class alert {
    public static final alert_category_t status_notification = new alert_category_t(1);
    public static final alert_category_t piece_progress_notification = new alert_category_t(2);
    public static final alert_category_t file_progress_notification = new alert_category_t(4);
    public static final alert_category_t dht_notification = new alert_category_t(8);

    alert() {
    }

    public abstract int type();

    public abstract String message();
}
