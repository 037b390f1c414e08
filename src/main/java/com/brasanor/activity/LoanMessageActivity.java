/*
 * Shows the signed-in user's loans and the details of the one picked in a spinner. On create, a
 * worker thread posts a request keyed by the saved "spcode", reads "accInfoList" into contactlist
 * and adds one spinner entry per loan to loanlist. It then messages loanHandler on the main
 * thread, which binds the spinner. Each selection fills the text views from the matching
 * contactlist object, with spaces stripped and units added. Pmlsmx and mxHandler form a second
 * fetch-then-display pair that fills the same views from the first element of another list. The
 * plan button opens RepaymentPlanActivity with the shown account.
 */
package com.brasanor.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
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
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 贷款信息
 * 
 */
public class LoanMessageActivity extends Activity {

	/**
	 * Holds the activity itself, so the worker threads can read preferences and the handlers can
	 * build the adapter and toasts.
	 */
	private Context context;
	private Spinner spinner;
	private ArrayAdapter<SpinnerData> adapter;
	/**
	 * Spinner entries, filled by GetLoanList in the same order as contactlist, so a spinner
	 * position also indexes contactlist.
	 */
	private List<SpinnerData> loanlist = new ArrayList<SpinnerData>();
	/**
	 * Written by Pmlsmx on a worker thread, then read by mxHandler after its message arrives.
	 */
	private JSONArray pmlslist = null;
	private TextView code;
	private TextView date;
	private TextView status;
	private TextView money;
	private TextView time;
	private TextView repayment;
	private TextView lending;
	private TextView account;
	private TextView rates;
	private TextView methods;
	private TextView principal;
	private TextView empaccount;
	private TextView empname;
	private Button plan;

	/**
	 * requestWindowFeature must run before setContentView, or Android throws. initView runs before
	 * initData so the spinner and its listener exist before loanHandler sets the adapter.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.loanmessage);
		context = this;
		initView();
		initData();
	}

	public void initView() {
		// 创建下拉框
		spinner = (Spinner) findViewById(R.id.loanchoose);
		code = (TextView) findViewById(R.id.loan_message_code);
		date = (TextView) findViewById(R.id.loan_message_date);
		status = (TextView) findViewById(R.id.loan_message_status);
		money = (TextView) findViewById(R.id.loan_message_money);
		time = (TextView) findViewById(R.id.loan_message_time);
		repayment = (TextView) findViewById(R.id.loan_message_repayment);
		lending = (TextView) findViewById(R.id.loan_message_lending);
		account = (TextView) findViewById(R.id.loan_message_account);
		rates = (TextView) findViewById(R.id.loan_message_rates);
		methods = (TextView) findViewById(R.id.loan_message_methods);
		principal = (TextView) findViewById(R.id.loan_message_principal);
		empaccount = (TextView) findViewById(R.id.loan_message_empaccount);
		empname = (TextView) findViewById(R.id.emp_message_empname);
		plan=(Button)findViewById(R.id.loan_plan);
		// Once the adapter is set with data, the spinner selects its first entry and this listener
		// fires, so the first loan's details show without a tap.
		spinner.setOnItemSelectedListener(new SpinnerSelectedListener());

	}

	public void initData() {
		// Android does not allow network calls on the main thread, so the request runs here and
		// reports back through loanHandler.
		new Thread(new GetLoanList()).start();

	}

	// 还款计划数据

	class Pmlsmx implements Runnable {

		public void run() {

			// The selected item's value is the loan account ("hkzh") that GetLoanList stored in
			// it.
			String sqbh = ((SpinnerData) spinner.getSelectedItem()).getValue();
			String validateURL = DataUrlKeys.serverurl + "api/gjj/pmlshtinfo";
			HttpClient hc = new HttpClient();
			hc.add("sqbh", sqbh);

			// If the request fails, the exception is only printed and mxHandler gets no message,
			// so the views keep what they showed before.
			try {
				pmlslist = hc.submit(validateURL).asJSONArray();
				mxHandler.sendEmptyMessage(0);

			} catch (ResponseException e) {

				e.printStackTrace();
			} catch (HttpException e) {

				e.printStackTrace();
			}

		}

	}

	Handler mxHandler = new Handler() {

		public void handleMessage(Message msg) {

			// Every field comes from element 0. A missing key throws JSONException, which skips
			// the remaining setText calls but keeps the ones already made.
			try {
				code.setText(pmlslist.getJSONObject(0).getString("SQBH")
						.toString());
				date.setText(pmlslist.getJSONObject(0).getString("SQRQ")
						.toString());
				status.setText(pmlslist.getJSONObject(0).getString("STATUS")
						.toString());
				money.setText(pmlslist.getJSONObject(0).getString("JKJE")
						.toString());
				time.setText(pmlslist.getJSONObject(0).getString("JKQX")
						.toString());
				repayment.setText(pmlslist.getJSONObject(0).getString("YHJE")
						.toString());
				lending.setText(pmlslist.getJSONObject(0).getString("FDRQ")
						.toString());
				account.setText(pmlslist.getJSONObject(0).getString("HKZH")
						.toString());
				rates.setText(pmlslist.getJSONObject(0).getString("JKYLL")
						.toString());
				methods.setText(pmlslist.getJSONObject(0).getString("HKFS")
						.toString());
				principal.setText(pmlslist.getJSONObject(0).getString("BJYE")
						.toString());
				empaccount.setText(pmlslist.getJSONObject(0)
						.getString("SPACCOUNT").toString());
				empname.setText(pmlslist.getJSONObject(0).getString("SPNAME")
						.toString());

			} catch (JSONException e) {

				e.printStackTrace();
			}

		}
	};

	class SpinnerSelectedListener implements AdapterView.OnItemSelectedListener {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id) {
			// As above, a missing key stops the fields after it from being updated.
			try {

				// position indexes contactlist directly because loanlist was built from it in the
				// same order.
				code.setText(delectSpace(contactlist.getJSONObject(position)
						.getString("hkzh").toString()));
				date.setText(delectSpace(contactlist.getJSONObject(position)
						.getString("jsrq").toString()));
				status.setText(delectSpace(contactlist.getJSONObject(position)
						.getString("htstatus").toString()));
				// Amounts go through judgeDataIsNullAndDelectSpace, so "1 000" shows as "1000 元"
				// and "" shows as "0 元".
				money.setText(judgeDataIsNullAndDelectSpace(contactlist
						.getJSONObject(position).getString("jkje").toString()));
				// The term is in months; spaces are stripped before parsing, so " 120" is shown as
				// "120 月". A term that is not a whole number is shown as it came.
				String string_Time = delectSpace(contactlist.getJSONObject(
						position).getString("jkqx").toString());// 申请贷款的期限
				try {
					int int_Time = Integer.parseInt(string_Time);
					time.setText(int_Time + " 月");
				} catch (NumberFormatException e) {
					time.setText(string_Time + " 月");
				}
				repayment.setText(judgeDataIsNullAndDelectSpace(contactlist
						.getJSONObject(position).getString("yhje").toString()));
				lending.setText(delectSpace(contactlist.getJSONObject(position)
						.getString("qdny").toString()));
				account.setText(delectSpace(contactlist.getJSONObject(position)
						.getString("kkkh").toString()));
				// Spaces are stripped before the unit is added, e.g. " 4.9" becomes "4.9 %".
				rates.setText(delectSpace(contactlist.getJSONObject(position)
						.getString("dklv").toString())
						+ " %");
				methods.setText(delectSpace(contactlist.getJSONObject(position)
						.getString("hkfsmc").toString()));
				principal.setText(judgeDataIsNullAndDelectSpace(contactlist
						.getJSONObject(position).getString("dkye").toString()));
				empaccount.setText(delectSpace(contactlist.getJSONObject(
						position).getString("grzh").toString()));
				empname.setText(delectSpace(contactlist.getJSONObject(position)
						.getString("xm").toString()));

			} catch (JSONException e) {
				// The failure is only logged, and the views keep partly updated values.
				Log.e("e", e.toString());
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {

		}

	}

	// 个人贷款信息
	Handler loanHandler = new Handler() {

		public void handleMessage(Message msg) {

			// Runs on the main thread. The adapter is set even after a failed request, and plan is
			// made visible only when at least one loan was loaded. contactlist is still null when
			// the request or its reply failed.
			adapter = new ArrayAdapter<SpinnerData>(context,
					android.R.layout.simple_spinner_item, loanlist);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spinner.setAdapter(adapter);
			if (loanlist.size() > 0) {
				plan.setVisibility(View.VISIBLE);
			} else if (contactlist == null) {
				Toast.makeText(context, "网络连接失败，请稍后再试！", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(context, "没有个人贷款信息数据", Toast.LENGTH_SHORT).show();
			}
		}
	};

	/**
	 * Written by GetLoanList on the worker thread before it messages loanHandler. It stays null
	 * when the request fails or the reply has no "accInfoList" array.
	 */
	JSONArray contactlist = null;

	class GetLoanList implements Runnable {

		public void run() {

			// The stored "spcode" is sent as the personal account "grzh".
			String spcode = PreferencesUtil.getSharedStringData(context,
					"spcode");
			String validateURL = DataUrlKeys.serverurl;
			HttpClient hc = new HttpClient();

			// The request body is built by string concatenation and sent as the single form field
			// "jsonbody". It carries the account and the app id.
			hc.add("jsonbody",
					"{array : [{grzh:'"
							+ spcode
							+ "' },{appid:'ZIBO'}],transcode : '020104',appid : '"
							+ DataUrlKeys.appid + "'}");
			try {

				// If "accInfoList" is missing, getJSONArray throws before contactlist is assigned,
				// so loanHandler shows the network-failure toast.
				JSONObject res = hc.submit(validateURL).asJSONObject();

				contactlist = res.getJSONArray("accInfoList");
				// Each loan's "hkzh" is both the entry's value and the suffix of its label, so
				// duplicate accounts give duplicate entries. An element without "hkzh" ends the
				// loop, leaving loanlist shorter than contactlist.
				for (int i = 0; i < contactlist.length(); i++) {
					String dm = contactlist.getJSONObject(i).getString("hkzh")
							.toString();
					String mc = "贷款账号："
							+ contactlist.getJSONObject(i).getString("hkzh")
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
			// This sits outside the try, so loanHandler runs after success and failure alike.
			loanHandler.sendEmptyMessage(0);

		}

	}

	/**
	 * Null or empty input gives "0 元". Otherwise spaces are stripped first, so a value of only
	 * spaces, e.g. "  ", becomes "" and then "0 元".
	 */
	private String judgeDataIsNullAndDelectSpace(String ms) {
		String str;
		if (ms == null || "".equals(ms)) {
			ms = "0 元";
		} else {

			ms = delectSpace(ms);
			str = judgeDataIsNull(ms);
			ms = str;
		}

		return ms;
	}

	// 去除空格
	private String delectSpace(String ms) {
		// replaceAll with " " removes only ASCII spaces. Tabs and full-width spaces stay, and a
		// null argument throws.
		String str;
		str = ms.replaceAll(" ", "");
		return str;
	}

	// 判断是否为空，并加上单位
	private String judgeDataIsNull(String ms) {
		// Adds the currency unit, e.g. "250" becomes "250 元".
		String newMS;
		if (ms == null || "".equals(ms)) {
			newMS = "0 元";
		} else {
			newMS = ms + " 元";
		}

		return newMS;
	}

	public void back(View v) {

		finish();
	}
	//还款计划
	public void plan(View view){
		// Passes the loan account shown in code, which the listener set from "hkzh", under the
		// key "hkzh".
		String hkzh = code.getText().toString();

		// This is an explicit intent to RepaymentPlanActivity, started for a result with request
		// code 0.
		Intent intent = new Intent();
		/*
		 * 保存你要携带的数据
		 */
		Bundle bundle = new Bundle();
		bundle.putString("hkzh", hkzh);
		intent.putExtras(bundle);

		intent.setClass(context, RepaymentPlanActivity.class);
		startActivityForResult(intent, 0);
	}
}
