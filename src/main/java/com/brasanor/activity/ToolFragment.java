/*
 * Shows a grid of six icon-and-label cells and, when one is tapped, opens WebDetailActivity with
 * that cell's title and a fixed page address as intent extras. While building the view it also
 * starts a background thread that posts a request through HttpClient, keeps the "accInfoList"
 * array from the reply in contactlist, and signals mxHandler. The handler then writes the first
 * entry's "sjbz" value into textView_sjsj on the UI thread. The context field is set in onAttach,
 * which the fragment lifecycle runs before onCreateView, where the adapter needs it.
 */
package com.brasanor.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.brasanor.hfmiszb.R;
import com.brasanor.support.http.HttpClient;
import com.brasanor.utils.DataUrlKeys;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class ToolFragment extends Fragment {
	/**
	 * Set to the host activity in onAttach, then replaced by the application context on each cell
	 * click.
	 */
	public Context context;
	public TextView textView_sjsj;
	/**
	 * Written by the worker thread and read by mxHandler. It stays null until a request succeeds,
	 * and the handler is only signalled after the assignment.
	 */
	private JSONArray contactlist = null;

	/**
	 * Parallel to listName. getData loops over listImg.length, so listName must have at least as
	 * many entries, and index n pairs image n with label n.
	 */
	int[] listImg = { R.drawable.gonggao, R.drawable.jiaocun,
			R.drawable.zhuanyi, R.drawable.tiqu, R.drawable.icon_dkmbz,
			R.drawable.wengti };
	String[] listName = { "最新公告", "缴存明白纸", "转移明白纸", "提取明白纸", "贷款明白纸",
			"常见问题" };

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		View v = inflater.inflate(R.layout.tool, container, false);
		GridView gridView = (GridView) v.findViewById(R.id.tool_gridView);
		textView_sjsj = (TextView) v.findViewById(R.id.textView_tool_sjsj);
		// The request runs asynchronously, so the label is still unfilled when this method
		// returns.
		initData();
		List<Map<String, Object>> item = getData();
		// The from/to arrays map key "itemImage" to R.id.itemImage and "itemName" to R.id.itemName
		// in each grid cell.
		SimpleAdapter simpleAdapter = new SimpleAdapter(context, item,
				R.layout.grid, new String[] { "itemImage", "itemName" },
				new int[] { R.id.itemImage, R.id.itemName });
		gridView.setAdapter(simpleAdapter);
		gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		// With six cells and four columns, the grid shows a row of four and then a row of two.
		gridView.setNumColumns(4);
		gridView.setOnItemClickListener(new CellOnClick());
		return v;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		context = activity;
	}

	/**
	 * Builds one map per index. For example, i = 2 yields the zhuanyi drawable with "转移明白纸", so
	 * the adapter position equals the array index.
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

	private class CellOnClick implements OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Intent intent=new Intent();
			// getActivity() is non-null here because clicks only arrive while the view, and so the
			// fragment, is attached.
			context = getActivity().getApplicationContext();
			try {
				Bundle bundle=new Bundle();
				// Each case number must match the cell order from getData. An unmatched position
				// would leave the bundle empty, and WebDetailActivity would then read null title
				// and url.
				switch (position) {
				case 0:
					bundle.putString("title", "最新公告");
					bundle.putString("url","http://wx.housingfund.example/wechat/query_wx_zsk.do?id=11&column=%E4%B8%9A%E5%8A%A1%E6%B5%81%E7%A8%8B&top=1");					
					break;
				case 1:
					bundle.putString("title", "缴存明白纸");
					bundle.putString("url","http://wx.housingfund.example/wechat/query_wx_zsk.do?id=84&column=%E7%BC%B4%E5%AD%98%E7%B1%BB&parentid=18");					
					break;
				case 2:
					bundle.putString("title", "转移明白纸");
					bundle.putString("url","http://wx.housingfund.example/wechat/query_wx_zsk.do?id=90&column=%E8%B4%B7%E6%AC%BE%E7%B1%BB&parentid=18");					
					break;
				case 3:
					bundle.putString("title", "提取明白纸");
					bundle.putString("url","http://wx.housingfund.example/wechat/query_wx_zsk.do?id=92&column=%E6%8F%90%E5%8F%96%E7%B1%BB&parentid=18");
					break;
				case 4:
					bundle.putString("title", "贷款明白纸");
					bundle.putString("url","http://wx.housingfund.example/wechat/query_wx_zsk.do?id=91&column=%E8%B4%B7%E6%AC%BE%E7%B1%BB&parentid=18");
					break;
				case 5:
					bundle.putString("title", "常见问题");
					bundle.putString("url","http://wx.housingfund.example/wechat/query_wx_zsk.do?id=364&column=%E5%B8%B8%E8%A7%81%E9%97%AE%E9%A2%98&top=1");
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

	// 初始化数据
	public void initData() {
		// A new thread and request start on every call, and onCreateView calls this each time the
		// view is recreated.
		new Thread(new GetDataTime()).start();
	}
	
	/**
	 * A Handler built with no Looper argument binds to the creating thread's looper, here the main
	 * thread, so setText below runs where view changes are allowed. The message content is
	 * ignored.
	 */
	Handler mxHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
					// An empty array or a missing "sjbz" key throws JSONException, which is only
					// printed, and the label keeps its layout text.
					textView_sjsj.setText(contactlist.getJSONObject(0).getString("sjbz").toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};
	
	class GetDataTime implements Runnable {

		public void run() {
			/**
			 * 通过 HttpClient 请求
			 */
			// 请求的服务器地址
			String validateURL = DataUrlKeys.serverurl;
			// 创建 HTTPClient 对象
			HttpClient hc = new HttpClient();
			hc.add("jsonbody", "{array : [{grzh:'' }],transcode : '020340',appid : '"+DataUrlKeys.appid+"'}");
			try {
				// Any failure (network, parsing, missing "accInfoList") is only logged. The
				// handler is then never signalled and the label stays unchanged.
				contactlist = hc.submit(validateURL).asJSONObject().getJSONArray("accInfoList");
				mxHandler.sendEmptyMessage(0);
			} catch (Exception e) {
				Log.e("请求网络错误",e.toString());
			}
		}

	}

}
