package app.view;

import android.widget.Toast;

import app.ui.PlayerFragment;

public final class ToastUtils {
    /**
     * Shows a string resource as a toast, using fragment.getActivity() as the context.
     */
    public static void showToast(PlayerFragment fragment, int text, int duration) {
        Toast.makeText(fragment.getActivity(), text, duration).show();
    }
}
