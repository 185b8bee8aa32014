/*
 * Binds a list of ProjectBean items to rows of an AdapterView, reusing row views through the
 * HodlerView holder. Each row shows the time, title, description, comma-separated tags and praise
 * count. It also shows an image pager of up to four non-empty image URLs with a page indicator.
 * The page a user selects is written back into the bean through setPos and restored on the next
 * bind, so a recycled row reopens on the same image. Tapping the description opens a scrollable
 * dialog, the praise area opens the fans list, and delete is forwarded to OnDeleteCallback. The
 * list mutators change mDataList in place and do not notify the adapter, so callers must.
 */
package com.elvifen.engineer.adapter;

import android.app.Dialog;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvifen.engineer.R;
import com.elvifen.engineer.bean.ProjectBean;
import com.elvifen.engineer.util.CommonUtil;
import com.elvifen.engineer.util.IntentUtil;

import java.util.ArrayList;
import java.util.List;

public class MyProjectAdapter extends BaseAdapter {
	private Context mContext;
	private LayoutInflater mInflater;
	private List<ProjectBean> mDataList;
	/**
	 * Left margin in pixels placed before each tag view.
	 */
	private int tagMargin;
	/**
	 * Height in pixels of the image area, computed once in the constructor.
	 */
	private int projImageHeight;
	private OnDeleteCallback mCallback;

	public MyProjectAdapter(Context context, List<ProjectBean> list, OnDeleteCallback callBack) {
		mContext = context;
		mInflater = LayoutInflater.from(mContext);
		mDataList = list;
		mCallback = callBack;
		tagMargin = mContext.getResources().getDimensionPixelSize(
				R.dimen.order_detail_image_margin);
		initProjImageHeight();
	}
	
	private void initProjImageHeight() {
		// Keeps a 720:414 ratio against the first value of getScreenWH, which the dialog code
		// treats as width. Integer math, e.g. 1080 gives 1080*414/720 = 621.
		projImageHeight = CommonUtil.getScreenWH(mContext)[0] * 414 /720;
	}

	public List<ProjectBean> getDataList() {
		return mDataList;
	}

	/**
	 * Copies into the existing list object rather than replacing it. Passing the adapter's own
	 * list from getDataList would be cleared before addAll, leaving the adapter empty.
	 */
	public void resetList(List<ProjectBean> list) {
		mDataList.clear();
		mDataList.addAll(list);
	}

	/**
	 * Putting the bean at index 0 shifts every existing item, and with it the position each row's
	 * page listener stored.
	 */
	public void insertBean(ProjectBean bean) {
		mDataList.add(0, bean);
	}

	public void addMore(List<ProjectBean> list) {
		mDataList.addAll(list);
	}

	/**
	 * Uses equals, removes only the first match and does nothing if the bean is absent.
	 */
	public void deleteItem(ProjectBean bean) {
		mDataList.remove(bean);
	}

	@Override
	public int getCount() {
		// Null-safe count, though getItem and getView still need a non-null list.
		return mDataList != null ? mDataList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return mDataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are just positions, so they change whenever items are inserted or removed.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		final HodlerView hodlerView;
		// Only a new row is inflated and has its child lookups cached; a recycled row carries its
		// holder in its tag.
		if (convertView == null) {
			hodlerView = new HodlerView();
			convertView = mInflater.inflate(R.layout.my_project_item, parent,
					false);
			hodlerView.time = (TextView) convertView
					.findViewById(R.id.order_time);
			hodlerView.btnDelete = (Button) convertView.findViewById(R.id.btn_delete_proj);
			hodlerView.layImages = convertView.findViewById(R.id.lay_proj_imgs);
			hodlerView.viewPager = (ViewPager) convertView.findViewById(R.id.image_pager);
			hodlerView.txtPosition = (TextView) convertView.findViewById(R.id.txt_position);
			hodlerView.projectName = (TextView) convertView
					.findViewById(R.id.proj_name);
			hodlerView.projectDes = (TextView) convertView
					.findViewById(R.id.proj_des);
			hodlerView.layTags = (LinearLayout) convertView
					.findViewById(R.id.lay_tags);
			hodlerView.layPraised = convertView.findViewById(R.id.lay_praised_person);
			hodlerView.txtPraiseNum = (TextView) convertView.findViewById(R.id.txt_praise_num);
			convertView.setTag(hodlerView);
		} else {
			hodlerView = (HodlerView) convertView.getTag();
		}
		final ProjectBean bean = mDataList.get(position);

		// Each field is cleared before being set because a recycled row still shows the previous
		// bean's values.
		hodlerView.time.setText("");
		if (!TextUtils.isEmpty(bean.getCreateTime())) {
			hodlerView.time.setText(bean.getCreateTime());
		}
		
		showProjImages(hodlerView, bean, position);

		hodlerView.projectName.setText("");
		if (!TextUtils.isEmpty(bean.getTitle())) {
			hodlerView.projectName.setText(bean.getTitle());
		}
		
		hodlerView.projectDes.setText("");
		// Listeners are re-attached on every bind so they capture the bean now shown, not the one
		// the recycled row was first built for.
		hodlerView.projectDes.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (!TextUtils.isEmpty(bean.getDescription())) {
					showeProjectDialog(bean.getDescription());
				}
			}
		});
		if (!TextUtils.isEmpty(bean.getDescription())) {
			hodlerView.projectDes.setText(bean.getDescription());
		}

		setProjectTag(hodlerView.layTags, bean);
		
		hodlerView.txtPraiseNum.setText(String.valueOf(bean.getPraiseNumber()));
		
		//删除项目
		hodlerView.btnDelete.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (mCallback != null) {
					mCallback.onDelete(bean);
				}
			}
		});
		//点赞人
		hodlerView.layPraised.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				IntentUtil.gotoFansListActivity(mContext, bean.getProjectId());
			}
		});
		return convertView;
	}
	
	/**
	 * Collects image1 to image4 in order, skipping null or empty ones, so the pager gets zero to
	 * four pages.
	 */
	private void showProjImages(HodlerView hodlerView, ProjectBean bean, int position) {
		List<String> list = new ArrayList<String>();
		String image1 = bean.getImage1();
		if (!TextUtils.isEmpty(image1)) {
			list.add(image1);
		}
		String image2 = bean.getImage2();
		if (!TextUtils.isEmpty(image2)) {
			list.add(image2);
		}
		String image3 = bean.getImage3();
		if (!TextUtils.isEmpty(image3)) {
			list.add(image3);
		}
		String image4 = bean.getImage4();
		if (!TextUtils.isEmpty(image4)) {
			list.add(image4);
		}
		if (list.size() > 0) {
			hodlerView.layImages.setVisibility(View.VISIBLE);
			// The cast requires lay_proj_imgs to sit inside a LinearLayout.
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) hodlerView.layImages.getLayoutParams();
			params.height = projImageHeight;
			hodlerView.layImages.setLayoutParams(params);
			// A fresh adapter is built on every bind, so a recycled row never keeps the previous
			// bean's pages.
			FindImageAdapter findImgAdapter = new FindImageAdapter(mContext, list);
			
			hodlerView.viewPager.setAdapter(findImgAdapter);
			
			// position ties the listener to this row's bean, so page changes are stored back into
			// it.
			hodlerView.viewPager.setOnPageChangeListener(new MyProjPageChangeListener(hodlerView.txtPosition, list.size(), position));
			hodlerView.viewPager.setCurrentItem(bean.getPos());
			// The indicator is one-based: pos 1 with three images reads 2/3.
			hodlerView.txtPosition.setText((bean.getPos() + 1) + "/" + list.size());
		} else {
			hodlerView.layImages.setVisibility(View.GONE);
		}
	}
	
	private void setProjectTag(LinearLayout layTag, ProjectBean bean) {
		
		// getTags must not be null. split drops trailing empty strings, so "" gives one empty
		// entry and ",," gives none; both leave showTag false and hide the area.
		String[] tags = bean.getTags().split(",");
		boolean showTag = false;
		for (int i = 0; i < tags.length; i++) {
			if (!TextUtils.isEmpty(tags[i])) {
				showTag = true;
				break;
			}
		}
		if (showTag) {
			layTag.setVisibility(View.VISIBLE);
			int childCount = layTag.getChildCount();
			// keep the first child, drop previously added tag views
			for (int index = 1; index < childCount; index++) {
				// Removing index 1 each time works because later children shift down after every
				// removal; removing at index would skip every other view.
				layTag.removeViewAt(1);
			}
			// One view is added per split entry, each with tagMargin on its left.
			for (String tag : tags) {
				TextView txtView = (TextView) mInflater.inflate(
						R.layout.order_tag_layout, null);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				params.leftMargin = tagMargin;
				txtView.setLayoutParams(params);
				txtView.setText(tag);
				layTag.addView(txtView);
			}
		} else {
			layTag.setVisibility(View.GONE);
		}
	}
	
	private void showeProjectDialog(String msg) {
		Dialog dialog = new Dialog(mContext,
				R.style.engineer_NoFullScreenDialog);
		View lay = initDescriptionDialog(dialog, msg);
		dialog.setContentView(lay);
		int[] wh = CommonUtil.getScreenWH(mContext);
		WindowManager.LayoutParams params = dialog.getWindow()
				.getAttributes();
		params.width = (int) (wh[0] * 0.8); // 宽度 80%
		// Re-sets the same content with the widened params; e.g. a first screen dimension of 720
		// gives a width of 576 pixels.
		dialog.setContentView(lay, params);
		dialog.setCanceledOnTouchOutside(true);//返回键与触屏
		dialog.show();
	}
	
	private View initDescriptionDialog(final Dialog dialog, String msg) {
		View lay = LayoutInflater.from(mContext).inflate(R.layout.detaile_dialog,
				null);
		View okView = lay.findViewById(R.id.quit_ok);
		TextView content = (TextView) lay.findViewById(R.id.detaile_content);
		// Lets a long description scroll within the text view.
		content.setMovementMethod(new ScrollingMovementMethod());
		content.setText(msg);
		okView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				dialog.cancel();
			}
		});
		return lay;
	}

	/**
	 * Caches a row's child views so findViewById runs only when the row is first inflated.
	 */
	class HodlerView {
		TextView time;
		ViewPager viewPager;
		TextView txtPosition;
		TextView projectName;
		TextView projectDes;
		LinearLayout layTags;
		View layImages;
		TextView txtPraiseNum;
		View layPraised;
		Button btnDelete;
	}
	
	/**
	 * Receives the bean whose delete button was tapped; the click handler itself changes no
	 * adapter data.
	 */
	public interface OnDeleteCallback {
		void onDelete(ProjectBean proBean);
	}
	
	/**
	 * Keeps a row's page indicator and its bean's saved page in step with swipes.
	 */
	private class MyProjPageChangeListener implements OnPageChangeListener{
		
		private TextView txtPosition;
		private int totalNum;
		/**
		 * List position at bind time; it points at the right bean only while mDataList keeps the
		 * same order.
		 */
		private int index;
		
		public MyProjPageChangeListener(TextView txtView, int total, int index) {
			this.txtPosition = txtView;
			this.totalNum = total;
			this.index = index;
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			
		}

		@Override
		public void onPageScrolled(int pagePosition, float positionOffset, int positionOffsetPixels) {
			
		}

		@Override
		public void onPageSelected(int pagePosition) {
			// Writes to mDataList directly so the page survives row recycling; e.g. selecting page
			// 0 of 3 stores 0 and shows 1/3.
			mDataList.get(index).setPos(pagePosition);
			txtPosition.setText((pagePosition+1) + "/" + totalNum);
		}
		
	}
}
