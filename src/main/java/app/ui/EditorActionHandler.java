/*
 * Routes IME actions from text fields to one of two owners, chosen by kind. Kinds 0 to 3 come from
 * the SiteEditorFragment constructor and call saveSites on Done. The SettingsPagerAdapter
 * constructor sets kind 4, which falls to the default branch and calls startPlayback on Done.
 * Other actions do nothing.
 */
package app.ui;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import app.playlist.SettingsPagerAdapter;

public final class EditorActionHandler implements TextView.OnEditorActionListener {
	public final Object target;
	public final int kind;

	@Override
	public final boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// Every branch returns false, which leaves the action unconsumed, so the editor's default
		// handling still runs.
		switch (kind) {
			case 0: {
				SiteEditorFragment fragment = (SiteEditorFragment) target;
				int defaultValue = SiteEditorFragment.DEFAULT_VALUE;

				if (actionId == EditorInfo.IME_ACTION_DONE) {
					fragment.saveSites();
				}
				return false;
			}
			case 1: {
				SiteEditorFragment fragment = (SiteEditorFragment) target;
				int defaultValue = SiteEditorFragment.DEFAULT_VALUE;

				if (actionId == EditorInfo.IME_ACTION_DONE) {
					fragment.saveSites();
				}
				return false;
			}
			case 2: {
				SiteEditorFragment fragment = (SiteEditorFragment) target;
				int defaultValue = SiteEditorFragment.DEFAULT_VALUE;

				if (actionId == EditorInfo.IME_ACTION_DONE) {
					fragment.saveSites();
				}
				return false;
			}
			case 3: {
				SiteEditorFragment fragment = (SiteEditorFragment) target;
				int defaultValue = SiteEditorFragment.DEFAULT_VALUE;

				if (actionId == EditorInfo.IME_ACTION_DONE) {
					fragment.saveSites();
				}
				return false;
			}
			default: {
				SettingsPagerAdapter adapter = (SettingsPagerAdapter) target;

				if (actionId == EditorInfo.IME_ACTION_DONE) {
					adapter.startPlayback();
				}
				return false;
			}
		}
	}

	/**
	 * Always kind 4, which the switch handles in its default branch.
	 */
	public EditorActionHandler(SettingsPagerAdapter target) {
		this.kind = 4;
		this.target = target;
	}

	public EditorActionHandler(SiteEditorFragment target, int kind) {
		super();
		this.kind = kind;
		this.target = target;
	}
}
