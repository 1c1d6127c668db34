// Stand-in for libVLC's org.videolan.libvlc.Media: a location (local path or URI) and its options.
// It reads no tags (getMeta gives null, as libVLC does for a tag it did not find) and has no
// sub-items.
package org.videolan.libvlc;

import android.net.Uri;

import org.videolan.libvlc.interfaces.ILibVLC;
import org.videolan.libvlc.interfaces.IMedia;
import org.videolan.libvlc.interfaces.IMediaList;

import java.util.ArrayList;
import java.util.List;

public class Media implements IMedia {
    public final ILibVLC libVLC;
    /** A local file path, or null for a URI. */
    public final String path;
    public final Uri uri;
    public final List<String> options = new ArrayList<>();
    public EventListener eventListener;
    private boolean released;

    public Media(ILibVLC libVLC, String path) {
        this.libVLC = libVLC;
        this.path = path;
        this.uri = Uri.parse(path);
    }

    public Media(ILibVLC libVLC, Uri uri) {
        this.libVLC = libVLC;
        this.path = "file".equals(uri.getScheme()) ? uri.getPath() : null;
        this.uri = uri;
    }

    @Override
    public IMediaList subItems() {
        return new IMediaList() {
            @Override
            public int getCount() {
                return 0;
            }

            @Override
            public IMedia getMediaAt(int index) {
                throw new IndexOutOfBoundsException("no sub-items: " + index);
            }

            @Override
            public void release() {
            }
        };
    }

    @Override
    public String getMeta(int id) {
        return null;
    }

    @Override
    public void setEventListener(EventListener listener) {
        this.eventListener = listener;
    }

    @Override
    public void addOption(String option) {
        options.add(option);
    }

    @Override
    public void release() {
        released = true;
    }

    public boolean isReleased() {
        return released;
    }
}
