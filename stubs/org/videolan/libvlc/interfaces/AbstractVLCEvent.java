// Stand-in for libVLC's org.videolan.libvlc.interfaces.AbstractVLCEvent (libvlc-all 3.x): libVLC's
// native part can't load in the JVM, so the stand-in player (../MediaPlayer.java) makes its events.
package org.videolan.libvlc.interfaces;

public abstract class AbstractVLCEvent {
    public final int type;
    protected final long arg1;
    protected final float argf1;

    public AbstractVLCEvent(int type) {
        this(type, 0L, 0f);
    }

    public AbstractVLCEvent(int type, long arg1) {
        this(type, arg1, 0f);
    }

    public AbstractVLCEvent(int type, float argf1) {
        this(type, 0L, argf1);
    }

    AbstractVLCEvent(int type, long arg1, float argf1) {
        this.type = type;
        this.arg1 = arg1;
        this.argf1 = argf1;
    }

    public void release() {
    }

    public interface Listener<T extends AbstractVLCEvent> {
        void onEvent(T event);
    }
}
