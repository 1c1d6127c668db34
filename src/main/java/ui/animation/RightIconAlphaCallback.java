/*
 * Drives the alpha of one of three icons in a SecondsViewRight from an animated Float. The type
 * selects the icon and whether the value is flipped.
 */
package ui.animation;

import com.media.library.R;
import com.media.library.customViews.SecondsViewRight;

import app.util.ValueCallback;

public final class RightIconAlphaCallback
        implements ValueCallback {
    public final int type;
    public final SecondsViewRight view;

    public RightIconAlphaCallback(SecondsViewRight secondsViewRight, int type) {
        this.type = type;
        this.view = secondsViewRight;
    }

    @Override
    public final void accept(Object value) {
        // Types 0 and 1 set icon_1 and icon_2 to the value; 3 sets icon_2, and the default sets
        // icon_3, to 1 minus the value, so 0.4 gives 0.6.
        switch (this.type) {
            case 0:
                this.view.findViewById(R.id.icon_1).setAlpha(((Float) value).floatValue());
                return;
            case 1:
                this.view.findViewById(R.id.icon_2).setAlpha(((Float) value).floatValue());
                return;
            case 2:
                // icon_1 takes 1 minus icon_3's alpha from before this update: icon_3 at 0.2 and
                // value 0.6 leave icon_1 at 0.8.
                this.view.findViewById(R.id.icon_1).setAlpha(1.0F - this.view.findViewById(R.id.icon_3).getAlpha());
                this.view.findViewById(R.id.icon_3).setAlpha(((Float) value).floatValue());
                return;
            case 3:
                this.view.findViewById(R.id.icon_2).setAlpha(1.0F - ((Float) value).floatValue());
                return;
            default:
                this.view.findViewById(R.id.icon_3).setAlpha(1.0F - ((Float) value).floatValue());
        }
    }
}
