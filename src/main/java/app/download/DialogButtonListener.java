/*
 * Handles the back and add buttons of AddRecommendationsDialog. Back only dismisses. Add gathers
 * the pairs whose enabled flag is set, in list order, and passes them to the dialog's listener.
 */
package app.download;

import android.view.View;

import java.util.ArrayList;

import app.model.StringPair;

public final class DialogButtonListener implements View.OnClickListener {
    public final AddRecommendationsDialog dialog;
    // 0: back button, otherwise: add button
    public final int type;

    public DialogButtonListener (AddRecommendationsDialog dialog, int type) {
        this.type = type;
        this.dialog = dialog;
    }

    @Override
    public final void onClick (View v) {
        final AddRecommendationsDialog d;

        // Any type other than 0 acts as the add button.
        switch (type) {
            case 0: {
                dialog.getDialog().dismiss();
                break;
            }

            default: {
                d = dialog;

                final ArrayList<StringPair> arrayList;

                arrayList = new ArrayList<>();

                for (StringPair pair1 : d.items) {
                    if (pair1.enabled) {
                        arrayList.add(pair1);
                    }
                }

                // An empty selection skips the callback but still closes the dialog; with three
                // pairs and none ticked, onItemSelected is never called.
                if (!arrayList.isEmpty()) {
                    d.listener.onItemSelected(arrayList);
                }

                d.getDialog().dismiss();
                break;
            }
        }
    }
}
