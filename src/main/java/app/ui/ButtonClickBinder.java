/*
 * Attaches a RemoteKeyClickListener, carrying the fragment and flag, to one image button.
 */
package app.ui;

import android.widget.ImageButton;

public final class ButtonClickBinder {
    public static void bind(RemoteControlFragment fragment, int flag, ImageButton button) {
        button.setOnClickListener(new RemoteKeyClickListener(fragment, flag));
    }
}
