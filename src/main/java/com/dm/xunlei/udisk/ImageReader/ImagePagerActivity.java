/*
 * Builds the gallery from the intent's extras and keeps the current page across restarts. Each
 * page is inflated on demand and loaded through BaseActivity's imageLoader with one shared
 * DisplayImageOptions. Its spinner shows while that picture loads. Page changes refresh the name
 * and count bar.
 */
package com.dm.xunlei.udisk.ImageReader;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;

/**
 * Full-screen picture gallery. IMAGES holds the pictures as "file://" paths or "http://" URLs (see
 * FileOperationHelper.openPicture); it opens at IMAGE_POSITION and swiping moves to the next or
 * previous one. The bar on top shows the picture's name and its place in the list.
 */
public class ImagePagerActivity extends BaseActivity {
	private static final String IMAGES = "cn.dm.longsys.library.imagereader.universalimageloader.IMAGES";
	private static final String IMAGE_POSITION = "cn.dm.longsys.library.imagereader.universalimageloader.IMAGE_POSITION";

	private static final String STATE_POSITION = "STATE_POSITION";

	private DisplayImageOptions options;
	private String[] imageUrls;
	private ViewPager pager;
	private TextView tvImageName;
	private TextView tvImageCount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		imageUrls = getIntent().getStringArrayExtra(IMAGES);
		// With no pictures the activity ends before setting its layout, so pager stays null;
		// onSaveInstanceState checks for that.
		if (imageUrls == null || imageUrls.length == 0) {
			Toast.makeText(this, R.string.dm_lib_image_parameter_is_empty, Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		int pagerPosition = getIntent().getIntExtra(IMAGE_POSITION, 0);
		if (savedInstanceState != null) {
			// After a restart, the saved page wins over the intent's start page.
			pagerPosition = savedInstanceState.getInt(STATE_POSITION);
		}
		setContentView(R.layout.dm_lib_image_image_pager);

		// RGB_565 needs 2 bytes a pixel instead of 4, halving the memory of large pictures.
		// resetViewBeforeLoading clears the view so an earlier picture does not linger.
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.dm_lib_image_empty)
				.showImageOnFail(R.drawable.dm_lib_image_error)
				.resetViewBeforeLoading()
				.cacheOnDisc()
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();

		tvImageName = (TextView) findViewById(R.id.tvImageName);
		tvImageCount = (TextView) findViewById(R.id.tvImageCount);
		findViewById(R.id.ivBack).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		pager = (ViewPager) findViewById(R.id.pager);
		pager.setAdapter(new ImagePagerAdapter());
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showImageInfo(position);
			}
		});
		pager.setCurrentItem(pagerPosition);
		// Reads the pager's own current item rather than pagerPosition, so the bar matches the
		// page actually shown.
		showImageInfo(pager.getCurrentItem());
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (pager != null) {
			outState.putInt(STATE_POSITION, pager.getCurrentItem());
		}
	}

	/**
	 * The name is the last part of the path; U-disk URLs come percent-encoded, so they are decoded.
	 */
	private void showImageInfo(int position) {
		String url = imageUrls[position];
		String name = url.substring(url.lastIndexOf('/') + 1);
		if (!url.startsWith("file://")) {
			name = Uri.decode(name);
		}
		tvImageName.setText(name);
		// Positions count from 0, so the first of 5 pictures shows "1/5".
		tvImageCount.setText((position + 1) + "/" + imageUrls.length);
	}

	private class ImagePagerAdapter extends PagerAdapter {
		private final LayoutInflater inflater = getLayoutInflater();

		@Override
		public int getCount() {
			return imageUrls.length;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// The page object is the inflated layout itself, so identity is enough.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Not attached here, because addView below adds it to the container.
			View imageLayout = inflater.inflate(R.layout.dm_lib_image_item_pager_image, container, false);
			ImageView imageView = (ImageView) imageLayout.findViewById(R.id.image);
			final ProgressBar spinner = (ProgressBar) imageLayout.findViewById(R.id.loading);

			// On failure the spinner is hidden and the options show the error drawable instead.
			imageLoader.displayImage(imageUrls[position], imageView, options, new SimpleImageLoadingListener() {
				@Override
				public void onLoadingStarted(String imageUri, View view) {
					spinner.setVisibility(View.VISIBLE);
				}

				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
					spinner.setVisibility(View.GONE);
				}

				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					spinner.setVisibility(View.GONE);
				}
			});

			container.addView(imageLayout, 0);
			return imageLayout;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// The object is the layout that instantiateItem returned.
			container.removeView((View) object);
		}
	}
}
