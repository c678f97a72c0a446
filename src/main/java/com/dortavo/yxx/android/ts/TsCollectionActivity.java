/*
 * Shows the logged-in student's Ts_xxb items as a paged, pull-to-refresh list fetched from
 * XsXxbService.queryXxbList with type 5 and the kmh filter. refresh reloads page 1 and replaces
 * the list, and loadMore fetches the next page and appends it until totalPage is reached. Both run
 * on ProgressExecutor and share the page, totalPage and list fields, handing the list to the
 * adapter in doResult. Pull gestures reach them through testhandler after a one-second delay.
 * Either of two broadcast actions also triggers refresh, and tapping a row opens its detail
 * through TsUtils.
 */
package com.dortavo.yxx.android.ts;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.dortavo.yxx.android.R;
import com.dortavo.yxx.android.main.LoginUser;
import com.dortavo.yxx.android.view.pulltorefresh.PullToRefreshLayout;
import com.dortavo.znfx.xscx.shared.model.DataKmZsd;
import com.dortavo.znpc2.admin.ts.model.Ts_xxb;
import com.dortavo.znpc2.student.ts.service.XsXxbService;

import eb.android.ProgressExecutor;
import eb.client.ClientFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class TsCollectionActivity extends Activity {

	private Button btnBack;
	private TextView tvTitle;
	private ListView lv;
	private PullToRefreshLayout ptrl;
	/**
	 * Shared by the background fetches and the item click. refresh swaps in a new list object,
	 * loadMore appends to the current one, and row clicks index into it by position.
	 */
	private List<Ts_xxb> list = new ArrayList<Ts_xxb>();
	protected static final String TYPE = "type";
	public static final String TITLE = "title";
	private TsListMyAdapter myAdapter;
	/**
	 * One-based page of the last fetch; totalPage is rewritten from every response and caps
	 * loadMore.
	 */
	private int page = 1;
	private int totalPage = 1;
	private int pageSize = 10;
	/**
	 * Passed as the kmh argument of every query; it stays empty in this class.
	 */
	private String kmh = "";
	
	private IntentFilter filter = new IntentFilter();
	private TsFinishReceiver finishReceiver = new TsFinishReceiver();
	/**
	 * A finish broadcast reloads from page 1, passing a null context as the pull-triggered paths
	 * do.
	 */
	private TsFinishReceiver.TsFinishCallBack callBack = new TsFinishReceiver.TsFinishCallBack() {
		@Override
		public void isFinish() {
			refresh(null);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ts_collection_activity);
		//上传大数据限定广播过滤
		filter.addAction("com.txx.tsxxb.uoloadsj");
		//上传掌握状态限定广播过滤
		filter.addAction("com.txx.tsxxb.uoloadzgtzt");
		
		finishReceiver.setCallBack(callBack );
		// Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
		// the activity.
		registerReceiver(finishReceiver, filter);
		
		initView();
		initViewData();
		initListener();

	}

	private void initView() {
		btnBack = (Button) findViewById(R.id.ib_top_back);
		tvTitle = (TextView) findViewById(R.id.tv_top_title);
		ptrl = ((PullToRefreshLayout) findViewById(R.id.refresh_view));
		lv = (ListView) findViewById(R.id.lv_xxb);
	}

	private void initViewData() {
		String title = getIntent().getStringExtra(TITLE);
		tvTitle.setText(title);
		myAdapter = new TsListMyAdapter(this);
		lv.setAdapter(myAdapter);
		// Only the first load passes this activity as the executor's context; later reloads pass
		// null.
		refresh(this);
	}

	private void refresh(final Context context) {
		ProgressExecutor<List<DataKmZsd>> xxb = new ProgressExecutor<List<DataKmZsd>>(context, R.drawable.progress_bar_loading) {

			@Override
			public List<DataKmZsd> execute() throws Exception {
				String ksh = LoginUser.getStudent().getId();
				// Paging is reset before the query; the list from the response then replaces the
				// field outright.
				list.clear();
				page = 1;
				Map<String, Object> map = ClientFactory.createService(XsXxbService.class).queryXxbList(ksh, 5,null, kmh, null, null, page, pageSize);
				// Unboxes the "totalPage" entry; a missing entry would throw NullPointerException
				// during unboxing.
				totalPage = (Integer) map.get("totalPage");
				list = (List<Ts_xxb>) map.get("list");
				return null;
			}

			public void doException(Exception ex) {
				// The pull layout gets 1 after a failure and 0 after success.
				ptrl.refreshFinish(1);
			};

			@Override
			public void doResult(List<DataKmZsd> lxiaotiList) {
				ptrl.refreshFinish(0);
				// The adapter is given the current list object, which refresh has just replaced.
				myAdapter.notifyDate(list);
			}

		};
		xxb.start();
	}

	private void loadMore() {
		ProgressExecutor<List<DataKmZsd>> xxb = new ProgressExecutor<List<DataKmZsd>>(null, R.drawable.progress_bar_loading) {

			@Override
			public List<DataKmZsd> execute() throws Exception {
				String ksh = LoginUser.getStudent().getId();
				// Example with totalPage 3: from page 2 this fetches page 3 and appends it. From
				// page 3 it steps to 4, falls back to 3 without a request, and doResult redraws
				// the unchanged list.
				page++;
				if(page>totalPage){
					page = totalPage;
				}else{
					Map<String, Object> map = ClientFactory.createService(XsXxbService.class).queryXxbList(ksh, 5,null, kmh, null, null, page, pageSize);
					totalPage = (Integer) map.get("totalPage");
					List<Ts_xxb> moreList = (List<Ts_xxb>) map.get("list");
					// Appends in order, so earlier pages stay in front and row positions of loaded
					// items do not shift.
					for (Ts_xxb more : moreList) {
						list.add(more);
					}
				}
				return null;
			}

			@Override
			public void doResult(List<DataKmZsd> lxiaotiList) {
				ptrl.refreshFinish(0);
				myAdapter.notifyDate(list);
			}
			
			public void doException(Exception ex) {
				ptrl.refreshFinish(1);
			};
			
		};
		xxb.start();
	}

	private void initListener() {

		ptrl.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
				// Both gestures post a message delayed by 1000 ms, and the handler then runs
				// refresh or loadMore.
				Message msg = new Message();
				msg.what = REFRESH;
				testhandler.sendMessageDelayed(msg, 1000);
			}

			@Override
			public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
				Message msg = new Message();
				msg.what = LOAD_MORE;
				testhandler.sendMessageDelayed(msg, 1000);
			}
		});

		btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// Stores this activity under the key "TsCollectionActivity" in a shared map before
				// opening the detail for the tapped row's item.
				TsUtils.jxxxContexts.put("TsCollectionActivity",
						TsCollectionActivity.this);
				TsUtils.gotoTsDetail(TsCollectionActivity.this, list.get(arg2),
						false);

			}
		});

	}

	/**
	 * Message codes shared between the pull listener and testhandler.
	 */
	final int REFRESH = 1;
	final int LOAD_MORE = 2;

	@SuppressLint("HandlerLeak")
	Handler testhandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == REFRESH) {
				refresh(null);
			} else if (msg.what == LOAD_MORE) {
				loadMore();
			}
		}

	};

	@Override
	protected void onDestroy() {
		// Any Error or Exception from unregistering is swallowed, so super.onDestroy always runs.
		try {
			unregisterReceiver(finishReceiver);
		} catch (Error e) {
		} catch (Exception e) {
		}
		super.onDestroy();
	}
	
	
}
