/*
 * Shows the repayment records of one loan account for one year. On start a worker thread fetches
 * the accounts for the stored spcode and loanHandler fills the spinner; a selection, or a press on
 * search, starts GetRepaymentList, which reads the chosen account and the year field, requests
 * that year's records and hands row maps to msgHandler. In the response array element 0 carries
 * the totals, kept in the capitals, interests, dinterests, rtotals and totalnum fields, and each
 * later element becomes one row. msgHandler sets the totals text and a new MyAdapter over
 * mDataArrays, then closes the progress dialog that the request path opened.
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.brasanor.bean.SpinnerData;
import com.brasanor.hfmiszb.R;
import com.brasanor.support.http.HttpClient;
import com.brasanor.support.http.HttpException;
import com.brasanor.support.http.ResponseException;
import com.brasanor.utils.DataUrlKeys;
import com.brasanor.utils.PreferencesUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class RepaymentActivity extends Activity {
	private ListView mListView;
	private TextView total;
	private TextView capital;
	private TextView interest;
	private TextView dinterest;
	private TextView rtotal;
	private EditText paidYear;
	private Spinner spinner;
	private ArrayAdapter<SpinnerData> adapter;
	/**
	 * Rows read by MyAdapter; the list is replaced as a whole, never edited in place.
	 */
	private List<Map> mDataArrays = new ArrayList<Map>();
	/**
	 * Accounts for the spinner, filled by GetLoanList on its worker thread; search does nothing
	 * while this is empty.
	 */
	private List<SpinnerData> loanlist = new ArrayList<SpinnerData>();
	private Context myContext;
	private JSONArray pmlslist = null;
	private MyAdapter mAdapter;
	/**
	 * Totals from element 0 of the last response, reset to "" before each request.
	 */
	private String capitals;
	private String interests;
	private String dinterests;
	private String rtotals;
	/**
	 * Number of record rows, one less than the response array's length.
	 */
	private int totalnum = 0;
	private ProgressDialog proDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.repayment_list);
		myContext = this;
		initView();
		initData();
	}

	public void initView() {
		mListView = (ListView) findViewById(R.id.repaymentlistview);
		mListView.setDividerHeight(20);
		paidYear = (EditText) findViewById(R.id.rm_paid_year);
		spinner = (Spinner) findViewById(R.id.rmchoose);
		total = (TextView) findViewById(R.id.repayment_total);
		capital = (TextView) findViewById(R.id.repayment_capital_text);
		interest = (TextView) findViewById(R.id.repayment_interest_text);
		dinterest = (TextView) findViewById(R.id.repayment_default_text);
		rtotal = (TextView) findViewById(R.id.repayment_total_text);
		Date date = new Date();
		// Date.getYear counts from 1900, so adding 1900 gives the calendar year that prefills the
		// year field.
		int year = date.getYear()+1900;
        paidYear.setText(String.valueOf(year));
		spinner.setOnItemSelectedListener(new SpinnerSelectedListener());
	}

	public void initData() {
		new Thread(new GetLoanList()).start();
	}

	// 为空时返回 0 元，否则去除空格后加上单位
	private String judgeDataIsNullAndDelectSpace(String data) {
		// Spaces are stripped before the empty check in judgeDataIsNull, so " 1 200.50" becomes
		// "1200.50 元" and "   " becomes "0 元".
		if (data == null || "".equals(data)) {
			return "0 元";
		} else {
			return judgeDataIsNull(delectSpace(data));
		}
	}

	// 去除空格
	private String delectSpace(String data) {
		// Only the plain space character is removed; tabs and other whitespace stay.
		data = data.replaceAll(" ", "");
		return data;
	}

	private String judgeDataIsNull(String data) {
		if (data == null || "".equals(data)) {
			return "0 元";
		} else {
			return data + " 元";
		}
	}

	public void back(View v) {
		finish();
	}

	public void search(View v) {
		// The fetch runs only once accounts are loaded, since GetRepaymentList reads the spinner's
		// selected item.
		if(loanlist.size() != 0){
			proDialog = ProgressDialog.show(this, "数据加载中....", "正在更新列表..请稍后....", true, true);
			new Thread(new GetRepaymentList()).start();
		}
	}

	// 贷款账号列表
	class GetLoanList implements Runnable {

		@Override
		public void run() {
			String spcode = PreferencesUtil.getSharedStringData(myContext,
					"spcode");
			String validateURL = DataUrlKeys.serverurl;
			HttpClient hc = new HttpClient();
			// The request sends the stored spcode and a fixed transcode, and each element of the
			// reply's accInfoList gives one account.
			hc.add("jsonbody",
					"{array : [{grzh:'" + spcode
							+ "' },{appid:'ZIBO'}],transcode : '020104',appid : '"
							+ DataUrlKeys.appid + "'}");
			try {
				JSONArray contactlist = hc.submit(validateURL).asJSONObject()
						.getJSONArray("accInfoList");
				// Each hkzh value goes to SpinnerData twice, once as is and once after a fixed
				// prefix. An exception partway keeps the accounts added before it.
				for (int i = 0; i < contactlist.length(); i++) {
					String dm = contactlist.getJSONObject(i).getString("hkzh")
							.toString();
					String mc = "贷款账号："+contactlist.getJSONObject(i).getString("hkzh")
							.toString();
					SpinnerData c = new SpinnerData(dm, mc);
					loanlist.add(c);
				}
			} catch (ResponseException e) {
				e.printStackTrace();
			} catch (HttpException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// The message is sent after a failure too, so loanHandler picks between the empty-list
			// toast and filling the spinner.
			loanHandler.sendEmptyMessage(0);
		}

	}

	Handler loanHandler = new Handler() {
		public void handleMessage(Message msg) {
			if(loanlist.size() < 1){
				Toast.makeText(myContext, "你好， 没有还款明细", Toast.LENGTH_LONG).show();
			}else{
				// Setting the adapter makes the spinner select its first account and report it to
				// SpinnerSelectedListener, which starts the first repayment fetch without a press
				// on search.
				adapter = new ArrayAdapter<SpinnerData>(myContext,
						android.R.layout.simple_spinner_item, loanlist);
				adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				spinner.setAdapter(adapter);
			}
			
		}
	};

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
			} else if(totalnum < 1){
				Toast.makeText(myContext, "你好， 没有还款明细", Toast.LENGTH_LONG).show();
			}
			// Totals are shown as received, without the space stripping and unit that the rows
			// get.
			total.setText("合计：" + totalnum + "笔");
			capital.setText("本金：" + capitals);
			interest.setText("利息：" + interests);
			dinterest.setText("罚息：" + dinterests);
			rtotal.setText("合计：" + rtotals);
			mAdapter = new MyAdapter();
			mListView.setAdapter(mAdapter);
			proDialog.dismiss();
		}
	};

	class SpinnerSelectedListener implements AdapterView.OnItemSelectedListener {
		@Override
		public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			// Each selection, including the first one made when the adapter is set, opens a
			// cancelable dialog and starts a new fetch.
			proDialog = ProgressDialog.show(RepaymentActivity.this, "数据加载中....",
					"正在更新列表..请稍后....", true, true);
			new Thread(new GetRepaymentList()).start();
		}

		@Override
		public void onNothingSelected(AdapterView<?> arg0) {

		}

	}

	class GetRepaymentList implements Runnable {

		@Override
		public void run() {
			// The selected account's value, taken from hkzh, picks the loan; the year text bounds
			// the range, so entering Y asks for Y0101 to Y1231.
			SpinnerData sqxx = (SpinnerData) spinner.getSelectedItem();
			String sqbh = sqxx.getValue();
			String year = paidYear.getText().toString();
			String validateURL = DataUrlKeys.serverurl;
			HttpClient hc = new HttpClient();
			// Nothing of an earlier search is left to show if this one fails.
			pmlslist = null;
			totalnum = 0;
			capitals = interests = dinterests = rtotals = "";
			hc.add("jsonbody",
					"{array : [{dkzh:'" + sqbh
							+"' },{kshkrq:'"+year+"0101'},{jshkrq:'"+year+"1231'},{appid:'ZIBO'}],transcode : '020105',appid : '"
							+ DataUrlKeys.appid + "'}");
			try {
				pmlslist = hc.submit(validateURL).asJSONObject()
						.getJSONArray("accInfoList");
				// Element 0 holds the totals, so 4 elements mean 3 record rows. An empty array
				// gives -1 and getJSONObject(0) throws, leaving the totals at "", yet pmlslist is
				// set, so the handler treats it as a reply with no records.
				totalnum = pmlslist.length() -1;
				// getString throws when a totals field is missing, leaving that total and the
				// later ones at "" while the reply still counts as received.
				capitals = pmlslist.getJSONObject(0).getString("bj").toString();
				interests = pmlslist.getJSONObject(0).getString("lx").toString();
				dinterests = pmlslist.getJSONObject(0).getString("fx").toString();
				rtotals = pmlslist.getJSONObject(0).getString("hj").toString();
			} catch (ResponseException e) {
				Log.e("e", e.toString());
			} catch (HttpException e) {
				Log.e("e", e.toString());
			} catch (JSONException e) {
				Log.e("e", e.toString());
			}
			String date ="";
			String rabstract ="";
			String principal ="";
			String interest ="";
			String dinterest ="";
			String total ="";
			String balance ="";
			String remark ="";
			// A new list is filled because MyAdapter reads mDataArrays directly.
			List<Map> rows = new ArrayList<Map>();
			// The loop starts at 1, past the totals element. A field missing from an element is
			// read as "".
			for(int i = 1 ; pmlslist != null && i < pmlslist.length() ; i ++){
				try {
					date = pmlslist.getJSONObject(i).optString("hkrq").toString();
					rabstract = pmlslist.getJSONObject(i).optString("hklx").toString();
					principal = pmlslist.getJSONObject(i).optString("bj").toString();
					interest = pmlslist.getJSONObject(i).optString("lx").toString();
					dinterest = pmlslist.getJSONObject(i).optString("fx").toString();
					total = pmlslist.getJSONObject(i).optString("hj").toString();
					balance = pmlslist.getJSONObject(i).optString("bjye").toString();
				} catch (JSONException e) {
					Log.e("e", e.toString());
				}
				Map<String, String> map = new HashMap<String, String>();
				   // 以下是key
				   map.put("date", date);
				   map.put("rabstract", rabstract);
				   map.put("principal", principal);
				   map.put("interest", interest);
				   map.put("dinterest", dinterest);
				   map.put("total", total);
				   map.put("balance", balance);
				   map.put("remark", remark);
				   rows.add(map);
			}
			// what is 1 when no array was read, which the handler turns into the network-failure
			// toast.
			msgHandler.sendMessage(msgHandler.obtainMessage(pmlslist == null ? 1 : 0, rows));
		}

	}

	// 自定义适配器继承BaseAdapter
	private class MyAdapter extends BaseAdapter {

		/**
		 * getCount and getView read the mDataArrays field at call time, so the adapter shows
		 * whichever list was assigned last.
		 */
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

		public void refreshData(List<Map> mData) {
			mDataArrays = mData;
			this.notifyDataSetChanged();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row view is inflated on each call, with no parent, and filled from the map at
			// position.
			View view = LayoutInflater.from(RepaymentActivity.this).inflate(
					R.layout.repayment_listview_layout, null);
			 TextView date = (TextView) view.findViewById(R.id.repayment_date);
	         TextView rabstract = (TextView) view.findViewById(R.id.repayment_abstract);
	         TextView principal = (TextView) view.findViewById(R.id.repayment_principal);
	         TextView interest = (TextView) view.findViewById(R.id.repayment_interest);
	         TextView dinterest = (TextView) view.findViewById(R.id.repayment_default_interest);
	         TextView total = (TextView) view.findViewById(R.id.repayment_total);
	         TextView balance = (TextView) view.findViewById(R.id.repayment_balance);
	         TextView remark = (TextView) view.findViewById(R.id.repayment_remark);
	         
	         date.setText(mDataArrays.get(position).get("date").toString());
	         rabstract.setText(mDataArrays.get(position).get("rabstract").toString());
	         // Money columns go through judgeDataIsNullAndDelectSpace, so an empty amount shows as
	         // "0 元"; date, rabstract and remark are shown as stored.
	         principal.setText(judgeDataIsNullAndDelectSpace(mDataArrays.get(position).get("principal").toString()));
	         interest.setText(judgeDataIsNullAndDelectSpace(mDataArrays.get(position).get("interest").toString()));
	         dinterest.setText(judgeDataIsNullAndDelectSpace(mDataArrays.get(position).get("dinterest").toString()));
	         total.setText(judgeDataIsNullAndDelectSpace(mDataArrays.get(position).get("total").toString()));
	         balance.setText(judgeDataIsNullAndDelectSpace(mDataArrays.get(position).get("balance").toString()));
	         remark.setText(mDataArrays.get(position).get("remark").toString());
	         
			return view;
		}
	}

}
