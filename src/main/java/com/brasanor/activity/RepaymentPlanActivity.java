package com.brasanor.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.brasanor.hfmiszb.R;
import com.brasanor.support.http.HttpClient;
import com.brasanor.support.http.HttpException;
import com.brasanor.support.http.ResponseException;
import com.brasanor.utils.DataUrlKeys;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** 还款计划 of the loan account given under the extra "hkzh". */
public class RepaymentPlanActivity extends Activity {
	private ListView mListView;
	private TextView total;
	private List<Map<String, String>> mDataArrays = new ArrayList<Map<String, String>>();
	private ProgressDialog proDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.repayment_plan);
		mListView = (ListView) findViewById(R.id.repaymentplanlistview);
		total = (TextView) findViewById(R.id.plan_total);
		proDialog = ProgressDialog.show(this, "数据加载中....", "正在更新列表..请稍后....", true, true);
		new Thread(new GetPlan()).start();
	}

	public void back(View v) {
		finish();
	}

	// 为空时返回 0 元，否则去除空格后加上单位
	private String judgeDataIsNull(String data) {
		if (data == null || "".equals(data.replaceAll(" ", ""))) {
			return "0 元";
		}
		return data.replaceAll(" ", "") + " 元";
	}

	Handler planHandler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			// A screen the user has left has no window for its dialog and views.
			if (isFinishing()) {
				return;
			}
			mDataArrays = (List<Map<String, String>>) msg.obj;
			if (msg.what == 1) {
				Toast.makeText(RepaymentPlanActivity.this, "网络连接失败，请稍后再试！", Toast.LENGTH_LONG).show();
			} else if (mDataArrays.size() < 1) {
				Toast.makeText(RepaymentPlanActivity.this, "没有还款计划", Toast.LENGTH_LONG).show();
			}
			total.setText("合计：" + mDataArrays.size() + "期");
			mListView.setAdapter(new MyAdapter());
			proDialog.dismiss();
		}
	};

	class GetPlan implements Runnable {
		@Override
		public void run() {
			List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
			boolean failed = true;
			HttpClient hc = new HttpClient();
			hc.add("jsonbody", "{array : [{dkzh:'" + getIntent().getStringExtra("hkzh")
					+ "' },{appid:'ZIBO'}],transcode : '020106',appid : '"
					+ DataUrlKeys.appid + "'}");
			try {
				JSONArray list = hc.submit(DataUrlKeys.serverurl).asJSONObject()
						.getJSONArray("accInfoList");
				for (int i = 0; i < list.length(); i++) {
					JSONObject item = list.getJSONObject(i);
					Map<String, String> map = new HashMap<String, String>();
					map.put("date", item.getString("hkrq"));
					map.put("rabstract", "第" + item.getString("qc") + "期");
					map.put("principal", judgeDataIsNull(item.getString("bj")));
					map.put("interest", judgeDataIsNull(item.getString("lx")));
					map.put("dinterest", judgeDataIsNull(""));
					map.put("total", judgeDataIsNull(item.getString("hj")));
					map.put("balance", judgeDataIsNull(item.getString("bjye")));
					rows.add(map);
				}
				failed = false;
			} catch (ResponseException e) {
				rows.clear();
			} catch (HttpException e) {
				rows.clear();
			} catch (JSONException e) {
				rows.clear();
			}
			planHandler.sendMessage(planHandler.obtainMessage(failed ? 1 : 0, rows));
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

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = LayoutInflater.from(RepaymentPlanActivity.this).inflate(
					R.layout.repayment_listview_layout, null);
			Map<String, String> row = mDataArrays.get(position);
			((TextView) view.findViewById(R.id.repayment_date)).setText(row.get("date"));
			((TextView) view.findViewById(R.id.repayment_abstract)).setText(row.get("rabstract"));
			((TextView) view.findViewById(R.id.repayment_principal)).setText(row.get("principal"));
			((TextView) view.findViewById(R.id.repayment_interest)).setText(row.get("interest"));
			((TextView) view.findViewById(R.id.repayment_default_interest)).setText(row.get("dinterest"));
			((TextView) view.findViewById(R.id.repayment_total)).setText(row.get("total"));
			((TextView) view.findViewById(R.id.repayment_balance)).setText(row.get("balance"));
			((TextView) view.findViewById(R.id.repayment_remark)).setText("");
			return view;
		}
	}
}
