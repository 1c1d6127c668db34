/*
 * Shows and edits account settings for several services. onCreateView inflates the layout once,
 * binds the widgets, fills them from the loaded options and attaches listeners built around this
 * fragment. saveOptions goes the other way: it copies every widget value into an Options object,
 * keeps the secret values already held in this.options, and stores the result as a Base64 string
 * in preferences. While the fragment is started it is registered on the default EventBus, and a
 * Tagged event with id 7 overwrites the FTP fields. Hiding the fragment dismisses the soft
 * keyboard.
 */
package app.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.media.library.R;
import com.media.library.models.Options;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

import app.model.Tagged;
import app.playlist.ActionClickListener;
import app.util.GeneralUtils;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class AccountOptionsFragment extends BaseFragment{

    /**
     * Widget references are assigned only in the first onCreateView call and stay null before it.
     */
    public ImageButton saveButton;
    public EditText loginMegaField;
    public EditText passMegaField;
    public CheckBox activeMegaCheckBox;
    public EditText ftpLoginField;
    public EditText ftpPassField;
    public CheckBox ftpSupportCheckBox;
    public LinearLayout containerLayout;
    public EditText loginLastField;
    public EditText passLastField;
    public Button checkLastButton;
    public CheckBox activeLastCheckBox;
    public EditText loginSmbField;
    public EditText passSmbField;
    public EditText domainSmbField;
    public ImageButton leftButton;
    public Button checkMegaButton;
    public TextView megaCaption;
    public TextView lastCaption;
    public View megaLine;
    public SmoothProgressBar megaProgressBar;
    public View lastLine;
    public SmoothProgressBar lastProgressBar;
    public long clickTime;
    public long lastRequestTime;
    public long lastSavedTime;
    public static final int NO_FIELD = 0;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is built once and kept in rootView. Later calls return it as is, so the widgets
        // are not refilled from options after the first creation.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_options_accounts, container, false);
            saveButton = findChildView(R.id.ibSave);
            loginMegaField = findChildView(R.id.etLoginMega);
            passMegaField = findChildView(R.id.etPassMega);
            activeMegaCheckBox = findChildView(R.id.cbActiveMega);
            ftpLoginField = findChildView(R.id.etLoginFtp);
            ftpPassField = findChildView(R.id.etPasFtp);
            ftpSupportCheckBox = findChildView(R.id.cbFtpSupport);
            containerLayout = findChildView(R.id.llContainer);
            loginLastField = findChildView(R.id.etLoginLast);
            passLastField = findChildView(R.id.etPassLast);
            checkLastButton = findChildView(R.id.btCheckLast);
            activeLastCheckBox = findChildView(R.id.cbActiveLast);
            loginSmbField = findChildView(R.id.etLoginSMB);
            passSmbField = findChildView(R.id.etPassSMB);
            domainSmbField = findChildView(R.id.etDomainSMB);
            leftButton = findChildView(R.id.ibLeft);
            checkMegaButton = findChildView(R.id.btCheckMega);
            megaCaption = findChildView(R.id.tvCaptionMega);
            lastCaption = findChildView(R.id.tvCaptionLast);
            megaLine = findChildView(R.id.vLineMega);
            megaProgressBar = findChildView(R.id.spbProgressMega);
            lastLine = findChildView(R.id.vLineLast);
            lastProgressBar = findChildView(R.id.spbProgressLast);
            // Runs before the fields are filled, since every setText and setChecked below reads
            // options.
            loadOptions();
            loginMegaField.setText(options.getLoginMega());
            passMegaField.setText(options.getPassMega());
            activeMegaCheckBox.setChecked(options.isActiveMega());
            ftpLoginField.setText(options.getLoginFtp());
            ftpPassField.setText(options.getPasFtp());
            ftpSupportCheckBox.setChecked(options.isFtpSupportMode());
            loginLastField.setText(options.getLoginLast());
            passLastField.setText(options.getPassLast());
            activeLastCheckBox.setChecked(options.isActiveLast());
            loginSmbField.setText(options.getLoginSMB());
            passSmbField.setText(options.getPassSMB());
            domainSmbField.setText(options.getDomainSmb());
            // The caption and container listeners share one class and differ only by index: 0 for
            // megaCaption, 1 for lastCaption and 2 for containerLayout.
            megaCaption.setOnClickListener(new LinkClickListener(this,0));
            lastCaption.setOnClickListener(new LinkClickListener(this, 1));
            // Both check boxes use the same listener class, with index 0 for activeMegaCheckBox
            // and 1 for activeLastCheckBox.
            activeMegaCheckBox.setOnCheckedChangeListener(new MegaToggleListener(this, 0));
            SecretCodeCallback megaSecretCallback = new SecretCodeCallback(this,0);
            // Each check button wraps its own SecretCodeCallback, index 0 here and 1 for
            // checkLastButton. The second is held as an app.callback.ScrobbleListener, so the
            // class is assignable to that type.
            checkMegaButton.setOnClickListener(new ActionClickListener(this,megaSecretCallback));
            containerLayout.setOnClickListener(new LinkClickListener(this, 2));
            app.callback.ScrobbleListener lastSecretCallback = new SecretCodeCallback(this, 1);
            checkLastButton.setOnClickListener(new ActionClickListener(this,lastSecretCallback));
            activeLastCheckBox.setOnCheckedChangeListener(new MegaToggleListener(this, 1));
            // The login and password edits for this account get different watchers,
            // ClearCheckTextWatcher and ResetCheckTextWatcher.
            loginLastField.addTextChangedListener(new ClearCheckTextWatcher(this));
            passLastField.addTextChangedListener(new ResetCheckTextWatcher(this));
        }
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Guarded because EventBus throws when the same subscriber is registered twice.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        // Unregistering before super.onStop means onEvent is delivered only between onStart and
        // onStop.
        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Subscribe
    public void onEvent(Tagged tagged) {
        // Id 7 is posted by ClickDispatcher when the selected site matches its fixed FTP URL. It
        // fills the FTP login and password with fixed values and clears ftpSupportCheckBox. Other
        // ids are ignored.
        if (tagged.id == 7) {
            ftpLoginField.setText("user");
            ftpPassField.setText("FTP_PASSWORD_PLACEHOLDER");
            ftpSupportCheckBox.setChecked(false);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            // Hiding the keyboard needs the token of the focused view; when nothing has focus the
            // keyboard is left as is.
            View v = getActivity().getCurrentFocus();
            if (v != null)
                imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Writes into the passed options, not into the field of the same name. this.options supplies
     * the secret and numbers values, which have no widgets here, so they survive the save
     * unchanged.
     */
    public void saveOptions(Options options) {
        options.setLoginFtp(ftpLoginField.getText().toString());
        options.setPasFtp(ftpPassField.getText().toString());
        options.setFtpSupportMode(ftpSupportCheckBox.isChecked());
        options.setLoginMega(loginMegaField.getText().toString());
        options.setPassMega(passMegaField.getText().toString());
        options.setActiveMega(activeMegaCheckBox.isChecked());
        options.setSecretMega(this.options.getSecretMega());
        options.setNumbersMega(this.options.getNumbersMega());
        options.setLoginLast(loginLastField.getText().toString());
        options.setPassLast(passLastField.getText().toString());
        options.setActiveLast(activeLastCheckBox.isChecked());
        options.setSecretLast(this.options.getSecretLast());
        options.setLoginSMB(loginSmbField.getText().toString());
        options.setPassSMB(passSmbField.getText().toString());
        options.setDomainSmb(domainSmbField.getText().toString());
        // commit writes synchronously on the calling thread, so the stored Base64 string is in
        // place before the keyboard is hidden and the method returns.
        prefsEditor = prefs.edit();
        prefsEditor.putString("OPTIONS", GeneralUtils.serializeToBase64(options));
        prefsEditor.commit();
        hideKeyboard();
    }
}
