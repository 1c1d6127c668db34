/*
 * When the dialog button it is attached to is clicked, sets the player's subtitle track (index 0)
 * or audio track (any other index) to the position of the checked radio button within the group.
 */
package app.ui;

import android.content.DialogInterface;
import android.widget.RadioGroup;

// ------------------------------------------------------------------------------------------------
// Tracks listener class
// ------------------------------------------------------------------------------------------------

public final class TrackSelectListener implements DialogInterface.OnClickListener {

    public final PlayerFragment owner;
    public final RadioGroup radioGroup;
    public final int index;

    public TrackSelectListener(PlayerFragment owner, RadioGroup radioGroup, int index) {
        this.index = index;
        this.owner = owner;
        this.radioGroup = radioGroup;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (index) {
            case 0:
                // The child position, not the view id, becomes the track index, e.g. checking the
                // third button passes 2; if none is checked the id is -1, findViewById returns
                // null and indexOfChild gives -1.
                owner.trackSelection.setSelectedSubtitlesTrack(radioGroup.indexOfChild(radioGroup.findViewById(radioGroup.getCheckedRadioButtonId())));
                return;
            default:
                owner.trackSelection.setSelectedAudioTrack(radioGroup.indexOfChild(radioGroup.findViewById(radioGroup.getCheckedRadioButtonId())));
        }
    }
}
