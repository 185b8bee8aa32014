/*
 * Binds project rows, each with a title, a strip of up to four square images, a description and a
 * tag strip. getView reuses the row holder, hides the top gap on the first row, and delegates
 * images and tags to helpers that rebuild their strips on each bind. Tapping an image opens the
 * image browser at that image's index within the row's image list. Image size is fixed once at
 * construction from the screen width; resetList and addMore change the caller's list in place and
 * leave notifying to the caller.
 */
package com.elvifen.engineer.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvifen.engineer.R;
import com.elvifen.engineer.bean.ProjectBean;
import com.elvifen.engineer.util.CommonUtil;
import com.elvifen.engineer.util.EImageLoader;
import com.elvifen.engineer.util.IntentUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 工程师项目列表适配器
*/
public class EngineerProjectAdapter extends BaseAdapter {
	
	/**
	 * Shared with the caller; resetList clears and refills this same instance.
	 */
	private List<ProjectBean> mDataList;
	private Context mContext;
	private LayoutInflater mInflater;
	private int imageWidth,imageMargin;
	
	public EngineerProjectAdapter(Context context,List<ProjectBean> dataList){
		this.mContext=context;
		this.mDataList=dataList;
		this.mInflater=LayoutInflater.from(mContext);
		computeImageWidth();
	}
	
	/**
	 * Fits four square images and three gaps inside the padded width. For example, a 720 px screen
	 * with 20 px padding and an 8 px margin gives (720 - 40 - 24) / 4 = 164 px.
	 */
	private void computeImageWidth(){
		int padding=mContext.getResources().getDimensionPixelSize(R.dimen.order_detail_padding);
		imageMargin=mContext.getResources().getDimensionPixelSize(R.dimen.order_detail_image_margin);
		int screenWidth=CommonUtil.getScreenWH(mContext)[0];
		int width=screenWidth-padding*2-imageMargin*3;
		imageWidth=width/4;
	}
	
	public void resetList(List<ProjectBean> newList){
		this.mDataList.clear();
		this.mDataList.addAll(newList);
	}
	
	public void addMore(List<ProjectBean> newList){
		this.mDataList.addAll(newList);
	}
	
	@Override
	public int getCount() {
		return mDataList!=null?mDataList.size():0;
	}

	@Override
	public Object getItem(int position) {
		return mDataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		
		HodlerView hodler;
		if(view==null){
			hodler=new HodlerView();
			view=mInflater.inflate(R.layout.engineer_project_item, parent,false);
			hodler.topGap=view.findViewById(R.id.top_gap);
			hodler.projectName=(TextView) view.findViewById(R.id.txt_project_name);
			hodler.layImages=(LinearLayout) view.findViewById(R.id.lay_img_description);
			hodler.projectDesc=(TextView) view.findViewById(R.id.txt_project_desc);
			hodler.layTag=(LinearLayout) view.findViewById(R.id.lay_tags);
			view.setTag(hodler);
		}else{
			hodler=(HodlerView) view.getTag();
		}
		
		ProjectBean bean=mDataList.get(position);
		
		// The gap separates rows, so only the first row goes without it.
		if(position==0){
			hodler.topGap.setVisibility(View.GONE);
		}else{
			hodler.topGap.setVisibility(View.VISIBLE);
		}
		
		// Texts are cleared first so a recycled row never keeps the previous project's title or
		// description.
		hodler.projectName.setText("");
		
		if(!TextUtils.isEmpty(bean.getTitle())){
			hodler.projectName.setText(bean.getTitle());
		}
		
		setProjectImage(hodler.layImages,bean);
		hodler.projectDesc.setText("");
		
		if(!TextUtils.isEmpty(bean.getDescription())){
			hodler.projectDesc.setText(bean.getDescription());
		}
		setProjectTag(hodler.layTag, bean);
		
		return view;
	}
	
	
	private void setProjectImage(LinearLayout layoutImages, ProjectBean bean){
		// Final because the click listeners capture it; each listener passes the whole list plus
		// its own index, so the browser can page through all of the row's images.
		final List<String> list=new ArrayList<String>();
		String image1=bean.getImage1();
		if(!TextUtils.isEmpty(image1)){
			list.add(image1);
		}
		
		String image2=bean.getImage2();
		if(!TextUtils.isEmpty(image2)){
			list.add(image2);
		}
		
		String image3=bean.getImage3();
		if(!TextUtils.isEmpty(image3)){
			list.add(image3);
		}
		
		String image4=bean.getImage4();
		if(!TextUtils.isEmpty(image4)){
			list.add(image4);
		}
		
		// Empty slots are skipped, so the strip holds only the images present, in slot order; with
		// none, it is hidden.
		if(list.size()>0){
			layoutImages.removeAllViews();
			layoutImages.setVisibility(View.VISIBLE);
			for (int i = 0; i < list.size(); i++) {
				ImageView imgView=(ImageView) mInflater.inflate(R.layout.compete_image_layout, null);
				LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(imageWidth, imageWidth);
				// Only the first image has no left margin, keeping the total width at four images
				// plus three gaps.
				if(i==0){
					params.leftMargin=0;
				}else{
					params.leftMargin=imageMargin;
				}
				imgView.setLayoutParams(params);
				// Placeholder first, so the view shows something until the loader sets the real
				// image.
				imgView.setImageResource(R.drawable.trouble_default_icon);
				// Copies the loop index into a final local that the anonymous listener can
				// capture.
				final int position=i;
				imgView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						IntentUtil.gotoImageBrowserActivity(mContext, position, list);
					}
				});
				EImageLoader.getImageLoader(mContext).displayImage(list.get(i),imgView);
				layoutImages.addView(imgView);
			}
		}else{
			layoutImages.setVisibility(View.GONE);
		}
	}
	
	private void setProjectTag(LinearLayout layTag, ProjectBean bean){
		// The strip shows only if some comma-separated tag is non-empty.
		String[] tags=bean.getTags().split(",");
		
		boolean showLayTags=false;
		for (int i = 0; i < tags.length; i++) {
			if(!TextUtils.isEmpty(tags[i])){
				showLayTags=true;
				break;
			}
		}
		
		if(showLayTags){
			layTag.setVisibility(View.VISIBLE);
			// Child 0 is kept; the tags from a prior bind are removed one at a time at index 1 as
			// the rest shift down.
			int childCount=layTag.getChildCount();
			for (int i = 1; i < childCount; i++) {
				layTag.removeViewAt(1);
			}
			for(String tag:tags){
				TextView txt=(TextView) mInflater.inflate(R.layout.order_tag_layout, null);
				LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				// Tags reuse the image gap as their left margin.
				params.leftMargin=imageMargin;
				txt.setLayoutParams(params);
				txt.setText(tag);
				layTag.addView(txt);
			}
		}else{
			layTag.setVisibility(View.GONE);
		}
	}
	
	class HodlerView{
		View topGap;
		TextView projectName;
		LinearLayout layImages;
		TextView projectDesc;
		LinearLayout layTag;
	}
	
}
