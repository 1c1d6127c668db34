// Stand-in for jlibtorrent's swig file_storage: the files of a torrent (path, size, offset, pad files) and its piece length.
package com.frostwire.jlibtorrent.swig;

import java.util.ArrayList;

public class file_storage {
    private static final class file {
        String path;
        final long size;
        final boolean pad;
        long offset;
        String paramsPath;
        boolean preload;

        file(String path, long size, boolean pad) {
            this.path = path;
            this.size = size;
            this.pad = pad;
        }
    }

    private final ArrayList<file> files = new ArrayList<>();
    int pieceLength;

    public file_storage() {
    }

    public void add_file(String path, long size) {
        add(path, size, false);
    }

    public int num_files() {
        return files.size();
    }

    public String file_path(int index) {
        return files.get(index).path;
    }

    public long file_size(int index) {
        return files.get(index).size;
    }

    public long file_offset(int index) {
        return files.get(index).offset;
    }

    public int piece_length() {
        return pieceLength;
    }

    /** Keeps, per file, the path the app reads it under and whether it is preloaded. */
    public void set_params(int index, String path, boolean preload) {
        file f = files.get(index);
        f.paramsPath = path;
        f.preload = preload;
    }

    void add(String path, long size, boolean pad) {
        if (size < 0) {
            throw new IllegalArgumentException("negative file size");
        }
        file f = new file(path, size, pad);
        f.offset = total_size();
        files.add(f);
    }

    boolean pad(int index) {
        return files.get(index).pad;
    }

    void rename(int index, String path) {
        files.get(index).path = path;
    }

    long total_size() {
        if (files.isEmpty()) {
            return 0;
        }
        file last = files.get(files.size() - 1);
        return last.offset + last.size;
    }

    int num_pieces() {
        return pieceLength <= 0 ? 0 : (int) ((total_size() + pieceLength - 1) / pieceLength);
    }

    /** The torrent's name: the single file's name, or the folder every path starts with. */
    String name() {
        if (files.isEmpty()) {
            return "";
        }
        String p = files.get(0).path;
        int slash = p.indexOf('/');
        return slash < 0 ? p : p.substring(0, slash);
    }

    boolean single_file() {
        return files.size() == 1 && files.get(0).path.indexOf('/') < 0;
    }

    /**
     * Inserts a pad file after each file that does not end on a piece boundary, so every file starts a piece.
     * With tail padding the last file is padded too, a lone file as well (libtorrent's optimize() makes no
     * exception for it: its pad is "<name>/.pad/<size>", and the torrent stays a single-file one).
     */
    void pad_to_pieces(boolean tail) {
        if (pieceLength <= 0) {
            return;
        }
        String name = name();
        ArrayList<file> old = new ArrayList<>(files);
        files.clear();
        for (int i = 0; i < old.size(); i++) {
            file f = old.get(i);
            add(f.path, f.size, f.pad);
            files.get(files.size() - 1).paramsPath = f.paramsPath;
            files.get(files.size() - 1).preload = f.preload;
            boolean last = i == old.size() - 1;
            long rest = total_size() % pieceLength;
            if (!f.pad && rest != 0 && (tail || !last) && (last || !old.get(i + 1).pad)) {
                long padSize = pieceLength - rest;
                add(name + "/.pad/" + padSize, padSize, true);
            }
        }
    }

    file_storage copy() {
        file_storage c = new file_storage();
        c.pieceLength = pieceLength;
        for (file f : files) {
            c.add(f.path, f.size, f.pad);
            c.files.get(c.files.size() - 1).paramsPath = f.paramsPath;
            c.files.get(c.files.size() - 1).preload = f.preload;
        }
        return c;
    }
}
