/*
 * Loads one year of deposit records for the account stored under "spcode" and lists them. onCreate
 * fills the year box with the current year and calls initData. initData opens a progress dialog
 * and starts GetDepositList. That thread posts a JSON body, turns each "accInfoList" entry into a
 * map and sets totalnum. It then sends the rows to msgHandler, which replaces mDataArrays, shows
 * the count, installs a fresh MyAdapter and closes the dialog. totalnum is written by the worker
 * before the message is sent, so the handler reads the matching count.
 */
package com.brasanor.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.brasanor.hfmiszb.R;
import com.brasanor.support.http.HttpClient;
import com.brasanor.utils.DataUrlKeys;
import com.brasanor.utils.PreferencesUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class EmpDepositActivity extends Activity {

	/**
	 * Each map holds String values under the keys put in GetDepositList. The list is replaced only
	 * on the main thread and read by MyAdapter.
	 */
	private List<Map> mDataArrays = new ArrayList<Map>();

	private ListView mListView;
	private MyAdapter mAdapter;
	private Context myContext;
	private EditText paidYear;
	private TextView total;
	private int totalnum;
	/**
	 * Each initData replaces it, so the handler dismisses the most recently shown dialog.
	 */
	private ProgressDialog proDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.emp_deposit_list);
		myContext = this;
		initView();
		initData();
	}

	public void initView() {
		mListView = (ListView) findViewById(R.id.depositlistview);
		mListView.setDividerHeight(20);
		total = (TextView) findViewById(R.id.deposit_total);
		paidYear = (EditText) findViewById(R.id.paid_year);
		Date date = new Date();
		// Date.getYear returns the year minus 1900, so adding 1900 gives the four-digit calendar
		// year.
		int year = date.getYear() + 1900;
		paidYear.setText(String.valueOf(year));
	}

	public void initData() {
		// The last two arguments make the dialog indeterminate and cancelable, so the user can
		// close it with back before the data arrives.
		proDialog = ProgressDialog.show(this, "数据加载中....", "正在更新列表..请稍后....",
				true, true);

		new Thread(new GetDepositList()).start();
	}

	public void back(View v) {
		this.finish();
	}

	public void search(View v) {
		initData();
	}

	Handler msgHandler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			// A screen the user has left has no window for its dialog and views.
			if (isFinishing()) {
				return;
			}
			// The rows are built off the main thread and handed over here, so the list the
			// adapter reads never changes under it. what is 1 after a failed request.
			mDataArrays = (List<Map>) msg.obj;
			if (msg.what == 1) {
				Toast.makeText(myContext, "网络连接失败，请稍后再试！", Toast.LENGTH_LONG).show();
			} else if (totalnum<1) {
			    Toast.makeText(myContext, "你好，没有缴存明细", Toast.LENGTH_LONG).show();
			}

			total.setText("合计：" + totalnum + "笔");
			// A new adapter is set instead of notifying the old one, so the ListView re-reads the
			// replaced mDataArrays from scratch.
			mAdapter = new MyAdapter();
			mListView.setAdapter(mAdapter);
			proDialog.dismiss();
		}

	};

	/*
	 * 异步线程，读取缴存明细
	 */
	class GetDepositList implements Runnable {
		@Override
		public void run() {
			JSONArray contactlist = null;
			// The base serverurl is used unchanged, with the transcode and appid values going in
			// the body.
			String validateURL = DataUrlKeys.serverurl;
			String spcode = PreferencesUtil.getSharedStringData(
					EmpDepositActivity.this, "spcode");
			String year = paidYear.getText().toString();

			HttpClient hc = new HttpClient();
			// The start value is the typed year followed by 0101 and the end value is the year
			// followed by 1231. The year text is inserted as typed.
			hc.add("jsonbody",
					"{array : [" + "{grzh:'" + spcode + "' }," + "{start:'"
							+ year + "0101'}," + "{end:'" + year + "1231'}"
							+ "],transcode : '020102'," + "appid : '"
							+ DataUrlKeys.appid + "'" + "}");
			// Any failure, including a reply without "accInfoList", is logged and shows an empty
			// list with a failure toast.
			try {
				contactlist = hc.submit(validateURL).asJSONObject()
						.getJSONArray("accInfoList");

			} catch (Exception e) {
				Log.e("缴存明细-详细数据", e.toString());
			}
			boolean failed = contactlist == null;
			if (failed) {
				contactlist = new JSONArray();
			}
			// Set from the array length before parsing, so it counts every entry.
			totalnum = contactlist.length();
			// These are declared outside the loop. If a JSONException stops an entry partway, the
			// fields not yet read keep the previous entry's values. remark is never assigned and
			// stays "".
			String date = "";
			String type = "";
			String days = "";
			String income = "";
			String expenditure = "";
			String interest = "";
			String balance = "";
			String remark = "";
			String companyname = "";

			List<Map> rows = new ArrayList<Map>();
			for (int i = 0; i < contactlist.length(); i++) {

				// A field missing from an entry is read as "".
				try {
					// optString gives "" for a missing key, and replaceAll removes every space, so
					// "12 345.00" becomes "12345.00".
					date = contactlist.getJSONObject(i).optString("qrrq")
							.toString().replaceAll(" ", "");
					type = contactlist.getJSONObject(i).optString("cllxmc")
							.toString().replaceAll(" ", "");
					days = contactlist.getJSONObject(i).optString("jzny")
							.toString().replaceAll(" ", "");
					income = contactlist.getJSONObject(i).optString("sr")
							.toString().replaceAll(" ", "");
					expenditure = contactlist.getJSONObject(i).optString("zc")
							.toString().replaceAll(" ", "");
					interest = contactlist.getJSONObject(i).optString("lx")
							.toString().replaceAll(" ", "");
					balance = contactlist.getJSONObject(i).optString("grzhye")
							.toString().replaceAll(" ", "");
					companyname = contactlist.getJSONObject(i).optString("dwmc")
							.toString().replaceAll(" ", "");

				} catch (JSONException e) {

					e.printStackTrace();
				}

				Map<String, Object> map = new HashMap<String, Object>();
				map.put("date", date);
				map.put("type", type);
				map.put("days", days);
				map.put("income", income);
				map.put("expenditure", expenditure);
				map.put("interest", interest);
				map.put("balance", balance);
				map.put("remark", remark);
				map.put("companyname", companyname);
				map.put("rqname", "确认日期：");
				rows.add(map);
			}
			// what is 1 when the request failed and 0 otherwise; the built rows travel as msg.obj.
			msgHandler.sendMessage(msgHandler.obtainMessage(failed ? 1 : 0, rows));
		}
	}

	private class MyAdapter extends BaseAdapter {

		public MyAdapter() {
			super();

		}

		@Override
		public int getCount() {
			// The adapter reads the activity's mDataArrays field on each call, so it always sees
			// the list the handler installed last.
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

		/**
		 * It must run on the main thread, because notifyDataSetChanged makes the ListView re-query
		 * the count and rows.
		 */
		public void refreshData(List<Map> mData) {
			mDataArrays = mData;
			this.notifyDataSetChanged();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// A new row view is inflated on every call, and convertView is not reused.
			View view = LayoutInflater.from(EmpDepositActivity.this).inflate(
					R.layout.deposit_listview_item_layout, null);
			TextView date, type, days, income, expenditure, interest, balance, remark, companyname, rqname;
			date = (TextView) view.findViewById(R.id.deposit_date);
			type = (TextView) view.findViewById(R.id.deposit_type);
			days = (TextView) view.findViewById(R.id.deposit_days);
			income = (TextView) view.findViewById(R.id.deposit_income);
			expenditure = (TextView) view.findViewById(R.id.deposit_expenditure);
			interest = (TextView) view.findViewById(R.id.deposit_interest);
			balance = (TextView) view.findViewById(R.id.deposit_balance);
			remark = (TextView) view.findViewById(R.id.deposit_remark);
			companyname = (TextView) view.findViewById(R.id.deposit_companyname);
			rqname = (TextView) view.findViewById(R.id.rqname);

			date.setText(mDataArrays.get(position).get("date").toString());
			type.setText(mDataArrays.get(position).get("type").toString());
			days.setText(mDataArrays.get(position).get("days").toString());

			// The four amount fields go through judgeDataIsNull, so "12.5" shows as "12.5 元" and
			// "" shows as "0 元".
			income.setText(judgeDataIsNull(mDataArrays.get(position)
					.get("income").toString()));
			expenditure.setText(judgeDataIsNull(mDataArrays.get(position)
					.get("expenditure").toString()));
			interest.setText(judgeDataIsNull(mDataArrays.get(position)
					.get("interest").toString()));
			balance.setText((judgeDataIsNull(mDataArrays.get(position)
					.get("balance").toString())));

			remark.setText(mDataArrays.get(position).get("remark").toString());
			companyname.setText(mDataArrays.get(position).get("companyname")
					.toString());
			rqname.setText(mDataArrays.get(position).get("rqname").toString());

			return view;
		}
	}

	/**
	 * Given null or "", it returns "0 元"; any other text gets " 元" appended.
	 */
	private String judgeDataIsNull(String data) {
		if (data != null && !"".equals(data)) {
			return data + " 元";
		} else {
			return "0 元";
		}
	}

}
