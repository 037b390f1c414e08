/*
 * Shows a paged news list. A background thread reads the news array from the cache or the server,
 * turns up to 20 elements into row maps and hands them to newsHandler, which makes them data and
 * rebuilds the adapter. Pull-to-refresh forces a network fetch through the same thread, and
 * load-more appends the next 20 elements of the same array. The response (obj), the array
 * (contactlist), the rows (data) and the paging cursor (minid) are fields shared by the worker
 * thread, the tasks and the handler. Tapping a row opens NewsDetailActivity with that row's id.
 */
package com.brasanor.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Toast;

import com.brasanor.adapter.MyListViewAdapter;
import com.brasanor.hfmiszb.R;
import com.brasanor.support.http.HttpClient;
import com.brasanor.support.http.HttpException;
import com.brasanor.support.http.ResponseException;
import com.brasanor.utils.ACache;
import com.brasanor.utils.DataUrlKeys;
import com.brasanor.widget.RefreshListView;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsFragment extends Fragment implements RefreshListView.IOnRefreshListener,
		RefreshListView.IOnLoadMoreListener {
	private View rootView;
	private RefreshListView mListView;
	private MyListViewAdapter adapter;
	private LinkedList<Map> data;
	private RefreshDataAsynTask mRefreshAsynTask;
	private LoadMoreDataAsynTask mLoadMoreAsynTask;
	private Context context;
	private ProgressDialog proDialog;
	private ACache mCache;
	/**
	 * The last response and its array are written by GetNewsList on a worker thread and read by
	 * the handler and the load-more task; contactlist is the source of the first page and of each
	 * later one.
	 */
	JSONObject obj = null;
	JSONArray contactlist = null;
	String cacheKey = "新闻通讯";
	private int index = 5;
	private int pos = 0;
	/**
	 * maxid is the first element's dm value as an int; minid is the index of the last array
	 * element already turned into a row, and the next page starts after it.
	 */
	private int maxid;
	private int minid;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mCache = ACache.get(getActivity().getApplicationContext());
		// The inflated view is kept and reused when the fragment's view is rebuilt. It must first
		// leave its old parent, because the container's addView throws for a view that still has a
		// parent.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.news_fragment, container,
					false);
		}
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}
		initView();
		// The flag "0" reads the cached response stored under cacheKey. Any other flag sets
		// obj to null and forces a network fetch.
		getnewlist("0");
		return rootView;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	public void initView() {

		mListView = (RefreshListView) rootView.findViewById(R.id.listView);

		mListView.setOnItemClickListener(newsdetaillistener);
		// data starts empty so the adapter has a list before the first fetch arrives.
		data = new LinkedList<Map>();
		refreshNewsView();
		mListView.onLoad();

	}

	public void getnewlist(String flag) {
		if (flag.equals("0")) {
			obj = mCache.getAsJSONObject(cacheKey);
		} else {
			obj = null;
		}
		new Thread(new GetNewsList()).start();
	}

	public void refreshNewsView() {
		// A new adapter is built on whatever list data holds now, so calling this after data is
		// replaced is how new rows reach the screen; the listeners are set again each time.
		context = getActivity().getApplicationContext();
		adapter = new MyListViewAdapter(context, data);
		mListView.setAdapter(adapter);
		mListView.setOnRefreshListener(this);
		mListView.setOnLoadMoreListener(this);
	}

	/**
	 * Bound to the looper of the thread that creates the fragment, so handleMessage runs there and
	 * not on the worker thread.
	 */
	Handler newsHandler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			// A fragment whose tab was left before its list came has no activity to show it in.
			if (!isAdded()) {
				return;
			}
			data = (LinkedList<Map>) msg.obj;
			if (msg.what == 1) {
				Toast.makeText(getActivity(), "网络连接失败，请稍后再试！", Toast.LENGTH_SHORT).show();
			}
			refreshNewsView();
			mListView.onRefreshComplete();
			// More than 20 elements means rows remain past the first page, so false is passed;
			// with 20 or fewer, including the empty array left by a failed fetch, true is passed.
			if (contactlist.length() > 20) {
				mListView.onLoadMoreComplete(false);
			} else {
				mListView.onLoadMoreComplete(true);
			}
		}
	};

	class RefreshDataAsynTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... arg0) {

			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			// getnewlist only starts a thread and returns, so onPostExecute below runs with the
			// rows data held before the refresh; the fetched rows arrive later through
			// newsHandler.
			getnewlist("1");
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// 将数据加载到控件上
			adapter.refreshData(data);
			// 最后通知刷新完毕
			mListView.onRefreshComplete();
		}
	}

	class LoadMoreDataAsynTask extends AsyncTask<Void, Void, Void> {
		// The shown rows plus the loaded ones, filled off the main thread so the list the adapter
		// reads never changes under it.
		private LinkedList<Map> more;

		@Override
		protected Void doInBackground(Void... params) {
			more = new LinkedList<Map>(data);
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			String newsdetail = "";
			String newstitle = "";
			String newsid = "";
			String lrrq = "";
			// The page starts right after minid. With 45 elements, the first load reads indices 20
			// to 39 and leaves minid at 39; the second reads 40 to 44 and stops once minid reaches
			// 44, the last index.
			int j = minid;
			for (int i = j + 1; i < j + 1 + 20; i++) {
				pos++;
				minid++;
				try {
					newsdetail = contactlist.getJSONObject(i).optString(
							"bt").toString();
					newstitle = contactlist.getJSONObject(i).optString("bt")
							.toString();
					newsid = contactlist.getJSONObject(i).optString("dm")
							.toString();
					lrrq = contactlist.getJSONObject(i).optString("lrrq")
							.toString();
				} catch (JSONException e) {
					e.printStackTrace();
				}

				Map<String, String> map = new HashMap<String, String>();
				// 以下是key
				map.put("detail", newsdetail);
				map.put("title", newstitle);
				map.put("id", newsid);
				map.put("lrrq", lrrq);
				more.add(map);
				// minid is advanced before this check, so the row for the last index is added
				// before the loop stops.
				if (minid >= contactlist.length() - 1) {
					break;
				}
				System.out.println(pos);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// The list is swapped in here, on the main thread, while doInBackground only filled
			// its copy.
			data = more;
			adapter.refreshData(data);
			// false means elements remain after minid; an empty array or minid at the last index
			// passes true. In the 45-element example, false follows the first load and true the
			// second.
			if (minid < contactlist.length() - 1
					&& contactlist.length() != 0) {
				mListView.onLoadMoreComplete(false);
			} else {
				mListView.onLoadMoreComplete(true);
			}
		}

	}

	class GetNewsList implements Runnable {

		@Override
		public void run() {
			// A response read by getnewlist("0") from the cache skips the request.
			if (obj != null) {
				try {
					contactlist = obj.getJSONArray("accInfoList");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				String validateURL = DataUrlKeys.serverurl;
				HttpClient hc = new HttpClient();
				hc.add("jsonbody",
						"{array : [{id : '20' }],transcode : '020401',appid : '"
								+ DataUrlKeys.appid + "'}");
				try {
					obj = hc.submit(validateURL).asJSONObject();
					contactlist = obj.getJSONArray("accInfoList");
					// The response is cached under cacheKey only after the array was read
					// successfully. A later "0" load reuses it without a request.
					mCache.put(cacheKey, obj);
				} catch (ResponseException e) {
					e.printStackTrace();
				} catch (HttpException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			// With neither a cached nor a fetched list, an empty list is shown with a failure toast.
			boolean failed = contactlist == null;
			if (failed) {
				contactlist = new JSONArray();
			}
			// The rows go into a new list that newsHandler makes data, then refreshNewsView builds a
			// fresh adapter on it; the list a shown adapter reads never changes under it.
			LinkedList<Map> rows = new LinkedList<Map>();
			String newsdetail = "";
			String newstitle = "";
			String newsid = "";
			String lrrq = "";
			int newslength = contactlist.length();
			// At most 20 rows are shown first; the rest wait for load-more.
			if (newslength > 20) {
				newslength = 20;
			}
			for (int i = 0; i < newslength; i++) {
				if (contactlist.length() > 0) {
					try {
						newsdetail = contactlist.getJSONObject(i)
								.optString("bt").toString();
						if (i == 0) {
							maxid = Integer.valueOf(contactlist.getJSONObject(i)
									.getString("dm").toString());
						}
						// minid ends as the last shown index, 19 for an array of 45 or 6 for an
						// array of 7, and load-more continues after it.
						minid = newslength - 1;
						newstitle = contactlist.getJSONObject(i)
								.optString("bt").toString();
						newsid = contactlist.getJSONObject(i).optString("dm")
								.toString();
						lrrq = contactlist.getJSONObject(i).optString("lrrq")
								.toString();

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				Map<String, String> map = new HashMap<String, String>();
				// 以下是key
				map.put("detail", newsdetail);
				map.put("title", newstitle);
				map.put("id", newsid);
				map.put("lrrq", lrrq);
				rows.add(map);
			}

			// what is 1 when no array was obtained, which makes the handler show the failure
			// toast.
			newsHandler.sendMessage(newsHandler.obtainMessage(failed ? 1 : 0, rows));
		}

	}

	// 重写onRefresh和onLoadMore方法
	@Override
	public void OnRefresh() {
		// A new task is made each time, since an AsyncTask instance can be executed only once.
		mRefreshAsynTask = new RefreshDataAsynTask();
		mRefreshAsynTask.execute(null, null, null);
	}

	@Override
	public void OnLoadMore() {
		mLoadMoreAsynTask = new LoadMoreDataAsynTask();
		mLoadMoreAsynTask.execute(null, null, null);
	}

	private void redirectDetailActivity(int listIndex) {
		Intent intent = new Intent();
		Bundle bundle;
		try {
			// Any exception here, such as a null activity after the fragment is detached or an
			// index past the end of data, is printed and no activity starts.
			context = getActivity().getApplicationContext();
			intent.setClass(context, NewsDetailActivity.class);
			bundle = new Bundle();
			String newsId = data.get(listIndex).get("id").toString();
			bundle.putString("newsId", newsId);
			intent.putExtras(bundle);
			this.startActivityForResult(intent, 0);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	private AdapterView.OnItemClickListener newsdetaillistener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			// The code treats position 0 as holding no row and shifts the rest by one, so position
			// 3 opens data.get(2).
			if (position != 0) {
				redirectDetailActivity(position - 1);
			}
		}
	};
}
