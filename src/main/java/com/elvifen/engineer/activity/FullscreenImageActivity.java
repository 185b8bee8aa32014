/*
 * Shows a swipeable full-screen gallery of the image URLs passed in the Intent, opening at the
 * given position with a "current/total" label. onCreate reads the extras, closes at once if the
 * list is missing or empty, and builds display options shared by every page before initView
 * attaches ImagePagerAdapter to the ViewPager. Each page inflates its own layout, attaches a
 * PhotoViewAttacher for zooming and loads its image through EImageLoader, showing a spinner while
 * it loads. Tapping a photo calls finish, which adds a custom exit animation.
 */
package com.elvifen.engineer.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.elvifen.engineer.R;
import uk.co.senab.photoview.PhotoViewAttacher;
import com.elvifen.engineer.util.EImageLoader;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.List;

/**
 * 显示大图页面
 * 
 */
public class FullscreenImageActivity extends BaseActivity {
	/**
	 * Built once in onCreate; RGB_565 uses 2 bytes per pixel instead of 4 for ARGB_8888, and
	 * images are cached both in memory and on disk.
	 */
	private DisplayImageOptions options;
	private ViewPager pager;
	private List<String> imageUrls;
	/**
	 * A zero-based page index, defaulting to the first image when the extra is absent.
	 */
	private int pagerPosition = 0;
	private TextView txtView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_browser_layout);
		pagerPosition = getIntent().getIntExtra("position", 0);
		imageUrls = getIntent().getStringArrayListExtra("picsUrl");
		// Returning here skips initView, so no pager or label is set up for an empty list.
		if (imageUrls == null || imageUrls.isEmpty()) {
			Toast.makeText(this, "图片不存在", Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		options = new DisplayImageOptions.Builder()
				.bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true)
				.imageScaleType(ImageScaleType.EXACTLY)
				.displayer(new FadeInBitmapDisplayer(100)).build();
		initView();
	}

	private void initView() {
		pager = (ViewPager) findViewById(R.id.pager);
		txtView = (TextView) findViewById(R.id.show_position);
		pager.setAdapter(new ImagePagerAdapter(imageUrls));
		pager.setCurrentItem(pagerPosition);
		// The page-change listener is attached only on the next statement, so the label for the
		// starting page has to be set here directly.
		setShowPosition(pagerPosition);
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				setShowPosition(position);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
	}

	private void setShowPosition(int point) {
		// For example, index 2 in a list of 5 URLs shows "3/5".
		txtView.setText((point + 1) + "/" + imageUrls.size());
	}

	@Override
	public void finish() {
		super.finish();
		// Applied after super.finish, so every way of closing, including a photo tap, uses these
		// two animations.
		overridePendingTransition(R.anim.stay_position, R.anim.up_to_down_out);
	}

	private class ImagePagerAdapter extends PagerAdapter {

		private List<String> images;

		ImagePagerAdapter(List<String> images) {
			this.images = images;
		}

		@Override
		public void destroyItem(ViewGroup container, int position,
				Object object) {
			((ViewPager) container).removeView((View) object);
		}

		@Override
		public void finishUpdate(View arg0) {
		}

		@Override
		public int getCount() {
			return images.size();
		}

		@Override
		public Object instantiateItem(ViewGroup view, int position) {
			View imageLayout = LayoutInflater.from(
					FullscreenImageActivity.this).inflate(
					R.layout.big_image_item, null);
			final ImageView imageView = (ImageView) imageLayout
					.findViewById(R.id.item_big_image);
			final ProgressBar spinner = (ProgressBar) imageLayout
					.findViewById(R.id.item_bigimg_loading);

			final String imageUrl = images.get(position);
			// The attacher is created before loading starts and refreshed in onLoadingComplete
			// once the bitmap is in place.
			final PhotoViewAttacher attacher = new PhotoViewAttacher(imageView);
			attacher
					.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {

						@Override
						public void onPhotoTap(View arg0, float arg1, float arg2) {
							FullscreenImageActivity.this.finish();
						}
					});
			EImageLoader.getImageLoader(FullscreenImageActivity.this)
					.displayImage(imageUrl, imageView, options,
							new ImageLoadingListener() {

								@Override
								public void onLoadingStarted(String res,
										View arg1) {
									spinner.setVisibility(View.VISIBLE);
								}

								@Override
								public void onLoadingFailed(String arg0,
										View arg1, FailReason reason) {
									String message = null;
									// Three failure types share one message; a type not listed
									// leaves message null.
									switch (reason.getType()) {
									case IO_ERROR:
										message = "加载图片失败！";
										break;
									case DECODING_ERROR:
										message = "图片解析错误！";
										break;
									case NETWORK_DENIED:
										message = "加载图片失败！";
										break;
									case UNKNOWN:
										message = "加载图片失败！";
										break;
									default:
										break;
									}
									Toast.makeText(FullscreenImageActivity.this,
											message, Toast.LENGTH_SHORT).show();
									spinner.setVisibility(View.GONE);
								}

								@Override
								public void onLoadingComplete(String arg0,
										View arg1, Bitmap arg2) {
									spinner.setVisibility(View.GONE);
									// Recomputes the zoom state for the newly set bitmap so pinch
									// and tap work on the loaded image.
									attacher.update();
								}

								@Override
								public void onLoadingCancelled(String arg0,
										View arg1) {
								}
							});

			((ViewPager) view).addView(imageLayout, 0);
			// The page view itself serves as the key object, which is why isViewFromObject
			// compares the view with it by equals.
			return imageLayout;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view.equals(object);
		}

		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {
		}

		@Override
		public Parcelable saveState() {
			// Returning null means the adapter saves no state across recreation.
			return null;
		}

		@Override
		public void startUpdate(View arg0) {
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

}
