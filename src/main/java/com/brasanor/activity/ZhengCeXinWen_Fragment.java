/*
 * Two-cell variant of ToolFragment. It reuses the inherited context, textView_sjsj and the
 * background request from initData, but supplies its own arrays, getData and click listener.
 * Because fields hide rather than override, the parent's getData would still read the parent's
 * six-entry arrays, which is why getData is redeclared here. Each tap opens WebDetailActivity with
 * a title and page address, as in the parent.
 */
package com.brasanor.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.brasanor.hfmiszb.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ZhengCeXinWen_Fragment extends ToolFragment {
	/**
	 * These hide ToolFragment's listImg and listName, and the parent's own methods still see its
	 * six-entry arrays.
	 */
	int[] listImg = {R.drawable.xinweng,R.drawable.zhengce};
	String[] listName = { "重要新闻", "政策法规" };

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.tool, container, false);
		GridView gridView = (GridView) v.findViewById(R.id.tool_gridView);
		textView_sjsj = (TextView) v.findViewById(R.id.textView_tool_sjsj);
		// Inherited. It starts the same request and fills the same label once the reply arrives.
		initData();
		List<Map<String, Object>> item = getData();
		SimpleAdapter simpleAdapter = new SimpleAdapter(context, item,
				R.layout.grid, new String[] { "itemImage", "itemName" },
				new int[] { R.id.itemImage, R.id.itemName });
		gridView.setAdapter(simpleAdapter);
		gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		// Two cells in three columns form a single row with one empty slot.
		gridView.setNumColumns(3);
		// The qualified name selects this class's private listener rather than the parent's one of
		// the same name.
		gridView.setOnItemClickListener(new ZhengCeXinWen_Fragment.CellOnClick());
		return v;
	}
	
	// 获取重要新闻、政策法规所需数据
	public List<Map<String, Object>> getData() {
		List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < listImg.length; i++) {
			Map<String, Object> item = new HashMap<String, Object>();
			item.put("itemImage", listImg[i]);
			item.put("itemName", listName[i]);
			items.add(item);
		}
		return items;
	}
	
	// 重要新闻、政策法规监听
	private class CellOnClick implements OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Intent intent=new Intent();
			context = getActivity().getApplicationContext();
			try {
				Bundle bundle=new Bundle();
				// Position 0 opens the news page and 1 the policy page, matching the order of
				// listImg and listName.
				switch (position) {
				case 0:
					bundle.putString("title", "重要新闻");
					bundle.putString("url","http://wx.housingfund.example/wechat/query_wx_zsk.do?id=20&column=%E5%85%AC%E5%91%8A%E5%8A%A8%E6%80%81&top=1");					
					break;
				case 1:
					bundle.putString("title", "政策法规");
					bundle.putString("url","http://wx.housingfund.example/wechat/wx_zsk_index.do?id=19&column=%E6%94%BF%E7%AD%96%E6%B3%95%E8%A7%84&top=1");					
					break;
				default:
					break;
				}
				intent.putExtras(bundle);
				intent.setClass(context, WebDetailActivity.class);
				startActivityForResult(intent,0);
				}catch(Exception e){
					e.printStackTrace();
				}
		}
	}
}
