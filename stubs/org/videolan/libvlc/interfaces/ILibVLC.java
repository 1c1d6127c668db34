// Stand-in for libVLC's org.videolan.libvlc.interfaces.ILibVLC (see ../LibVLC.java).
package org.videolan.libvlc.interfaces;

public interface ILibVLC {
    void release();

    boolean isReleased();
}
