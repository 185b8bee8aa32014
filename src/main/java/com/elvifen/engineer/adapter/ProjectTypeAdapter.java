/*
 * Shows industry types as rows that expand into a grid of tags. Each row gets its own
 * TagGridAdapter, created on first bind and cached by position in mListAdapter so that rebinding a
 * row reuses the same adapter. mGridShowList keeps one expand flag per row. Tapping a row header
 * toggles its grid, flips the flag and scrolls the ListView so that row is at the top. resetList
 * replaces the data and clears both caches.
 */
package com.elvifen.engineer.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elvifen.engineer.R;
import com.elvifen.engineer.bean.IndustryBean;

import java.util.ArrayList;
import java.util.List;

public class ProjectTypeAdapter extends BaseAdapter{

	private Context mContext;
	private List<IndustryBean> mDataList;
	/**
	 * Passed, with the row position, to every TagGridAdapter this class creates.
	 */
	private TagGridAdapter.OnSelectListener mListener;
	private LayoutInflater mInflater;
	/**
	 * Indexed by row position, and it holds adapters only up to the highest position bound so far.
	 */
	private List<TagGridAdapter> mListAdapter;
	private ListView mListView;
	/**
	 * true means the row's grid is expanded and all flags start false, so every grid starts
	 * collapsed. There must be one entry per item of mDataList.
	 */
	private List<Boolean> mGridShowList;
	
	public ProjectTypeAdapter(Context context,List<IndustryBean> list,TagGridAdapter.OnSelectListener listener,ListView listview){
		mContext = context;
		mDataList = list;
		mListener = listener;
		mListView = listview;
		mInflater = LayoutInflater.from(mContext);
		mListAdapter = new ArrayList<TagGridAdapter>();
		initGridShowList();
	}
	/**
	 * An existing list object is reused, and only its entries are reset to one false per current
	 * item.
	 */
	private void initGridShowList(){
		if(mGridShowList == null){
			mGridShowList = new ArrayList<Boolean>();
		}else{
			mGridShowList.clear();
		}
		for(int i=0;i<mDataList.size();i++){
			mGridShowList.add(false);
		}
	}
	/**
	 * Returns the live cache, which can be shorter than the data list when later rows were never
	 * bound.
	 */
	public List<TagGridAdapter> getTagAdapters(){
		return mListAdapter;
	}
	/**
	 * Resets the expansion flags and drops the cached grid adapters, so rows get grids of the new
	 * tag lists.
	 */
	public void resetList(List<IndustryBean> list){
		mDataList.clear();
		mDataList.addAll(list);
		mListAdapter.clear();
		initGridShowList();
	}
	@Override
	public int getCount() {
		return mDataList == null?0:mDataList.size();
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		HodlerView hodlerView;
		if(convertView == null){
			hodlerView = new HodlerView();
			convertView = mInflater.inflate(R.layout.experience_type_item, parent,false);
			hodlerView.layType = convertView.findViewById(R.id.lay_type_name);
			hodlerView.typeName = (TextView) convertView.findViewById(R.id.txt_project_type);
			hodlerView.imgArrow = (ImageView) convertView.findViewById(R.id.img_indicate_arrow);
			hodlerView.gridView = (GridView) convertView.findViewById(R.id.tag_gridview);
			convertView.setTag(hodlerView);
		}else{
			hodlerView = (HodlerView) convertView.getTag();
		}
		IndustryBean bean = mDataList.get(position);
		hodlerView.typeName.setText(bean.getTypeName());
		
		TagGridAdapter gridAdapter;
		// A grid adapter is created on first bind and appended, after those of any earlier rows not
		// yet bound, so each sits at its own position. Later binds reuse the cached one.
		if(position >= mListAdapter.size()){
			// E.g. with 2 adapters cached and position 5 bound first, this loop adds adapters for
			// positions 2, 3 and 4, and position 5's adapter then lands at index 5.
			for(int i=mListAdapter.size();i<position;i++){
				mListAdapter.add(new TagGridAdapter(mContext,mDataList.get(i).getTagList(),i,mListener));
			}
			gridAdapter = new TagGridAdapter(mContext,bean.getTagList(),position,mListener);
			mListAdapter.add(gridAdapter);
		}else{
			gridAdapter = mListAdapter.get(position);
		}
		hodlerView.gridView.setAdapter(gridAdapter);
		final ImageView arrow = hodlerView.imgArrow;
		final GridView gridView = hodlerView.gridView;
		final int pos = position;
		// The flag is negated because setGridViewVisible hides the grid when its third argument is
		// true, so a false flag gives a collapsed grid with the down arrow.
		setGridViewVisible(arrow,gridView,!mGridShowList.get(position));
		
		hodlerView.layType.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Passing the current flag hides an expanded grid (true) or shows a collapsed one
				// (false), and flipping it afterward keeps it matching what is shown.
				// setSelection(pos) then brings the tapped row to the top.
				setGridViewVisible(arrow,gridView,mGridShowList.get(pos));
				mGridShowList.set(pos, !mGridShowList.get(pos));
				mListView.setSmoothScrollbarEnabled(true);
				mListView.setSelection(pos);
			}
		});
		return convertView;
	}
	/**
	 * true hides the grid and shows the down arrow, and false shows the grid with the up arrow.
	 */
	private void setGridViewVisible(ImageView imageView,GridView gridView,boolean isShow){
		if(isShow){
			imageView.setImageResource(R.drawable.anli_icon_down);
	        gridView.setVisibility(View.GONE);
		}else{
			imageView.setImageResource(R.drawable.anli_icon_up);
	        gridView.setVisibility(View.VISIBLE);
		}
	}
	
	class HodlerView{
		View layType;
		TextView typeName;
		ImageView imgArrow;
		GridView gridView;
	}
	
	
	
	
}
