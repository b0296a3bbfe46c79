/*
 * Pages full-screen through media given as "state|Cnb|url" strings, starting at the position
 * passed in EXTRA_KEY_NUMBER. The URL array and image loader are static so the static page
 * fragments can read them, and each fragment splits its own entry when its view is built. An entry
 * whose state equals MsgDTO.STATE_VIDEO shows a video icon that opens the URL in an external
 * viewer on a tap; any other entry loads its URL as a picture. This screen extends
 * FragmentActivity directly, so DefaultActivity's navigation flags and lock check do not apply to
 * it.
 */
package com.selvitec.toktoktok;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.selvitec.toktoktok.dto.MsgDTO;
import com.selvitec.toktoktok.widget.ViewTouchImage;
import com.selvitec.toktoktok2.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.utils.L;

import java.util.regex.Pattern;

public class GalleryActivity extends FragmentActivity {

	public static final String EXTRA_KEY_URLS = "urls";
	public static final String EXTRA_KEY_NUMBER = "number";
	
	/**
	 * Static so ImageFragment can reach it; each onCreate of this screen replaces it with the new
	 * intent's array.
	 */
	private static String[] urls;
	private int num;
	
	private static ImageLoader imageLoader;
	private static DisplayImageOptions imageOptions;
	
	private ViewPager pager;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gallery);
		
		urls = getIntent().getStringArrayExtra(EXTRA_KEY_URLS);
		num  = getIntent().getIntExtra(EXTRA_KEY_NUMBER, 0);
		
		imageLoader = ImageLoader.getInstance();
		if (!imageLoader.isInited()) {
			L.disableLogging();
			imageLoader.init(ImageLoaderConfiguration.createDefault(this));
		}
		imageOptions = new DisplayImageOptions.Builder().
				cacheInMemory(true).cacheOnDisc(true).showStubImage(R.drawable.profile_thumb).
				showImageOnFail(R.drawable.profile_thumb).showImageOnFail(R.drawable.profile_thumb).build();

		pager = (ViewPager) findViewById(R.id.pager);
		pager.setAdapter(new MyAdapter(getSupportFragmentManager()));
		// The starting page comes from EXTRA_KEY_NUMBER, defaulting to 0.
		pager.setCurrentItem(num);
	}

	private class MyAdapter extends FragmentPagerAdapter {
		public MyAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// FragmentPagerAdapter asks for a fragment only when none exists yet for that
			// position.
			return ImageFragment.getInstance(position);
		}

		@Override
		public int getCount() {
			return urls.length;
		}
	}
	
	public static class ImageFragment extends Fragment {
		private int position;
		private Activity activity;
		
		/**
		 * The position is kept in a plain field rather than in fragment arguments, which is why
		 * onSaveInstanceState stores it.
		 */
		static ImageFragment getInstance(int position) {
			ImageFragment fragment = new ImageFragment();
			fragment.position = position;
			return fragment;
		}
		
		@Override
		public void onAttach(Activity activity) {
			// Kept so onCreateView can build the view with the host activity.
			this.activity = activity;
			super.onAttach(activity);
		}
		
		@Override
		public void onSaveInstanceState(Bundle outState) {
			super.onSaveInstanceState(outState);
			// Without this the field would be lost when the fragment is recreated, since it is set
			// only by getInstance.
			outState.putInt(EXTRA_KEY_NUMBER, position);
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			// a fragment restored after recreation gets its position back from its saved state
			if (savedInstanceState != null) {
				position = savedInstanceState.getInt(EXTRA_KEY_NUMBER);
			}
			ViewTouchImage view = new ViewTouchImage(activity);
			// Pattern.quote is needed because "|" is regex alternation; quoted, "S|Cnb|U" splits
			// into "S" and "U".
			final String[] str = urls[position].split(Pattern.quote("|Cnb|"));
			
			// 6: video
			if(str[0].equals(String.valueOf(MsgDTO.STATE_VIDEO))) {
				view.setImageResource(R.drawable.file_video);
				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setDataAndType(Uri.parse(str[1]), "video/*");
						startActivity(intent);
					}
				});
			} else {
				try {
					// An entry without the separator splits into one element, so str[1] throws,
					// the exception is swallowed, and the whole string is used as the URL.
					str[0] = str[1];
				} catch(Exception e) {}
				imageLoader.displayImage(str[0], view, imageOptions);
			}
			return view;
		}
	}
}
