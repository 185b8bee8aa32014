/*
 * Wraps a PopupWindow around a ListView of PopMenuItem names. Callers attach click and dismiss
 * listeners, then show it below an anchor view; it closes through dismiss or a touch outside.
 */
package com.elvifen.engineer.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elvifen.engineer.R;
import com.elvifen.engineer.bean.PopMenuItem;

import java.util.List;

/**
 * 下拉弹出菜单：每项显示PopMenuItem的名称
 */
public class CustomPopMenu {

	private PopupWindow mPopupWindow;
	private ListView mListView;

	public CustomPopMenu(Context context, final List<PopMenuItem> items) {
		View view = LayoutInflater.from(context).inflate(R.layout.popmenu_layout, null);
		mListView = (ListView) view.findViewById(R.id.pop_listview);
		// ArrayAdapter fills the text view from each item's toString, so getView writes
		// getItemName over it.
		mListView.setAdapter(new ArrayAdapter<PopMenuItem>(context, R.layout.popmenu_item, R.id.menu_name, items) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View row = super.getView(position, convertView, parent);
				((TextView) row.findViewById(R.id.menu_name)).setText(items.get(position).getItemName());
				return row;
			}
		});
		// The popup is half the screen width and as tall as its rows. It is also focusable, so it
		// takes input while open.
		mPopupWindow = new PopupWindow(view, context.getResources().getDisplayMetrics().widthPixels / 2,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// The background is transparent, so only the inflated layout's own background shows; with
		// setOutsideTouchable, a touch outside closes the popup.
		mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		mPopupWindow.setOutsideTouchable(true);
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		mListView.setOnItemClickListener(listener);
	}

	public void setDismissListener(PopupWindow.OnDismissListener listener) {
		mPopupWindow.setOnDismissListener(listener);
	}

	public void showAsDropDown(View anchor, int xoff, int yoff) {
		mPopupWindow.showAsDropDown(anchor, xoff, yoff);
	}

	public void dismiss() {
		mPopupWindow.dismiss();
	}
}
