/*
 * Lets the user edit a photo's details across two pager pages, an editing page and a people
 * picker. The photo arrives as an intent extra and is rebuilt from its JSON form. It is kept in
 * the saved state across recreation, and the fragments read and change it through the
 * IPhotoComposition methods such as people() and setPeople(). The pager is attached after a short
 * delay, and a page listener tells each fragment implementing Callback whether it is the current
 * page. Back steps to the previous page unless the first page is showing or the fragment consumes
 * the press.
 */
package com.cybetor.obvitro;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.cybetor.obvitro.callback.IPhotoComposition;
import com.cybetor.obvitro.fragment.EditPhoto;
import com.cybetor.obvitro.fragment.PeoplePicker;
import com.cybetor.obvitro.fragment.UserAgreementFragment;
import com.cybetor.obvitro.utils.Tools;
import com.obvitro.deviceinfo.DeviceInfo;
import com.obvitro.sdk.People;
import com.obvitro.sdk.Person;
import com.obvitro.sdk.Photo;
import com.obvitro.sdk.UploadSpec;
import com.squareup.otto.Bus;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * Activity for editing the tags and people of a photo
 */
public class EditTagsActivity extends BaseActivity implements IPhotoComposition {
	public static final String KEY_PHOTO = "photo";
	/**
	 * Passes the photo as a serializable extra under KEY_PHOTO; onCreate finishes the activity at
	 * once if that extra is missing.
	 */
	public static void start(Context context, final Photo photo) {
		Intent intent = new Intent(context, EditTagsActivity.class);
		intent.putExtra(KEY_PHOTO, photo);
		context.startActivity(intent);
	}


	@BindView(R.id.pager) ViewPager pager;
	/**
	 * {@link Photo} object
	 */
	public Photo photo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// On recreation the photo saved by onSaveInstanceState is used as it is, so edits made
		// before the restart are kept.
		if (savedInstanceState != null) {
			photo = (Photo) savedInstanceState.getSerializable(KEY_PHOTO);
		}
		else {
			photo = (Photo) getIntent().getSerializableExtra(KEY_PHOTO);
			if (photo == null) {
				finish();
				return;
			}
			// Rebuilds the photo from its JSON form so the activity works on a fresh instance.
			photo = new Photo(photo.toJSON());
		}

		setContentView(R.layout.edit_tags);
		ButterKnife.bind(this);

		ImageView bg_image = (ImageView) findViewById(R.id.bg_image);
		// The background image is loaded only when canIntoInternetz returns true; otherwise the
		// view stays empty.
		if (UserAgreementFragment.canIntoInternetz()){
			Picasso
					.with(this)
					.load(photo.photoUrl)
					.tag(App.PICASSO_TAG)
					.config(App.BITMAP_CONFIG)
					.into(bg_image);
		}

		// Setting a page listener does not report the page already showing, so onPageSelected is
		// called by hand to notify the first fragment.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				pager.setAdapter(new EditAdapter(getSupportFragmentManager()));
				pager.setOnPageChangeListener(pageListener);
				// force invoke
				pageListener.onPageSelected(pager.getCurrentItem());
			}
		}, 100);


		DeviceInfo di = DeviceInfo.get(this);
		if (di.isTablet) {
			// For example, a landscape tablet at 2000x1200 gets a pager of 800x900, while portrait
			// uses 75% of the width and 50% of the height.
			float wPercent = di.isLandscape ? 0.4f : 0.75f, hPercent = di.isLandscape ? 0.75f : 0.5f;
			pager.getLayoutParams().width = (int) (di.widthPixels * wPercent);
			pager.getLayoutParams().height = (int) (di.heightPixels * hPercent);
			pager.setBackgroundColor(0xcc000000);
			findViewById(R.id.root).setOnClickListener(outsideClickListener);
		}
	}

	private View.OnClickListener outsideClickListener = new View.OnClickListener() {
		@Override public void onClick(View v) {
			Tools.hideKeyboard(v);
			// quick trick to hide popup
			EditPhoto f = (EditPhoto)accessFragment(0);
			if(null != f){
				f.showControlls();
				f.popoverHide();
			}

		}
	};

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Stored under the same key that onCreate reads back.
		outState.putSerializable(KEY_PHOTO, photo);
		super.onSaveInstanceState(outState);
	}

	/**
	 * Adapter for edit/upload process
	 */
	public class EditAdapter extends FragmentPagerAdapter {

		public EditAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public com.cybetor.obvitro.fragment.Fragment getItem(int position) {
			// Positions other than 0 and 1 give null; getCount limits the pager to those two.
			com.cybetor.obvitro.fragment.Fragment f = null;
			switch (position) {
				case 0:
					f = new EditPhoto();
					break;
				case 1:
					f = new PeoplePicker();
					break;
				default:
					break;
			}
			return f;
		}

		@Override
		public int getCount() {
			return 2;
		}

	}

	public ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {

		@Override public void onPageScrollStateChanged(int state) {
		}

		@Override public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override public void onPageSelected(int page) {
			// Looks up fragments for positions 0 to 2; positions with no fragment return null and
			// are skipped.
			for (int i = 0; i < 3; i++) {
				Fragment f = accessFragment(i);
				if (f != null && f instanceof Callback) {
					Callback callback = (Callback) f;
					if (page == i) {
						callback.onSelected();
					}
					else {
						callback.noLongerSelected();
					}
				}
			}
		}
	};

	@Override
	public void navigateToPage(int page) {
		pager.setCurrentItem(page, true);
	}

	@Override
	public void navigateBack() {
		navigateToPage(pager.getCurrentItem() - 1);
	}

	@Override
	public void approveOfThis() {
	}

	@Override
	public long getFileSize() {
		return 0;
	}

	@Override
	public UploadSpec specs() {
		return null;
	}

	@Override
	public Upload.State state() {
		return null;
	}

	@Override
	public long uploadId() {
		return 0;
	}

	@Override public ArrayList<String> eyeVisionSuggestions() {
		return null;
	}

	/**
	 * Refills the existing list instead of replacing it, so a list handed out earlier by people()
	 * stays current. Passing that same list does nothing, because clearing it first would empty
	 * it; passing null clears it.
	 */
	@Override
	public void setPeople(ArrayList<Person> people) {
		if (photo.people == null) {
			photo.people = new People();
		}
		if (photo.people.items == null) {
			photo.people.items = new ArrayList<Person>();
		}
		if (people != photo.people.items) {
			photo.people.items.clear();
			if (people != null) {
				photo.people.items.addAll(people);
			}
		}
	}

	@Override
	public ArrayList<Person> people() {
		if (photo.people == null) {
			photo.people = new People();
		}
		if (photo.people.items == null) {
			photo.people.items = new ArrayList<Person>();
		}
		return photo.people.items;
	}

	@Override
	public Bus bus() {
		return null;
	}

	@Override
	public void onBackPressed() {
		// Page 0 uses the default back handling; on other pages the fragment may consume the
		// press, and otherwise the pager moves one page back.
		if (pager.getCurrentItem() == 0) {
			super.onBackPressed();
		}
		else {
			int page = pager.getCurrentItem();
			Fragment f = accessFragment(page);
			boolean handled = false;
			if (f != null && f instanceof Callback) {
				Callback callback = (Callback) f;
				handled = callback.onBackPressed();
			}
			if (!handled) {
				pager.setCurrentItem(page - 1, true);
			}
		}
	}

	public Fragment accessFragment(int page) {
		// Builds the tag that FragmentPagerAdapter gives its fragments; the lookup returns null
		// until that page has been created.
		return getSupportFragmentManager().findFragmentByTag("android:switcher:" + pager.getId() + ":" + page);
	}
}
