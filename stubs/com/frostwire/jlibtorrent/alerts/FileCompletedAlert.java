// Stand-in for jlibtorrent's alerts.FileCompletedAlert: every piece of one file is there.
package com.frostwire.jlibtorrent.alerts;

import com.frostwire.jlibtorrent.swig.file_completed_alert;

public final class FileCompletedAlert extends TorrentAlert<file_completed_alert> {
    FileCompletedAlert(file_completed_alert alert) {
        super(alert);
    }
}
