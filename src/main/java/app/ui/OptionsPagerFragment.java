/*
 * Builds a settings screen from a ViewPager filled by a SettingsPagerAdapter, inflating the layout
 * only the first time and returning the cached rootView afterward. A PagerNavigator handed to the
 * adapter lets pages move the pager one step back or forward with animation.
 */
package app.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import app.callback.PagerNavigator;
import app.media2.MultiCallback;
import app.playlist.SettingsPagerAdapter;

import com.media.library.R;

public class OptionsPagerFragment extends BaseFragment {

	public static final int DEFAULT_ITEM = 0;
	public ViewPager pager;
	public SettingsPagerAdapter pagerAdapter;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (rootView== null){
			rootView = inflater.inflate(R.layout.fragment_base_options,container,false);
			pager = (ViewPager) findChildView(R.id.pager);
			MultiCallback multiCallback = new MultiCallback(this);
			
			PagerNavigator navigator = new PagerNavigator(){

				@Override
				public void showPreviousPage() {
					pager.setCurrentItem(pager.getCurrentItem() - 1, true);
					
				}

				@Override
				public void showNextPage() {
					pager.setCurrentItem(pager.getCurrentItem() + 1, true);
				}
				
			};
			
			if (pagerAdapter == null){
				pagerAdapter = new SettingsPagerAdapter(getParentFragmentManager(), multiCallback, navigator);
			} 
			
			pager.setAdapter(pagerAdapter);
			// Keeps up to five pages on each side of the current one alive instead of recreating
			// them.
			pager.setOffscreenPageLimit(5);	
			
		}
		return rootView;
	}
	
}
