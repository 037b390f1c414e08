/*
 * Lists branches fetched from the server and, once the device has a location fix, opens a map for
 * the branch the user taps. onCreate shows a progress dialog, starts a GetBranchList thread and
 * starts location updates. The thread fills mDataArrays and posts a message, and msgHandler then
 * installs MyAdapter on the main thread and closes the dialog. MyLocationListener stores each fix
 * as latitude and longitude strings. The item click listener needs both to be non-empty before it
 * passes them, with the row's city and address, to MapViewActivity. onDestroy stops the location
 * client.
 */
package com.brasanor.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.brasanor.hfmiszb.R;
import com.brasanor.support.http.HttpClient;
import com.brasanor.support.http.HttpException;
import com.brasanor.support.http.ResponseException;
import com.brasanor.utils.CommonUtil;
import com.brasanor.utils.DataUrlKeys;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class BranchActivity extends Activity{
	private static final int COUNT = 6;
	private ProgressDialog proDialog;
	private Context context;
	/**
	 * Holds one map per branch, with keys city, bank, address and phone. The background thread
	 * writes it, and the adapter and click listener read it after the handler has run.
	 */
	private List<Map> mDataArrays = new ArrayList<Map>();
	private MyAdapter mAdapter;
	private ListView mListView;
	LocationClient mLocClient;
	public MyLocationListener myListener = new MyLocationListener();
	/**
	 * latitude and longitude stay empty until the first fix arrives, and the click listener reads
	 * empty as "no fix yet".
	 */
	String latitude = "";
	String longitude = "";
	
	/**
	 * The handler is created during field initialisation on the main thread, so handleMessage can
	 * touch views and the dialog.
	 */
	Handler msgHandler = new Handler(){   
		@Override
		public void handleMessage(Message msg) {  
			// A screen the user has left has no window for its dialog and views.
			if (isFinishing()) {
				return;
			}
			// what is 1 after a failed request.
			if (msg.what == 1) {
				Toast.makeText(context, "网络连接失败，请稍后再试！", Toast.LENGTH_SHORT).show();
			}
			// A new adapter is built for every message, so the list shows whatever mDataArrays
			// holds at that point. After a failed load that is an empty list.
			mAdapter = new MyAdapter();
			mListView.setAdapter(mAdapter);
			proDialog.dismiss();
		}
	};  
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.branch_list);
		context = BranchActivity.this;
		initView();
		initData();
		initLocation();
	}
	public void initView() {
		mListView = (ListView) findViewById(R.id.branchlistview);
		mListView.setOnItemClickListener(branchlistener);
	}
	public void initData() {
		// The last two arguments make the dialog indeterminate and cancelable, so the user can
		// close it with back before the load finishes.
		proDialog = ProgressDialog.show(BranchActivity.this,"数据加载中....","正在更新列表..请稍后....",true,true);
		new Thread(new GetBranchList()).start();
	}
	
	private AdapterView.OnItemClickListener branchlistener=new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// A tap before the first fix only shows a toast; no intent is sent.
			if (latitude.equals("") || longitude.equals("")) {
				Toast.makeText(context, "系统尚未定位完成，请稍候查询!", Toast.LENGTH_SHORT).show();
			} else {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				// position indexes mDataArrays directly, because the adapter serves rows from that
				// same list in the same order.
				bundle.putString("city", mDataArrays.get(position).get("city").toString());
				bundle.putString("address", mDataArrays.get(position).get("address").toString());
				bundle.putString("latitude", latitude);
				bundle.putString("longitude", longitude);
				intent.putExtras(bundle);
				intent.setClass(context, MapViewActivity.class);
				startActivityForResult(intent,0);
			}
		}
		
	};
	
	public void back(View v){
		this.finish();
	}
	
	public void initLocation() {
		//定位初始化
		mLocClient = new LocationClient(this);
		mLocClient.registerLocationListener(myListener);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 打开gps
		option.setCoorType("bd09ll"); // 设置坐标类型
		// Asks for a new fix about every 1000 ms, and each fix overwrites latitude and longitude.
		option.setScanSpan(1000);
		option.setIsNeedAddress(true);
		mLocClient.setLocOption(option);
		mLocClient.start();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stopping the client ends the periodic updates, so the listener stops being called once
		// the screen is gone.
		mLocClient.stop();
	}

	public class MyLocationListener implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location != null) {
				// The doubles become strings, for example 32.05 becomes "32.05", and travel
				// unchanged in the map intent's bundle.
				latitude = String.valueOf(location.getLatitude());
				longitude = String.valueOf(location.getLongitude());
			}
		}

		public void onReceivePoi(BDLocation poiLocation) {
		}
	}
	
	/**
	 * Runs on a background thread. If the request fails, contactlist stays null, the loop is
	 * skipped and the list ends up empty. The message is still sent so the dialog closes and the
	 * failure is told.
	 */
	class GetBranchList implements Runnable {
		public void run() {
			JSONArray contactlist = null;
			String validateURL = DataUrlKeys.serverurl+"api/gjj/branch";
			HttpClient hc = new HttpClient();
			try {
				contactlist = hc.submit(validateURL).asJSONArray();
			} catch (ResponseException e) {
				e.printStackTrace();
			} catch (HttpException e) {
				e.printStackTrace();
			}
			
			String city = "";
			String bank = "";
			String address = "";
			String phone = "";

			// The list is cleared before refilling, so a repeated load does not duplicate rows.
			mDataArrays.clear();
			for (int i = 0; contactlist != null && i < contactlist.length(); i++) {
				// A field missing from a row is read as "".
				try {
					// city, bank, address and phone are declared outside the loop. If reading row
					// i throws, that row keeps the previous row's values, or "" for the first row.
					city = contactlist.getJSONObject(i).optString("CITY").toString();
					bank = contactlist.getJSONObject(i).optString("BANK").toString();
					address = contactlist.getJSONObject(i).optString("ADDRESS").toString();
					phone = contactlist.getJSONObject(i).optString("PHONE").toString();

				} catch (JSONException e) {
					e.printStackTrace();
				}
				Map map=new HashMap();
				map.put("city",city);
				map.put("bank",bank);
				map.put("address",address);
				map.put("phone",phone);

				mDataArrays.add(map);
			}
			// what is 1 when the request produced no array and 0 otherwise, and the handler shows
			// its toast only for 1.
			msgHandler.sendMessage(msgHandler.obtainMessage(contactlist == null ? 1 : 0));
		}
	}
	
	private class MyAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return mDataArrays.size();
		}

		@Override
		public Object getItem(int position) {
			return mDataArrays.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		public void refreshData(List<Map> mData){
			mDataArrays = mData;
			notifyDataSetChanged();
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Each call inflates a fresh row and ignores convertView, so every row gets its own
			// views and its own dial listener.
			View view = LayoutInflater.from(BranchActivity.this).inflate(R.layout.branch_listview_layout,null);
			final TextView branchCity= (TextView)view.findViewById(R.id.branch_city);
			final TextView branchBank = (TextView)view.findViewById(R.id.branch_bank);
			final TextView branchAddress = (TextView)view.findViewById(R.id.branch_address);
			final TextView branchPhone = (TextView)view.findViewById(R.id.branch_phone);
			branchCity.setText(mDataArrays.get(position).get("city").toString());
			branchBank.setText(mDataArrays.get(position).get("bank").toString());
			branchAddress.setText(mDataArrays.get(position).get("address").toString());
			branchPhone.setText(mDataArrays.get(position).get("phone").toString());
			ImageButton myphone=(ImageButton)view.findViewById(R.id.myphone);
			myphone.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Dials whatever the phone view shows, which is the row's "phone" value and
					// may be "".
					String num=branchPhone.getText().toString();
					CommonUtil.dial(context,num);
				}
			});
			return view;
		}
	}	
}
