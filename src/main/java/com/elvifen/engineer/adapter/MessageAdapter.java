/*
 * Holds the caller's message list and changes it in place: resetList replaces the contents, for
 * example with a first page, and addMore appends later pages. Neither method redraws, so callers
 * call notifyDataSetChanged after either one.
 */
package com.elvifen.engineer.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elvifen.engineer.R;
import com.elvifen.engineer.bean.MessageBean;

import java.util.List;

/**
 * List of messages or notices: title, time and content of each.
 */
public class MessageAdapter extends BaseAdapter {

	private Context mContext;
	private List<MessageBean> mList;

	public MessageAdapter(Context context, List<MessageBean> list) {
		mContext = context;
		mList = list;
	}

	/**
	 * Clearing and refilling the same list object, rather than swapping it, keeps the caller's
	 * reference and this adapter's pointing at the same data.
	 */
	public void resetList(List<MessageBean> list) {
		mList.clear();
		mList.addAll(list);
	}

	public void addMore(List<MessageBean> list) {
		mList.addAll(list);
	}

	@Override
	public int getCount() {
		// A null list counts as no rows.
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
		// Rows are reused. Every call sets all three texts, so a reused row never shows an older
		// message.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.personal_msg_item, parent, false);
		}
		MessageBean bean = mList.get(position);
		((TextView) convertView.findViewById(R.id.msg_title)).setText(bean.getTitle());
		((TextView) convertView.findViewById(R.id.msg_time)).setText(bean.getCreateTime());
		((TextView) convertView.findViewById(R.id.msg_content)).setText(bean.getContent());
		return convertView;
	}
}
