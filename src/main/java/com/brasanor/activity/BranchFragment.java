/*
 * Fragment that loads the stored user's records from a meeting endpoint on a background thread and
 * shows them as a list. Tapping any row swaps MapViewFragment into R.id.main_morecontent.
 * onCreateView reuses a single inflated rootView and detaches it from any old parent. It then
 * wires the click listener and calls initData, which shows a progress dialog and starts GetsqList.
 * GetsqList builds a new list and posts it, and msgHandler swaps that list into mDataArrays and
 * installs a new MyAdapter.
 */
package com.brasanor.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.brasanor.hfmiszb.R;
import com.brasanor.support.http.HttpClient;
import com.brasanor.support.http.HttpException;
import com.brasanor.support.http.ResponseException;
import com.brasanor.utils.CommonUtil;
import com.brasanor.utils.DataUrlKeys;
import com.brasanor.utils.PreferencesUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BranchFragment extends Fragment{
	private static final int COUNT = 6;
	private ProgressDialog proDialog;
	private Context context;
	View rootView;
	/**
	 * This list is replaced as a whole by the handler, never edited in place.
	 */
	private List<Map> mDataArrays = new ArrayList<Map>();
	private MyAdapter mAdapter;
	private ListView mListView;

	
	Handler msgHandler = new Handler(){   
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {  
			// The rows are built off the main thread and handed over here, so the list an
			// attached adapter reads never changes under it.
			mDataArrays = (List<Map>) msg.obj;
			mAdapter = new MyAdapter();
			mListView.setAdapter(mAdapter);
			proDialog.dismiss();
		}
	};
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// rootView is inflated only once per fragment instance, so returning from the back stack
		// reuses it. initData still runs every time, which reloads the list and shows the dialog
		// again.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.branch_list,null);
		}
		// A view can have only one parent. Detaching rootView here avoids an IllegalStateException
		// when the new container adds it.
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}
		// The application context is used for reading preferences and for inflating rows in
		// MyAdapter.
		context = getActivity().getApplicationContext();
		initView();
		initData();
		return rootView;
	}
	
	public void initView() {
		mListView = (ListView) rootView.findViewById(R.id.branchlistview);
		mListView.setOnItemClickListener(branchlistener);
	}

	public void initData() {
		// The dialog is given the activity rather than the application context, because a dialog
		// needs an activity window.
		proDialog = ProgressDialog.show(getActivity(),"数据加载中....","正在更新列表..请稍后....",true,true);
		new Thread(new GetsqList()).start();
	}

	public void back(View v) {
	}
	

	private AdapterView.OnItemClickListener branchlistener=new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Log.e("11111111111111111111", "222222222222222");
			Fragment newFragment = new MapViewFragment();
			FragmentTransaction transaction = getFragmentManager()
					.beginTransaction();
			// The container id belongs to the hosting layout. Because of addToBackStack, back pops
			// MapViewFragment and brings this list back through onCreateView.
			transaction.replace(R.id.main_morecontent, newFragment);
			transaction.addToBackStack(null);
			transaction.commit();
			
		}
		
	};
	
	/**
	 * Static and returns true for every key code; it only logs when the key is back.
	 */
	public static boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Log.d("GameFragmet事件", "OK");
		}
		return true;
	}

	class GetsqList implements Runnable {
		public void run() {
			JSONArray contactlist = null;
			String validateURL = DataUrlKeys.serverurl+"api/meeting/sqmx";
			// The user id saved in shared preferences is sent as the "userid" request parameter.
			String userid = PreferencesUtil.getSharedStringData(context, "userid");
			HttpClient hc = new HttpClient();
			try {
				hc.add("userid",userid);
				JSONObject obj = hc.submit(validateURL).asJSONObject();
				// The response must be an object shaped like {"dataset":{"rows":[...]}}. A missing
				// key throws JSONException, which leaves contactlist null and the list empty.
				contactlist = obj.getJSONObject("dataset").getJSONArray("rows");
			} catch (ResponseException e) {
				e.printStackTrace();
			} catch (HttpException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			String hysname = "";
			String starttime = "";
			String endtime = "";
			String status = "";
			String zynm = "";
			String id = "";

			List<Map> rows = new ArrayList<Map>();
			for (int i = 0; contactlist != null && i < contactlist.length(); i++) {
				// A field missing from a row is read as "".
				try {

					hysname = contactlist.getJSONObject(i).optString("HYSNAME").toString();
					starttime = contactlist.getJSONObject(i).optString("STARTTIME").toString();
					endtime = contactlist.getJSONObject(i).optString("ENDTIME").toString();
					status = contactlist.getJSONObject(i).optString("STATUS").toString();
					zynm = contactlist.getJSONObject(i).optString("ZYNM").toString();
					id = contactlist.getJSONObject(i).optString("ID").toString();

				} catch (JSONException e) {
					e.printStackTrace();
				}
				Map map=new HashMap();
				map.put("hysname",hysname);
				map.put("starttime",starttime);
				map.put("endtime",endtime);
				map.put("status",status);
				map.put("zynm",zynm);
				map.put("id",id);

				rows.add(map);
			}
			// what is always 0, and the row list travels in obj. A failed request yields an empty
			// list without any toast.
			msgHandler.sendMessage(msgHandler.obtainMessage(0, rows));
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
			// Every row is filled with the same fixed strings, so the loaded rows decide only how
			// many rows appear. The dial button calls the fixed number shown.
			View view = LayoutInflater.from(context).inflate(R.layout.branch_listview_layout,null);
			final TextView branchCity= (TextView)view.findViewById(R.id.branch_city);
			final TextView branchBank = (TextView)view.findViewById(R.id.branch_bank);
			final TextView branchAddress = (TextView)view.findViewById(R.id.branch_address);
			final TextView branchPhone = (TextView)view.findViewById(R.id.branch_phone);
			branchCity.setText("南京");
			branchBank.setText("示例银行示例支行");
			branchAddress.setText("示例路1号");
			branchPhone.setText("000-55550100");
			ImageButton myphone=(ImageButton)view.findViewById(R.id.myphone);
			myphone.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String num=branchPhone.getText().toString();
					CommonUtil.dial(context,num);
				}
			});
			return view;
		}
	}	
}
