/*
 * Holds a name and a flag captured at construction and publishes them on the default EventBus when
 * run; the kind changes neither the stored values nor the posted event.
 */
package app.ui;

import app.model.ChunkRequest;
import app.model.Tagged;
import org.greenrobot.eventbus.EventBus;

public final class PostEventRunnable implements Runnable {
    public final int kind;
    public final String name;
    public final boolean enabled;

    /**
     * Both branches store the same two values, so every kind ends up holding name and enabled
     * unchanged.
     */
    public PostEventRunnable(String name, boolean enabled, int kind) {
        this.kind = kind;
        if (kind != 1) {
            this.name = name;
            this.enabled = enabled;
        } else {
            this.name = name;
            this.enabled = enabled;
        }
    }


    /**
     * The post happens on whichever thread runs this Runnable; EventBus then delivers according to
     * each subscriber's threadMode.
     */
    @Override
    public final void run() {
        // Every kind takes the same path: name and enabled go into a ChunkRequest tagged 25, which
        // is passed to EventBus.getDefault().post.
        switch (kind) {
            case 0:
                String name = this.name;
                boolean enable = this.enabled;
                int i = PlayerFragment.DEFAULT_STATE;
                EventBus.getDefault().post(new Tagged(25, new ChunkRequest(name, enable)));
                break;
            case 1:
                String name1 = this.name;
                boolean enable1 = this.enabled;
                int i1 = PlayerFragment.DEFAULT_STATE;
                EventBus.getDefault().post(new Tagged(25, new ChunkRequest(name1, enable1)));
                break;
            default:
                String name2 = this.name;
                boolean enable2 = this.enabled;
                int i2 = PlayerFragment.DEFAULT_STATE;
                EventBus.getDefault().post(new Tagged(25, new ChunkRequest(name2, enable2)));
                break;
        }
    }
}
