/*
 * Base for fragments that share preferences, a root view and stored options: onCreate retains the
 * instance and fetches the activity's private preferences, which loadOptions then reads to decode
 * the stored options. findChildView searches under rootView, so subclasses must assign rootView
 * before using it. The keyboard helpers swallow any exception, such as the NullPointerException
 * thrown when getActivity returns null after the fragment is detached.
 */
package app.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.util.GeneralUtils;

import com.media.library.models.Options;

// This is a base class for all the main Fragments that use preferences or other features.
public abstract class BaseFragment extends Fragment {

    public SharedPreferences prefs;
    public SharedPreferences.Editor prefsEditor;
    public View rootView;
    /**
     * Stays null until loadOptions is called, so subclasses must call it before reading options.
     */
    public Options options;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Retains the fragment across configuration changes
        setRetainInstance(true);

        // Runs in onCreate, so prefs is only usable from onCreate onward and must not be read in a
        // constructor.
        prefs = getActivity().getPreferences(Context.MODE_PRIVATE);
    }

    public <T extends View> T findChildView(int id) {
        return rootView.findViewById(id);
    }

    /**
     * Hides keyboard if used
     */
    public void hideKeyboard() {

        try {

            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            View view = getActivity().getCurrentFocus();

            if (view != null)
                imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

        } catch (Exception ignored) {
        }
    }

    public void loadOptions() {

        String json = prefs.getString("OPTIONS", null);
        // A new Options object is passed as the fallback, used when the "OPTIONS" preference is
        // absent.
        options = (Options) GeneralUtils.deserializeBase64OrDefault(json, new Options());
    }

    /**
     * Shows keyboard for the given view
     */
    public void showKeyboard(View view) {

        try {
            ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        } catch (Exception ignored) {
        }
    }
}
