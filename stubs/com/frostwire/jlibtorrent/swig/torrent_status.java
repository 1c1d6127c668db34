// Stand-in for jlibtorrent's swig torrent_status: a snapshot of a torrent (progress, sizes, flags); with no peers all rates are 0.
package com.frostwire.jlibtorrent.swig;

public class torrent_status {
    torrent_flags_t flags;
    long total_done;
    long total_wanted;
    long total_wanted_done;
    boolean has_metadata;
    boolean is_finished;
    int progress_ppm;
    sha1_hash info_hash;
    String name;
    String save_path;

    torrent_status() {
    }

    public torrent_flags_t getFlags() {
        return flags;
    }

    public int getDownload_rate() {
        return 0;
    }

    public int getUpload_rate() {
        return 0;
    }

    public long getTotal_done() {
        return total_done;
    }

    public long getTotal_wanted() {
        return total_wanted;
    }

    public long getTotal_wanted_done() {
        return total_wanted_done;
    }

    public boolean getHas_metadata() {
        return has_metadata;
    }

    public long getAll_time_upload() {
        return 0;
    }

    public int getProgress_ppm() {
        return progress_ppm;
    }

    public boolean getIs_finished() {
        return is_finished;
    }

    public sha1_hash getInfo_hash() {
        return info_hash;
    }

    public String getName() {
        return name;
    }

    public String getSave_path() {
        return save_path;
    }

    public int getNum_peers() {
        return 0;
    }

    public int getConnect_candidates() {
        return 0;
    }

    public float getDistributed_copies() {
        return 0f;
    }
}
