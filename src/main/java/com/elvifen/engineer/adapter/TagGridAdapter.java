/*
 * Backs a grid of industry tags that the user can toggle on and off, keeping one selected flag per
 * tag in a list parallel to the data list. getView binds each tag's name and selected state and
 * installs a click handler. The handler flips the flag, refreshes the view's selected state and
 * reports the change to the OnSelectListener, along with the adapter's own outer-list position.
 * The listener also supplies the running selection count, which caps new selections at three.
 */
package com.elvifen.engineer.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.elvifen.engineer.R;
import com.elvifen.engineer.bean.IndustryTagBean;

import java.util.ArrayList;
import java.util.List;

public class TagGridAdapter extends BaseAdapter {

	private Context mContext;
	private List<IndustryTagBean> mDataList;

	private LayoutInflater mInflater;

	private OnSelectListener mListener;

	/**
	 * One flag per entry of mDataList, in the same order; initSelectList must run whenever the
	 * data list changes, or get(position) can go out of range.
	 */
	private List<Boolean> mSelectList;
	
	private int mPosition; // 所在list的位置

	public TagGridAdapter(Context ctx, List<IndustryTagBean> list, int position,
			OnSelectListener listener) {
		mContext = ctx;
		mDataList = list;
		mPosition = position;
		mListener = listener;
		mInflater = LayoutInflater.from(mContext);
		initSelectList();
	}

	/**
	 * Rebuilds the flags as all false, sized to the current data, so five tags give five false
	 * entries and every tag starts unselected.
	 */
	public void initSelectList() {
		if (mSelectList == null) {
			mSelectList = new ArrayList<Boolean>();
		} else {
			mSelectList.clear();
		}
		for (int i = 0; i < mDataList.size(); i++) {
			mSelectList.add(false);
		}
	}

	public void resetList(List<IndustryTagBean> list) {
		mDataList.clear();
		mDataList.addAll(list);
		initSelectList();
	}

	@Override
	public int getCount() {
		return mDataList != null ? mDataList.size() : 0;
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
		if (convertView == null) {
			hodlerView = new HodlerView();
			convertView = mInflater.inflate(R.layout.project_tag_item, parent,
					false);
			hodlerView.tagName = (TextView) convertView
					.findViewById(R.id.project_tag_name);
			convertView.setTag(hodlerView);
		} else {
			hodlerView = (HodlerView) convertView.getTag();
		}

		final IndustryTagBean bean = mDataList.get(position);
		hodlerView.tagName.setText(bean.getTagName());

		setTagViewBackGround(hodlerView.tagName, position);
		final TextView txtView = hodlerView.tagName;
		final int pos = position;
		// The listener is set again on every bind so a recycled view reports the position and bean
		// it now shows, not those it was first created for.
		hodlerView.tagName.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only new selections are capped: when this tag is unselected and the listener
				// already reports three, the click is refused and nothing changes, while a
				// selected tag can still be cleared.
				if(!mSelectList.get(pos)&&mListener.getSelectCount()==3){
					Toast.makeText(mContext, "最多只能选择3个标签！", Toast.LENGTH_SHORT).show();
					return;
				}
				
				if (mListener != null) {
					mSelectList.set(pos, !mSelectList.get(pos));
					setTagViewBackGround(txtView, pos);
					// Passes the adapter's outer-list position, not the tag's grid position, with
					// the new flag value read after the toggle.
					mListener.onSelect(bean, mPosition, mSelectList.get(pos));
				}
			}
		});

		return convertView;
	}

	private void setTagViewBackGround(TextView txtView, int position) {
		if (mSelectList.get(position)) {
			txtView.setSelected(true);
		} else {
			txtView.setSelected(false);
		}
	}

	class HodlerView {
		TextView tagName;
	}

	public static interface OnSelectListener {
		public void onSelect(IndustryTagBean bean, int position, boolean isSelect);
		
		public int getSelectCount();
	}
}
