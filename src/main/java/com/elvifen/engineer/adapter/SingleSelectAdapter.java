/*
 * Shows a list of strings as rows and marks the row whose index equals mSelectPos. The caller
 * gives the starting selection in the constructor and moves it later. Clicks are not handled here.
 */
package com.elvifen.engineer.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elvifen.engineer.R;

import java.util.List;

/**
 * Rows of labels with a mark on the selected one; -1 selects none. setSelectPos redraws the list.
 */
public class SingleSelectAdapter extends BaseAdapter {

	private Context mContext;
	private List<String> mDataList;
	/**
	 * Any index outside the list marks no row.
	 */
	private int mSelectPos;

	public SingleSelectAdapter(Context context, List<String> list, int selectPos) {
		mContext = context;
		mDataList = list;
		mSelectPos = selectPos;
	}

	public void setSelectPos(int selectPos) {
		mSelectPos = selectPos;
		notifyDataSetChanged();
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
		// Rows are reused, so the text and the mark are set on every call.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.single_select_layout, parent, false);
		}
		((TextView) convertView.findViewById(R.id.txt_name)).setText(mDataList.get(position));
		// The mark is set to shown or hidden on every row, so a reused row never keeps an old
		// mark.
		convertView.findViewById(R.id.img_selected).setVisibility(position == mSelectPos ? View.VISIBLE : View.INVISIBLE);
		return convertView;
	}
}
