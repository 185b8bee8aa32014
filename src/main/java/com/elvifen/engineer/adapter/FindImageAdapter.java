/*
 * Supplies a ViewPager with one page per image URL in the given list, each page inflated from
 * find_viewpager_item and filled asynchronously by EImageLoader. instantiateItem builds a page,
 * adds it to the pager and returns the page view itself as the page key. That is why
 * isViewFromObject compares by equality and destroyItem removes the key as a view. A failed load
 * shows a short toast: the decoding-error case has its own message, and every other failure type
 * shares one. No pager state is saved or restored.
 */
package com.elvifen.engineer.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.elvifen.engineer.R;
import com.elvifen.engineer.util.EImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.List;

public class FindImageAdapter extends PagerAdapter {

	private List<String> images;
	private Context mContext;
	private SparseArray<View> mViews;
	
	

	/**
	 * Package-private, so only classes in this package can build it. The list is held by
	 * reference, so its current size is always the page count.
	 */
	FindImageAdapter(Context context, List<String> list) {
		mContext = context;
		images = list;
		mViews = new SparseArray<View>();
	}

	/**
	 * object is the view returned by instantiateItem, so it can be removed from the pager
	 * directly.
	 */
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		((ViewPager) container).removeView((View)object);
	}

	@Override
	public void finishUpdate(View container) {

	}

	@Override
	public int getCount() {
		
		// A null list throws here; an empty list gives a pager with no pages.
		return images.size();
	}
	
	/**
	 * Builds the same page as instantiateItem, but shows the launcher icon as a placeholder and
	 * attaches the page to no container.
	 */
	private View newView(int position) {
		
		View imageLayout = LayoutInflater.from(mContext).inflate(R.layout.find_viewpager_item, null);
		ImageView imageView = (ImageView) imageLayout.findViewById(R.id.item_big_image);
		
		String imageUrl = images.get(position);
		imageView.setImageResource(R.drawable.ic_launcher);	
		EImageLoader.getImageLoader(mContext).displayImage(imageUrl, imageView, new ImageLoadingListener() {

			@Override
			public void onLoadingCancelled(String imageUri, View view) {

			}

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap bmp) {

			}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				String reason = null;
				switch (failReason.getType()) {
				case IO_ERROR:
					reason = "加载图片失败！";
					break;
				case DECODING_ERROR:
					reason = "图片解析错误！";
					break;
				case NETWORK_DENIED:
					reason = "加载图片失败！";
					break;
				case OUT_OF_MEMORY:
					reason = "加载图片失败！";
					break;
				case UNKNOWN:
					reason = "加载图片失败！";
					break;
				default:
					reason = "加载图片失败！";
					break;
				}
				Toast.makeText(mContext, reason, Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onLoadingStarted(String imageUri, View view) {
			}
		});
		return imageLayout;
	}

	@Override
	public Object instantiateItem(ViewGroup view, int position) {
		View imageLayout = LayoutInflater.from(mContext).inflate(R.layout.find_viewpager_item, null);
		ImageView imageView = (ImageView) imageLayout.findViewById(R.id.item_big_image);
		
		String imageUrl = images.get(position);
		// Resource id 0 clears whatever drawable the view had, so the page stays blank until the
		// loader delivers the bitmap.
		imageView.setImageResource(0);	
		EImageLoader.getImageLoader(mContext).displayImage(imageUrl, imageView, new ImageLoadingListener() {

			@Override
			public void onLoadingCancelled(String imageUri, View loadingView) {

			}

			@Override
			public void onLoadingComplete(String imageUri, View loadingView, Bitmap bmp) {

			}

			@Override
			public void onLoadingFailed(String imageUri, View loadingView, FailReason failReason) {
				String reason = null;
				// Only DECODING_ERROR gets a distinct message; every other type, and anything
				// reaching default, shows the generic load-failure text.
				switch (failReason.getType()) {
				case IO_ERROR:
					reason = "加载图片失败！";
					break;
				case DECODING_ERROR:
					reason = "图片解析错误！";
					break;
				case NETWORK_DENIED:
					reason = "加载图片失败！";
					break;
				case OUT_OF_MEMORY:
					reason = "加载图片失败！";
					break;
				case UNKNOWN:
					reason = "加载图片失败！";
					break;
				default:
					reason = "加载图片失败！";
					break;
				}
				Toast.makeText(mContext, reason, Toast.LENGTH_SHORT).show();
				
			}

			@Override
			public void onLoadingStarted(String imageUri, View loadingView) {
				
			}
		});
		((ViewPager) view).addView(imageLayout, 0);
		return imageLayout;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view.equals(object);
		
	}

	@Override
	public void restoreState(Parcelable state, ClassLoader loader) {

	}

	@Override
	public Parcelable saveState() {
		// Returning null tells the pager there is nothing to persist, so restoreState above
		// receives no data from this adapter.
		return null;
	}

	@Override
	public void startUpdate(View container) {

	}

}
