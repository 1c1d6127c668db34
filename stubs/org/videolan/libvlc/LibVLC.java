// Stand-in for libVLC's org.videolan.libvlc.LibVLC. The real constructor loads libVLC's native
// library, which can't load in the JVM (and then calls System.exit); this one keeps the options.
package org.videolan.libvlc;

import android.content.Context;

import org.videolan.libvlc.interfaces.ILibVLC;

import java.util.ArrayList;
import java.util.List;

public class LibVLC implements ILibVLC {
    public final Context context;
    public final List<String> options;
    private boolean released;

    public LibVLC(Context context, List<String> options) {
        this.context = context;
        this.options = options == null ? new ArrayList<String>() : new ArrayList<String>(options);
    }

    @Override
    public void release() {
        released = true;
    }

    @Override
    public boolean isReleased() {
        return released;
    }
}
