// Stand-in for libVLC's org.videolan.libvlc.interfaces.IMediaList (see ../Media.java).
package org.videolan.libvlc.interfaces;

public interface IMediaList {
    int getCount();

    IMedia getMediaAt(int index);

    void release();
}
