/*
 * Shows the user manual as nine swipeable drawable pages in a ViewPager. The adapter creates an
 * ImageFragment for each position and hands it that page's drawable id. The fragment saves that id
 * in its state, so a recreated fragment draws the same page. Tapping the last page closes the
 * activity.
 */
package com.selvitec.toktoktok;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.selvitec.toktoktok2.R;

public class HelpActivity extends DefaultActivity {

	private int[] imageResIds;
	private ViewPager pager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help);

		// Pages appear in this array's order, and getCount follows its length.
		imageResIds = new int[] { R.drawable.manual1, R.drawable.manual2,
				R.drawable.manual3, R.drawable.manual4, R.drawable.manual5,
				R.drawable.manual6, R.drawable.manual7, R.drawable.manual8,
				R.drawable.manual9 };

		pager = (ViewPager) findViewById(R.id.pager);
		pager.setAdapter(new HelperPagerAdapter(getSupportFragmentManager()));
	}

	private class HelperPagerAdapter extends FragmentPagerAdapter {
		public HelperPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int arg0) {
			ImageFragment imgFragment = new ImageFragment();
			// The id is set directly on the field, so a fragment the framework recreates on its
			// own depends on the value saved in onSaveInstanceState.
			imgFragment.resId = imageResIds[arg0];
			return imgFragment;
		}

		@Override
		public int getCount() {
			return imageResIds.length;
		}

	}
	
	public static class ImageFragment extends Fragment {
		Activity activity;

		/**
		 * Stays 0 until getItem or the saved state sets it.
		 */
		int resId;

		@Override
		public void onAttach(Activity activity) {
			super.onAttach(activity);
			// Keeps the host activity, which is used to build the ImageView and to finish the
			// screen.
			this.activity = activity;
		}

		@Override
		public void onSaveInstanceState(Bundle outState) {
			super.onSaveInstanceState(outState);
			outState.putInt("resId", resId);
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			// a fragment restored after recreation gets its page back from its saved state
			if (savedInstanceState != null) {
				resId = savedInstanceState.getInt("resId");
			}
			ImageView imgMenual = new ImageView(activity);
			// CENTER_INSIDE keeps each page whole, scaling it down only when it is larger than the
			// pager.
			imgMenual.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			imgMenual.setImageResource(resId);
			// the last page closes the help screen when tapped
			if (resId == R.drawable.manual9) {
				imgMenual.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						activity.finish();
					}
				});
			}
			return imgMenual;
		}

	}

}
