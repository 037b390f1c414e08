package com.brasanor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brasanor.hfmiszb.R;

import java.util.List;

/** Messages received, each row drawn from the left (layout chat_item_left). */
public class ChatMsgViewAdapter extends BaseAdapter {
	private Context context;
	private List<ChatMsgEntity> data;

	public ChatMsgViewAdapter(Context context, List<ChatMsgEntity> data) {
		this.context = context;
		this.data = data;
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
			view = LayoutInflater.from(context).inflate(R.layout.chat_item_left, parent, false);
		}
		ChatMsgEntity entity = data.get(position);
		((TextView) view.findViewById(R.id.chat_sendtime)).setText(entity.getDate());
		((TextView) view.findViewById(R.id.chat_username)).setText(entity.getName());
		((TextView) view.findViewById(R.id.chat_content)).setText(entity.getText());
		return view;
	}
}
