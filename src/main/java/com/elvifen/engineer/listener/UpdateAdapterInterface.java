package com.elvifen.engineer.listener;

import java.util.List;

/**
 * resetList replaces the data and addMore appends it; refreshing the view is the separate
 * notifyDataSourceChanged step.
 */
public interface UpdateAdapterInterface<T> {
	
	/**
	 * 获得数据源大小
	 * @return
	 */
	public int getDataSize();

	/**
	 * 刷新数据源
	 * @param source
	 */
	public void resetList(List<T> source);

	/**
	 * 添加更多的数据
	 * @param source
	 */
	public void addMore(List<T> source);
	
	/**
	 * 通知适配器数据源改变
	 */
	public void notifyDataSourceChanged();

}
