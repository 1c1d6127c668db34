/*
 * Edits the saved list of sites: the list is read from the "sites" preference, one editable row is
 * inflated per site, and each row gets text watchers bound to its Site object. addSiteRow appends
 * a new Site and row, and saveSites writes the whole list back, posts a Tagged event with code 14
 * and pops the back stack. addSiteRow needs onCreateView to have run first, since it uses the
 * stored inflater, sites and listLayout.
 */
package app.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import app.model.StringPair;
import app.model.Tagged;
import app.util.GeneralUtils;
import app.view.TaskRunnable;

import com.media.library.R;
import com.media.library.models.Site;

import java.util.ArrayList;

public class SiteEditorFragment extends BaseFragment {
	public static final int DEFAULT_VALUE = 0;
	public ArrayList<Site> sites;
	public ScrollView scrollView;
	public LinearLayout listLayout;
	public Button addButton;
	public Button deleteButton;
	public LayoutInflater inflater;
	public Button saveButton;
	public ImageButton recommendationsButton;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_edit_sites, container, false);
			
			// Kept so addSiteRow can inflate rows after onCreateView returns.
			this.inflater = inflater;

			recommendationsButton = (ImageButton) this.findChildView(R.id.ibAddRecommendations);
			saveButton = (Button) findChildView(R.id.btSave);
			addButton = (Button) findChildView(R.id.btAdd);
			deleteButton = (Button) findChildView(R.id.btDelete);
			scrollView = (ScrollView) findChildView(R.id.svContainer);
			listLayout = (LinearLayout) findChildView(R.id.llList);
						
			sites = (ArrayList<Site>) SitesCodec.parseSites(prefs.getString("sites",null));
			listLayout.removeAllViews();
			
			for (int i = 0; i < sites.size(); i++) {
				
				View rowView = inflater.inflate(R.layout.item_sites,null);

				final EditText etName = (EditText) rowView.findViewById(R.id.etName);
				final EditText etUrl = (EditText) rowView.findViewById(R.id.etUrl);
				final ImageButton ibRemove = (ImageButton) rowView	.findViewById(R.id.ibRemove);
								
				// The first row's name field is its own up target and takes focus; the last row's
				// url field leads down to the add button. With a single site only the first rule
				// applies, because of the else-if.
				if (i == 0) {
					etName.setNextFocusUpId(etName.getId());
					etName.requestFocus();
				} else if (i == sites.size() - 1){
					etUrl.setNextFocusDownId(addButton.getId());
				}
				final Site site = sites.get(i);
				
				// Text is set before the watchers are attached, so filling the fields does not
				// call back into the Site.
				etName.setText(site.getName());
				etUrl.setText(site.getUrl());
				
				etName.setOnEditorActionListener(new EditorActionHandler(this, 0));
				
				etUrl.setOnEditorActionListener(new EditorActionHandler(this, 1));

				etName.addTextChangedListener(new SiteNameWatcher(this, site));
				etUrl.addTextChangedListener(new SiteEditorUrlWatcher(this, site));

				ibRemove.setOnClickListener(new ActionClickListener2(this, site, rowView, 0));
				
				listLayout.addView(rowView);
								
			}
			
			saveButton.setOnClickListener(new SitesClickListener(this, 0));

			addButton.setOnClickListener(new SitesClickListener(this, 1));

			deleteButton.setOnClickListener(new SitesClickListener(this, 2));
			
			scrollView.setOnClickListener(new SitesClickListener(this, 3));
			
			recommendationsButton.setOnClickListener(new SitesClickListener(this, 4));
		}
		return rootView;

	}
	
	/**
	 * When the fragment becomes visible, the soft keyboard is closed. If nothing has focus,
	 * nothing happens.
	 */
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		
		super.setUserVisibleHint(isVisibleToUser);
		
		if (isVisibleToUser) {
			InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			
			View view = getActivity().getCurrentFocus();
			
			if (view != null) {
				imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
		
	}
	
	public final void addSiteRow(StringPair pairToEdit) {
		
		View rowView = inflater.inflate(R.layout.item_sites,	null);
		
		final EditText etName = (EditText) rowView.findViewById(R.id.etName);
		final EditText etUrl = (EditText) rowView.findViewById(R.id.etUrl);
		final ImageButton ibRemove = (ImageButton) rowView.findViewById(R.id.ibRemove);
				
		final Site site;
		
		// With nothing to edit, a blank row backed by new Site("") is added; otherwise the fields
		// are filled from the pair before the watchers go on, for the same reason as in
		// onCreateView.
		if (pairToEdit == null){
			site = new Site("");
		} else {
			site = new Site(pairToEdit.name, pairToEdit.path);
			
			etName.setText(pairToEdit.name);
			etUrl.setText(pairToEdit.path);
		}
		
		// The Site joins sites at once, so saveSites stores it even if its fields are left
		// unchanged.
		sites.add(site);
		
		etName.setOnEditorActionListener(new EditorActionHandler(this, 2));

		etUrl.setOnEditorActionListener(new EditorActionHandler(this, 3));
		addNameWatcher(etName, site);
		addUrlWatcher(etUrl, site);
		
		ibRemove.setOnClickListener(new ActionClickListener2(this, site, rowView, 1));

		listLayout.addView(rowView);
		
		// Posted to the scroll view's queue, so TaskRunnable runs on the UI thread after this
		// method returns.
		scrollView.post(new TaskRunnable(this));

		
	}
	

	
	public final void saveSites() {

		prefsEditor = prefs.edit();
		
		// commit writes synchronously, so the saved list is in the preferences before the event
		// below is posted.
		prefsEditor.putString("sites",  GeneralUtils.serializeToBase64(sites));
		prefsEditor.commit();
		this.hideKeyboard();
		
		org.greenrobot.eventbus.EventBus.getDefault().post(new Tagged(14, null));
		  
		getParentFragmentManager().popBackStack();
	}
	
	/**
	 * Each keystroke replaces the site's url with the field's full current text.
	 */
	private void addUrlWatcher(EditText etUrl, final Site site) {
		etUrl.addTextChangedListener(new TextWatcher() {

			public void afterTextChanged(Editable s) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
				  site.setUrl(s.toString());
			}
		});
	}

	/**
	 * Same as addUrlWatcher, for the name.
	 */
	private void addNameWatcher(EditText etName, final Site site) {
		etName.addTextChangedListener(new TextWatcher() {

			public void afterTextChanged(Editable s) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
				  site.setName(s.toString());
			}
		});
	}

	

}
