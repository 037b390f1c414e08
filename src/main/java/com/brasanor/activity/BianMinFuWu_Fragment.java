/*
 * Shows a three-column grid of four service shortcuts, each an icon with a label, and opens a web
 * page for the cell tapped. onCreateView inflates the layout and pairs listImg with listName by
 * index through getData into maps for a SimpleAdapter. It then installs CellOnClick, which turns
 * the tapped position into a title and URL in a Bundle and starts WebDetailActivity with it.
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
import android.widget.GridView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.brasanor.hfmiszb.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

//便民服务界面操作
public class BianMinFuWu_Fragment extends ToolFragment {

	/**
	 * listImg and listName are parallel arrays: entry i of each makes grid cell i. They must keep
	 * the same length and order, because getData loops over listImg's length and indexes listName
	 * with the same i.
	 */
	int[] listImg = new int[] { R.drawable.icon_bszn,
			R.drawable.ic_biz_branch_over,
			R.drawable.credit_calc,
			R.drawable.ic_biz_transact_over};
	String[] listName = new String[] { "热线电话", "业务网点", "贷款试算", "业务预约" };

	public View onCreateView(LayoutInflater inflater, ViewGroup container,

			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.tool, container, false);
		GridView gridView = (GridView) v.findViewById(R.id.tool_gridView);
		textView_sjsj = (TextView) v.findViewById(R.id.textView_tool_sjsj);
		initData();
		List<Map<String, Object>> item = this.getData();
		// The key array and the id array pair up by position, so "itemImage" fills R.id.itemImage
		// and "itemName" fills R.id.itemName. The keys must match the ones getData puts in each
		// map.
		SimpleAdapter simpleAdapter = new SimpleAdapter(context, item,
				R.layout.grid, new String[] { "itemImage", "itemName" },
				new int[] { R.id.itemImage, R.id.itemName });
		gridView.setAdapter(simpleAdapter);
		// A transparent selector: a pressed cell shows no highlight.
		gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		// With four items and three columns, the grid has two rows, and the second row holds a
		// single cell.
		gridView.setNumColumns(3);
		gridView.setOnItemClickListener(new CellOnClick());
		return v;
	}

	/**
	 * Builds one map per icon, in array order, so a cell's position equals its array index. If
	 * listName were shorter than listImg, the loop would throw ArrayIndexOutOfBoundsException.
	 */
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

	private class CellOnClick implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Intent intent = new Intent();
			// The application context is taken at click time, and setClass uses it to build the
			// intent.
			context = BianMinFuWu_Fragment.this.getActivity()
					.getApplicationContext();
			try {
				// 启动
				Bundle bundle = new Bundle();
				// Positions follow the array order, so case n handles listName[n]. Position 3
				// sends an empty title plus an extra "rcolor" of "1" that the other cases leave
				// out. Any position outside 0–3 would launch with an empty bundle.
				switch (position) {
				case 0:
					// 热线电话
					bundle.putString("title", "热线电话");
					bundle.putString("url",
							"http://wx.fund-portal.example/wechat/query_wx_zsk_detail.do?nodedm=363");
					break;

				case 1:
					// 业务网点
					bundle.putString("title", "业务网点");
					bundle.putString("url",
							"http://wx.fund-portal.example/wechat/query_wx_zsk.do?id=15&column=%E4%B8%9A%E5%8A%A1%E7%BD%91%E7%82%B9&top=1");
					break;
				case 2:
					// 贷款试算
					bundle.putString("title", "贷款试算");
					bundle.putString("url",
							"http://wx.fund-portal.example/wechat/wx_dkjsq.do");
					break;
				case 3:
					// 业务预约
					bundle.putString("title", "");
					bundle.putString("url", "http://wx.fund-portal.example/wechat/gjj_ywyy.do?appd=03");
					bundle.putString("rcolor", "1");
					break;
				}

				intent.putExtras(bundle);
				intent.setClass(context, WebDetailActivity.class);
				startActivityForResult(intent, 0);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
