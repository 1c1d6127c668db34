package ui;

import android.widget.Button;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;

/**
 * A screen that asks a server for a text and shows it. While a request runs its two buttons are
 * off and its progress bar shows; the answer comes back on the UI thread through DispatchTask
 * kind 18 (new DispatchTask(task, response)), which turns the buttons on, hides the progress and
 * shows the text in a dialog (or failed_get_response when there is none).
 */
public class ContentFragment extends Fragment {
	public Button positiveButton, negativeButton;
	public ProgressBar progressBar;

	/** The request of one ContentFragment; its answer is handed to outer. */
	public final class ContentDialogTask {
		public final ContentFragment outer = ContentFragment.this;
	}
}
