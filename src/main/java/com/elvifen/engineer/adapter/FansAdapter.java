/*
 * Supplies the rows of a list of FansBean entries, each showing a head picture and a nickname,
 * with a divider line above every row but the first. Row views are recycled through a HodlerView
 * kept in the view's tag, so each bind resets the picture and the text before filling them. The
 * list passed to the constructor is kept by reference, and resetList and addMore change it in
 * place, so the list view redraws only after the caller notifies the adapter.
 */
package com.elvifen.engineer.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvifen.engineer.R;
import com.elvifen.engineer.bean.FansBean;
import com.elvifen.engineer.util.EImageLoader;

import java.util.List;

/**
 * 粉丝类别
 */
public class FansAdapter extends BaseAdapter {
	/**
	 * Held by reference and changed in place by resetList and addMore, so it must be a modifiable
	 * list.
	 */
	private List<FansBean> mDataList;
	private LayoutInflater mInflater;

	private Context mContext;

	public FansAdapter(Context context, List<FansBean> list) {
		mContext = context;
		mDataList = list;
		mInflater = LayoutInflater.from(mContext);
	}

	public void resetList(List<FansBean> list) {
		mDataList.clear();
		mDataList.addAll(list);
	}

	public void addMore(List<FansBean> list) {
		mDataList.addAll(list);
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
	public View getView(int position, View convertView, ViewGroup parent) {
		HodlerView hodlerView;
		if (convertView == null) {
			hodlerView = new HodlerView();
			convertView = mInflater.inflate(R.layout.fans_list_item, parent, false);
			hodlerView.line = convertView.findViewById(R.id.fans_line);
			hodlerView.imgHeadPic = (ImageView) convertView.findViewById(R.id.engineer_pic);
			hodlerView.nick = (TextView) convertView.findViewById(R.id.engineer_nick);
			convertView.setTag(hodlerView);
		} else {
			hodlerView = (HodlerView) convertView.getTag();
		}

		final FansBean fanBean = mDataList.get(position);

		// Only the first row hides its divider, so no line is drawn above the top item.
		if (position == 0) {
			hodlerView.line.setVisibility(View.GONE);
		} else {
			hodlerView.line.setVisibility(View.VISIBLE);
		}

		// A recycled row may still show the previous fan's picture, so the default logo goes in
		// first and stays whenever the URL is empty.
		hodlerView.imgHeadPic.setImageResource(R.drawable.engineer_default_logo);
		if (!TextUtils.isEmpty(fanBean.getHeadImage())) {
			EImageLoader.getImageLoader(mContext).displayImage(fanBean.getHeadImage(), hodlerView.imgHeadPic);
		}

		// Cleared first so a recycled row does not keep another fan's nickname when this one is
		// empty.
		hodlerView.nick.setText("");
		if (!TextUtils.isEmpty(fanBean.getNickname())) {
			hodlerView.nick.setText(fanBean.getNickname());
		}

		return convertView;
	}

	class HodlerView {
		ImageView imgHeadPic;
		TextView nick;
		View line;
	}

}
