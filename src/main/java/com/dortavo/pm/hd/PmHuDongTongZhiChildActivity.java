/*
 * Lists the push messages of one type, taken from groupBean.getTy(), for the logged-in user and
 * app URL. initData reads the cached rows from the local msg table, sorts them newest first and
 * shows them. initViewData sets the title and calls getServiceData, which asks IMCService for that
 * type's history, inserts each returned row into msg, merges it into pmList, sorts again and
 * replaces the adapter. Pull-to-refresh recomputes pushTime from the table's newest pushtime and
 * fetches again. Tapping an item opens the action from getPushAction and marks an unread message
 * read on the server and locally, or, while isShowDel is true, flips its checkMap entry.
 */
package com.dortavo.pm.hd;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.dortavo.jsxx.imc.android.IMManager;
import com.dortavo.jsxx.imc.service.IMCService;
import com.dortavo.pm.R;
import com.dortavo.yxx.android.application.BaseActivity;
import com.dortavo.yxx.android.db.DBHelper;
import com.dortavo.yxx.android.hd.tz.GroupBean;
import com.dortavo.yxx.android.hd.tz.HuDongTongZhiChildAdapter;
import com.dortavo.yxx.android.main.LoginUser;
import com.dortavo.yxx.im.entity.YXXPushMessage;

import eb.android.DialogUtils;
import eb.android.ProgressExecutor;
import eb.client.ParamProviderFactory;
import eb.dao.BaseRowSet;
import eb.dao.DataAccessException;
import eb.dao.paging.PagingResultSetData;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 通知子activity
 */
public class PmHuDongTongZhiChildActivity extends BaseActivity {
	
	public TextView tvTitle;
	private Button btnBack,btnOk;
	private Dialog dlg;
	
	private String appid,userId;
	private DBHelper helper;
	private List<YXXPushMessage> pmList;
	private ListView mListView;
	/**
	 * Push time in epoch milliseconds handed to queryPushHistoryByTy; it is 0 when nothing is
	 * cached.
	 */
	private long pushTime;
	/** 下拉刷新的layout */
	private SwipeRefreshLayout mSwipeLayout;
	
	public GroupBean groupBean;
	/**
	 * When true, tapping a row toggles its checkMap entry instead of opening the message.
	 */
	private boolean isShowDel = false;
	private PmHuDongTongZhiChildAdapter_1 childAdapter;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.hd_main_tz);
		this.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.top);
		// Order matters: initView finds mListView before initData sets its adapter, and initData
		// loads groupBean before initViewData reads it and starts the fetch.
		initView();
		initData();
		initViewData();
		initListener();
	}
	@Override
	protected void onDestroy() {
		if (dlg != null)
			dlg.dismiss();
		super.onDestroy();

	}
	
	/**
	 * Checked state per row, keyed by list position minus one and shared with every adapter built
	 * here.
	 */
	private Map<Integer, Boolean> checkMap;
	
	
	
	private void initData() {
		Bundle b;
		// Extras arrive either nested under launchBundle, the same key this activity uses when it
		// launches an item's intent, or directly on the intent.
		if(getIntent().hasExtra("launchBundle")){
			b = getIntent().getBundleExtra("launchBundle");
		}else{
			b = getIntent().getExtras();
		}
		// groupBean must be present; without it the getTy call below throws NullPointerException.
		groupBean = (GroupBean) b.getSerializable("groupbean");
		
		checkMap = new HashMap<Integer, Boolean>();

		appid = ParamProviderFactory.getParamProvider().getAppURL();
		userId = LoginUser.getUserid();
		helper = new DBHelper(this);
		pmList = new ArrayList<YXXPushMessage>();
		// The type is concatenated into the SQL, while userId and appid are bound as parameters.
		String sql="select * from msg where "+"userId=? and appid=? and msgtype="+groupBean.getTy();
		Cursor c = helper.rawQuery(sql, new String[]{userId, appid});
		while(c.moveToNext()){
			String id = c.getString(c.getColumnIndex("id"));
			String msgcenter = c.getString(c.getColumnIndex("msgcenter"));
			// A row stored with pushtime 0 comes back as Timestamp(0), not null, so it sorts as
			// the oldest dated entry rather than last.
			long pushTime = c.getLong(c.getColumnIndex("pushtime"));
			Timestamp timestamp = new Timestamp(pushTime);
			short status = c.getShort(c.getColumnIndex("status"));
			short operstatus = c.getShort(c.getColumnIndex("oper_status"));
			YXXPushMessage pm = new YXXPushMessage();
			pm.setId(id);
			pm.setBody(msgcenter);
			pm.setPushTime(timestamp);
			pm.setStatus(status);
			pm.setOpertatus(operstatus);
			pmList.add(pm);
			
		}
		c.close();
		
		// After sorting, index 0 holds the newest push time, which becomes pushTime; an empty list
		// gives 0.
		paixu(pmList);
		
		if(pmList==null||pmList.isEmpty()){
			pushTime=0;
		}else{
			pushTime = pmList.get(0).getPushTime().getTime();
		}
		childAdapter = new PmHuDongTongZhiChildAdapter_1(this, pmList,isShowDel,checkMap);
		mListView.setAdapter(childAdapter);
	}
	
	@SuppressLint("InlinedApi") private void initView() {
		mListView = (ListView) findViewById(R.id.lv_main_tz);
		mSwipeLayout = (SwipeRefreshLayout) findViewById(R.id.srl_main_tz);
		mSwipeLayout.setColorScheme(android.R.color.holo_blue_bright,
				android.R.color.holo_green_light,
				android.R.color.holo_orange_light, android.R.color.holo_red_light);
		
		tvTitle = (TextView) findViewById(R.id.tv_top_title);
		btnBack = (Button) findViewById(R.id.ib_top_back);
		btnOk = (Button) findViewById(R.id.btn_top_ok);
		btnOk.setVisibility(View.GONE);
	}
	
	
	public void initViewData() {
		String title = "通知";
		// The first matching type wins, and anything unmatched keeps the default title; isTishen
		// and isFuxi share titles[7], isWeike and isShijuan share titles[8], and isGg uses a
		// literal.
		if(groupBean.isNotice()){
			title = HuDongTongZhiChildAdapter.titles[3];
			}else if(groupBean.isSys()){
			title = HuDongTongZhiChildAdapter.titles[0];
			}else if(groupBean.isGg()){
			title = "公告通知";
				}
			else if(groupBean.isNews()){
			title = HuDongTongZhiChildAdapter.titles[2];
			}else if(groupBean.isCj()){
			title = HuDongTongZhiChildAdapter.titles[5];
			}else if(groupBean.isZy()){
			title = HuDongTongZhiChildAdapter.titles[4];
			}else if(groupBean.isDajx()){
			title = HuDongTongZhiChildAdapter.titles[6];
			}else if(groupBean.isTishen()){
			title = HuDongTongZhiChildAdapter.titles[7];
			}else if(groupBean.isFuxi()){
			title = HuDongTongZhiChildAdapter.titles[7];
			}else if(groupBean.isWeike()){
			title = HuDongTongZhiChildAdapter.titles[8];
			}else if(groupBean.isShijuan()){
			title = HuDongTongZhiChildAdapter.titles[8];
			}else if(groupBean.isJpbg()){
			title = HuDongTongZhiChildAdapter.titles[9];
			}else if(groupBean.isQjsp()){
				title = HuDongTongZhiChildAdapter.titles[10];
			}

		tvTitle.setText(new StringBuilder().append(title).toString());
		// The network fetch starts after the cached list is already on screen.
		getServiceData();
	}
	
	public void getServiceData(){
		
		// The value from execute goes to doResult and any exception to doException, and every path
		// stops the swipe-refresh indicator.
		new ProgressExecutor<PagingResultSetData>(null, R.drawable.progress_bar_loading){
			@Override
			public PagingResultSetData execute() throws Exception {
				IMCService service = IMManager.imAppProvider.createIMCService();
				return service.queryPushHistoryByTy(IMManager.getImUrl(),true, pushTime,Integer.MAX_VALUE,groupBean.getTy());
			}

			public void doException(Exception ex) {
				DialogUtils.showShortToast(PmHuDongTongZhiChildActivity.this, ex
						.getMessage());
				mSwipeLayout.setRefreshing(false);
			}

			public void doResult(PagingResultSetData t) {

				try {
					// Each returned row is converted by rowToPushMsg, added to the batch and
					// inserted into msg with this user, app and type, so that refresh and the next
					// initData see it.
					BaseRowSet brs = t.getData().toBaseRowSet();
					List<YXXPushMessage> datas = new ArrayList<YXXPushMessage>();
					while (brs.next()) {
						YXXPushMessage pm = rowToPushMsg(brs);
						datas.add(pm);

						ContentValues values = new ContentValues();
						values.put("id", pm.getId());
						// A message without a push time is stored with pushtime 0.
						if(pm.getPushTime()==null)
						values.put("pushtime", 0);
						else
							values.put("pushtime",pm.getPushTime().getTime() );
						values.put("msgcenter", pm.getBody());
						values.put("userId", userId);
						values.put("appid", appid);
						values.put("msgtype",groupBean.getTy());
						values.put("status", pm.getStatus());
						values.put("oper_status", pm.getOpertatus());
						helper.insert(values, "msg");

					}
					// The new batch joins the existing entries, and the whole list is newest first.
					pmList.addAll(datas);
					paixu(pmList);
					childAdapter = new PmHuDongTongZhiChildAdapter_1(PmHuDongTongZhiChildActivity.this,pmList,isShowDel,checkMap);
					mListView.setAdapter(childAdapter);
					
					mSwipeLayout.setRefreshing(false);
				} catch (DataAccessException e) {
					e.printStackTrace();
					DialogUtils.showShortToast(PmHuDongTongZhiChildActivity.this, e.getMessage());
					mSwipeLayout.setRefreshing(false);
				}
			}
		}.start();
		
		
	}
	
	private void initListener() {
		btnBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				PmHuDongTongZhiChildActivity.this.onBackPressed();
			}
		});
		
		mSwipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			public void onRefresh() {
				refresh();
			}
		});
		
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				
				if(!isShowDel){
					
					final YXXPushMessage pm = (YXXPushMessage) parent.getItemAtPosition(position);
					// Tapping a message for which isLjcj is true does nothing.
					if(!pm.isLjcj()){
						// The returned map carries "intent" and "bundle". The intent may be null,
						// in which case nothing is launched; so may the map, when a push lacks its
						// test number or subject.
						Map<String, Object> map = IMManager.imAppProvider.getPushAction(PmHuDongTongZhiChildActivity.this, pm);
						if(map==null) map = new HashMap<String, Object>();
						Bundle b = (Bundle) map.get("bundle");
						Intent intent = (Intent) map.get("intent");
						if(intent!=null){
							// The bundle travels under launchBundle, the key initData reads first;
							// onActivityResult does not check request code 0.
							intent.putExtra("launchBundle", b);
							startActivityForResult(intent,0);
						}
						// Only unread messages are reported. The server call comes first, so if
						// readPushMsg throws, neither the object's status nor the local row
						// changes and doException shows the error.
						if(!pm.isRead()){
						new ProgressExecutor<Void>(null,R.drawable.progress_bar_loading){
							@Override
							public Void execute() throws Exception {
								IMCService service = IMManager.imAppProvider.createIMCService();
								service.readPushMsg(pm.getId());
								
								// 标记为已读
								pm.setStatus((short) 7);
								helper.modifyMsgStatus(7, pm.getId());
								
								return null;
							}

							@Override
							public void doException(Exception ex) {
								DialogUtils.showShortToast(PmHuDongTongZhiChildActivity.this, ex.getMessage());
							}

							@Override
							public void doResult(Void t) {
								
								// A new adapter is set so that the row redraws with its changed
								// status.
								childAdapter = new PmHuDongTongZhiChildAdapter_1(PmHuDongTongZhiChildActivity.this, pmList,isShowDel,checkMap);
								mListView.setAdapter(childAdapter);								
							}
						}.start();
						}
					}
					
				}else{
					// Tapping position 3 flips key 2. An entry must exist, because unboxing a
					// missing Boolean throws NullPointerException.
					boolean c = checkMap.get(position-1);
					checkMap.put(position-1, !c);
					childAdapter = new PmHuDongTongZhiChildAdapter_1(PmHuDongTongZhiChildActivity.this, pmList,isShowDel,checkMap);
					mListView.setAdapter(childAdapter);
				}
			}
		});
		
	}
	
	
	
	private void refresh(){
		// max() without GROUP BY always yields one row, so getCount is 1 even when no rows match,
		// and the column is then NULL; rows with pushtime 1 are left out of the maximum.
		String sql = "select max(pushtime) as pushtime from msg where userId=? and appid=? and pushtime != 1 "+"and msgtype="+groupBean.getTy();
		Cursor c = helper.rawQuery(sql,new String[]{userId, appid});
		if(c.getCount()==0){
			pushTime = 0;
		}else{
			c.moveToPosition(0);
			pushTime = c.getLong(c.getColumnIndex("pushtime"));
		}
		c.close();
		// The pushTime just computed is the one getServiceData sends.
		getServiceData();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// Runs for any returning activity; childAdapter is already set in initData, before any
		// item can be tapped.
		childAdapter.notifydata();
		
		
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	
	
	/**
	 * 对通知列表根据推送时间排列(从新到旧，无推送时间的排在最后)
	 * 
	 * @param pmList
	 */
	
	public static void paixu(List<YXXPushMessage> pmList) {   
      // The parameters are named in swapped order, so o1.compareTo(o2) sorts descending. When
      // either time is null the dated one comes first, and two nulls compare equal. Times 10,
      // null, 30 become 30, 10, null. Collections.sort is stable, so undated entries keep their
      // relative order.
      java.util.Collections.sort(pmList,new Comparator<YXXPushMessage>(){    
          public int compare(YXXPushMessage o2,YXXPushMessage o1) {  
              if (o1.getPushTime() == null || o2.getPushTime() == null) {
                  return (o1.getPushTime() == null ? 0 : 1) - (o2.getPushTime() == null ? 0 : 1);
              }
              return o1.getPushTime().compareTo(o2.getPushTime());    
          }    
      });    
	}	
	
	
	/**
	 * Builds a message from a service row, using content as the body. read_time, receive_time and
	 * push_time are epoch milliseconds, and any of them at zero or below stays unset, so a message
	 * without a push time sorts last in paixu.
	 */
	public static YXXPushMessage rowToPushMsg(BaseRowSet brs){
		YXXPushMessage pm = new YXXPushMessage();
		pm.setId(brs.getString("id"));
		pm.setBody(brs.getString("content"));
		pm.setStatus(brs.getShort("status"));
		pm.setOpertatus(brs.getShort("oper_status"));
		long l = brs.getLong("read_time");
		if(l>0){
			pm.setReadTime(new Timestamp(l));
		}
		long sj = brs.getLong("receive_time");
		if(sj>0){
			pm.setSj(new Timestamp(sj));
		}
		long push_time = brs.getLong("push_time");
		if(push_time>0){
			pm.setPushTime(new Timestamp(push_time));
		}
		return pm;
	}
	
}
