package app.task;

import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

public final class ToastHelper {
    /**
     * The toast text is the exception's message. The duration is passed straight through.
     */
    public static void showError(Exception ex, FragmentActivity context, int duration) {
        Toast.makeText(context, ex.getMessage(), duration).show();
    }
}
