/*
 * Base for ListView adapters over a caller's list of T; subclasses supply getView and can read the
 * protected context, list and click callback, which is only stored here.
 */
package com.evnetix.cg.activity.base;

import android.content.Context;
import android.widget.BaseAdapter;
import android.widget.Toast;

import java.util.List;

public abstract class LVBaseAdapter<T> extends BaseAdapter {

	protected Context context;
	protected List<T> list;
	protected OnItemClick onItemClick;

	public LVBaseAdapter(Context context, List<T> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public T getItem(int position) {
		// No null check, unlike getCount: call only with a position below getCount.
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void toast(String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	public void setOnItemClick(OnItemClick onItemClick) {
		this.onItemClick = onItemClick;
	}

	public interface OnItemClick {
		void onItemClick(int position);
	}
}
