/*
 * Lists environment beans with a label and an address on each row, and shows the check image only
 * on the row at mSelectPos. The selection lives here and not in the beans, so callers move the
 * mark with setSelectPos, which redraws every row.
 */
package com.elvifen.engineer.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elvifen.engineer.R;
import com.elvifen.engineer.bean.EnvBean;

import java.util.List;

/**
 * The server environments to choose from; the selected one is marked.
 */
public class EnvAdapter extends BaseAdapter {

	private Context mContext;
	private List<EnvBean> mList;
	/**
	 * -1 marks no row until setSelectPos is called.
	 */
	private int mSelectPos = -1;

	public EnvAdapter(Context context, List<EnvBean> list) {
		mContext = context;
		mList = list;
	}

	/**
	 * Marks this row and refreshes the list.
	 */
	public void setSelectPos(int pos) {
		mSelectPos = pos;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mList != null ? mList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Rows are reused. Text and mark are set on every call, so a reused row keeps none of its
		// old content.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.env_item_layout, parent, false);
		}
		EnvBean bean = mList.get(position);
		((TextView) convertView.findViewById(R.id.env_name)).setText(bean.getUserName());
		((TextView) convertView.findViewById(R.id.env_url)).setText(bean.getUrl());
		// INVISIBLE rather than GONE keeps the space for the mark, so rows do not shift when the
		// selection moves.
		convertView.findViewById(R.id.img_selected).setVisibility(position == mSelectPos ? View.VISIBLE : View.INVISIBLE);
		return convertView;
	}
}
