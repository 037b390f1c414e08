package com.brasanor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brasanor.hfmiszb.R;

import java.util.LinkedList;
import java.util.Map;

/** News rows: each map's "title" and its "lrrq" date. */
public class MyListViewAdapter extends BaseAdapter {
	private Context context;
	private LinkedList<Map> data;

	public MyListViewAdapter(Context context, LinkedList<Map> data) {
		this.context = context;
		this.data = data;
	}

	public void refreshData(LinkedList<Map> data) {
		this.data = data;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			view = LayoutInflater.from(context).inflate(R.layout.news_item, parent, false);
		}
		Map item = data.get(position);
		((TextView) view.findViewById(R.id.news_item_title)).setText(item.get("title").toString());
		((TextView) view.findViewById(R.id.news_item_date)).setText(item.get("lrrq").toString());
		return view;
	}
}
