/*
 * Supplies a string array to a list, one row per entry, with a divider line above every row except
 * the first.
 */
package com.elvifen.city.selector;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elvifen.engineer.R;

public class AddressAdapter extends BaseAdapter {
	private Context mContext;
	private String[] mDatas;
	public AddressAdapter(Context context, String[] datas){
		this.mContext = context;
		this.mDatas = datas;
	}
	@Override
	public int getCount() {
		// A null array gives an empty list instead of failing.
		return (mDatas != null)?mDatas.length:0;
	}

	@Override
	public Object getItem(int position) {
		return mDatas[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HodlerView hodlerView = null;
		// A row is inflated only when none can be reused; the holder stored in the row's tag
		// spares repeated view lookups on recycled rows.
		if(convertView == null){
			hodlerView = new HodlerView();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.address_item_layout, parent, false);
			hodlerView.line = convertView.findViewById(R.id.item_line);
			hodlerView.address = (TextView) convertView.findViewById(R.id.item_address);
			convertView.setTag(hodlerView);
		}else{
			hodlerView = (HodlerView) convertView.getTag();
		}
		// Visibility is set both ways because a recycled row may come from another position.
		if(position == 0){
			hodlerView.line.setVisibility(View.GONE);
		}else {
			hodlerView.line.setVisibility(View.VISIBLE);
		}
		hodlerView.address.setText(mDatas[position]);
		return convertView;
	}
	class HodlerView{
		View line;
		TextView address;
	}
}
