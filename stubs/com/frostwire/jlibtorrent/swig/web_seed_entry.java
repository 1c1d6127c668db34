// Stand-in for jlibtorrent's swig web_seed_entry: one web seed URL (the "url-list" of a .torrent).
package com.frostwire.jlibtorrent.swig;

public class web_seed_entry {
    private final String url;

    web_seed_entry(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
