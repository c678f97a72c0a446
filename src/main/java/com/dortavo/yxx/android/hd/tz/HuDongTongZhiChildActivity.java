/*
 * Shows the push messages of one type, taken from the GroupBean passed in the launch extras, for
 * the logged-in user and app. initData fills the list from the local msg table, sorts it newest
 * first and binds it to the ListView; initViewData then sets the title and asks the service for
 * history starting from pushTime. Each fetched row is written back to msg and added to the shared
 * pmList. Pull-to-refresh recomputes pushTime from the table and fetches again. A tap either opens
 * the message's target screen and marks it read, or toggles its entry in checkMap.
 */
package com.dortavo.yxx.android.hd.tz;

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
import com.dortavo.pm.hd.PmHuDongTongZhiChildAdapter_1;
import com.dortavo.yxx.android.R;
import com.dortavo.yxx.android.application.BaseActivity;
import com.dortavo.yxx.android.db.DBHelper;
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
 * 用于界面显示： 消息更多界面（消息中心的子界面）
 * 消息更多界面的主要区块视图是:标题、消息列表
 * 使用的控件及适配器:SwipeRefreshLayout、ListView、PmHuDongTongZhiChildAdapter_1
 * 所属父类:BaseActivity
 * 所属包名:.hd.tz
 *
 */
public class HuDongTongZhiChildActivity extends BaseActivity {
	private ListView mListView;						//选项条
	private boolean isShowDel = false;   //是否编辑
	private List<YXXPushMessage> pmList;			//推送消息列表
	private PmHuDongTongZhiChildAdapter_1 childAdapter;	//详情界面适配器
	
	private SwipeRefreshLayout mSwipeLayout;
	
	/**
	 * Set by initData from the newest cached message, or by refresh from the table's maximum;
	 * getServiceData sends it with every request, so those two decide which history is fetched.
	 */
	private long pushTime;  // 记录需要拉取推送时间的最大值

	private Button btnBack;
	public TextView tvTitle;
	private Button btnOk;
	private Dialog dlg;
	
	public GroupBean groupBean;
	
	
	private DBHelper helper;
	private String userId,appid;

	/**
	 * Selection flags shared with every adapter instance, keyed by list position minus one.
	 */
	private Map<Integer,Boolean> checkMap;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android needs requestWindowFeature before setContentView, and setFeatureInt after it,
		// for the custom title bar from R.layout.top.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.hd_main_tz);
		this.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.top);
		
		// initView must run first because initData sets the adapter on mListView, and initViewData
		// reads the groupBean that initData sets.
		initView();
		initData();
		initViewData();
		initListener();
	}

	@Override
	protected void onDestroy() {
		if (dlg != null) {
			dlg.dismiss();
		}
		super.onDestroy();
	}
	
	private void initData() {
		Bundle bundle = null;
		// The bundle comes from the "launchBundle" extra when present, as the item click here
		// passes it, otherwise from the plain extras; either must carry "groupbean".
		if(this.getIntent().hasExtra("launchBundle"))
			bundle = this.getIntent().getBundleExtra("launchBundle");
		else bundle = this.getIntent().getExtras();
		
		groupBean = (GroupBean) bundle.getSerializable("groupbean");
		
		checkMap = new HashMap<Integer, Boolean>();
		appid = ParamProviderFactory.getParamProvider().getAppURL();
		userId = LoginUser.getUserid();
		
		helper = new DBHelper(this);
		pmList = new ArrayList<YXXPushMessage>();
		// The user id and appid are bound parameters, while the message type is written into the
		// SQL text.
		String sql = "select * from msg where userId=? and appid=? and msgtype="+groupBean.getTy();
		Cursor c = helper.rawQuery(sql, new String[]{userId, appid});
		while(c.moveToNext()){
			String id = c.getString(c.getColumnIndex("id"));
			String msgcenter = c.getString(c.getColumnIndex("msgcenter"));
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
		paixu(pmList);
		// After paixu, index 0 holds the newest cached message, so pushTime is its time; an empty
		// cache gives 0.
		if(pmList == null || pmList.isEmpty())pushTime = 0;
		else pushTime =  pmList.get(0).getPushTime().getTime();
		childAdapter = new PmHuDongTongZhiChildAdapter_1(this, pmList, isShowDel,checkMap);  //获取适配器
		mListView.setAdapter(childAdapter);
	}

	/**
	 * 初始化主要视图
	 */
	@SuppressLint("InlinedApi")
	private void initView() {
		mListView = (ListView) findViewById(R.id.lv_main_tz);
		mSwipeLayout = (SwipeRefreshLayout) findViewById(R.id.srl_main_tz);
		mSwipeLayout.setColorScheme(android.R.color.holo_blue_bright, android.R.color.holo_green_light,  
		        android.R.color.holo_orange_light, android.R.color.holo_red_light);
		tvTitle = (TextView) findViewById(R.id.tv_top_title);
		
		btnBack = (Button) findViewById(R.id.ib_top_back);
		btnOk = (Button) findViewById(R.id.btn_top_ok);
		btnOk.setVisibility(View.GONE);
	}

	public void initViewData(){
		String title = "";
		// The checks run in order and the first true flag picks the title; isTishen and isFuxi
		// share index 7, isWeike and isShijuan share index 8, and no match gives "通知".
		if(groupBean.isNotice()) title = HuDongTongZhiChildAdapter.titles[3];
		else if(groupBean.isSys()) title = HuDongTongZhiChildAdapter.titles[0];
		else if(groupBean.isGg()) title = HuDongTongZhiChildAdapter.titles[1];
		else if(groupBean.isNews()) title = HuDongTongZhiChildAdapter.titles[2];
		else if(groupBean.isCj()) title = HuDongTongZhiChildAdapter.titles[5];
		else if(groupBean.isZy()) title = HuDongTongZhiChildAdapter.titles[4];
		else if(groupBean.isDajx()) title = HuDongTongZhiChildAdapter.titles[6];
		else if(groupBean.isTishen()) title = HuDongTongZhiChildAdapter.titles[7];
		else if(groupBean.isFuxi()) title = HuDongTongZhiChildAdapter.titles[7];
		else if(groupBean.isWeike()) title = HuDongTongZhiChildAdapter.titles[8];
		else if(groupBean.isShijuan()) title = HuDongTongZhiChildAdapter.titles[8];
		else if(groupBean.isJpbg()) title = HuDongTongZhiChildAdapter.titles[9];
		else if(groupBean.isQjsp()) title = HuDongTongZhiChildAdapter.titles[10];
		else title = "通知";
		tvTitle.setText(title + "");
		getServiceData();
	}
	
	/**
	* 访问webservice取数据
	 */
	public void getServiceData() {
		new ProgressExecutor<PagingResultSetData>(null, R.drawable.progress_bar_loading) {
			public PagingResultSetData execute() throws Exception {
				IMCService service = IMManager.imAppProvider.createIMCService();
				// The query uses the pushTime current at call time and the group type.
				return service.queryPushHistoryByTy(IMManager.getImUrl(), true, pushTime, Integer.MAX_VALUE, groupBean.getTy());
			}
			@Override
			public void doException(Exception ex) {
				DialogUtils.showShortToast(HuDongTongZhiChildActivity.this, ex.getMessage());
				mSwipeLayout.setRefreshing(false);
			}
			@Override
			public void doResult(PagingResultSetData t) {
				try {
					// A DataAccessException thrown while reading rows is passed to doException,
					// which shows its message and stops the refresh spinner.
					BaseRowSet brs = t.getData().toBaseRowSet();
					List<YXXPushMessage> datas = new ArrayList<YXXPushMessage>();
					while (brs.next()) {
						YXXPushMessage pm = rowToPushMsg(brs);
						datas.add(pm);
						ContentValues values = new ContentValues();
						values.put("id", pm.getId());
						// rowToPushMsg leaves the push time null when push_time is 0 or less; such
						// a row is stored with pushtime 0.
						if(pm.getPushTime() == null)values.put("pushtime", 0);
						else values.put("pushtime", pm.getPushTime().getTime());
						values.put("msgcenter", pm.getBody());
						values.put("userId", userId);
						values.put("appid", appid);
						values.put("msgtype", groupBean.getTy());
						values.put("status", pm.getStatus());
						values.put("oper_status", pm.getOpertatus());
						// Every fetched row is written to msg, so the next initData or refresh
						// sees it.
						helper.insert(values, "msg");
					}
					// The new batch joins the entries already in the list, newest first.
					pmList.addAll(datas);
					paixu(pmList);
					// A new adapter is built over the same pmList and checkMap instead of
					// notifying the old one.
					childAdapter = new PmHuDongTongZhiChildAdapter_1(HuDongTongZhiChildActivity.this, pmList, isShowDel, checkMap);
					mListView.setAdapter(childAdapter);
					mSwipeLayout.setRefreshing(false);
				} catch (DataAccessException e) {
					e.printStackTrace();
					doException(e);
				}
			}
		}.start();
	}

	/**
	 * 设置界面按钮监听器
	 */
	private void initListener() {
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		mSwipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				refresh();
			}	        
		    });
		//详情界面监听器
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Outside edit mode a tap opens the message; in edit mode it only toggles
				// selection.
				if(!isShowDel){
					final YXXPushMessage pm = (YXXPushMessage) parent.getItemAtPosition(position);
					// Messages for which isLjcj is true do nothing on tap.
					if(!pm.isLjcj()){
						Map<String,Object> map = IMManager.imAppProvider.getPushAction(HuDongTongZhiChildActivity.this, pm);
						// No map comes back when a push lacks its test number or subject.
						if(map == null) map = new HashMap<String,Object>();
						Bundle b = (Bundle) map.get("bundle");
						Intent intent = (Intent) map.get("intent");
						// With no intent in the map nothing is launched, but an unread message is
						// still marked read below.
						if(intent != null){
							intent.putExtra("launchBundle", b);
							startActivityForResult(intent, 0);
						}
						if(!pm.isRead()){
							new ProgressExecutor<Void>(null, R.drawable.progress_bar_loading) {
								@Override
								public Void execute() throws Exception {
									// The server call comes first, so if it throws, the in-memory
									// and stored status stay unchanged and only a toast shows.
									IMManager.imAppProvider.createIMCService().readPushMsg(pm.getId());
									// Status 7 is set both on the object held in pmList and in the
									// msg table, so the rebuilt adapter and the next load agree.
									pm.setStatus((short) 7);
									helper.modifyMsgStatus(7, pm.getId());
									return null;
								}
								@Override
								public void doException(Exception ex) {
									DialogUtils.showShortToast(HuDongTongZhiChildActivity.this, ex.getMessage());
								}
								@Override
								public void doResult(Void t) {
									childAdapter = new PmHuDongTongZhiChildAdapter_1(HuDongTongZhiChildActivity.this,pmList, isShowDel,checkMap);
									mListView.setAdapter(childAdapter);
								} 
							}.start();
						}
					}
				}else{
					// The entry for position-1 must already be in checkMap; unboxing a missing
					// value throws.
					boolean c = checkMap.get(position-1);
					checkMap.put(position-1, !c);
					childAdapter = new PmHuDongTongZhiChildAdapter_1(HuDongTongZhiChildActivity.this,pmList, isShowDel,checkMap);
					mListView.setAdapter(childAdapter);
				}
			}
		});
	}
	
	@SuppressWarnings("deprecation")
	private void refresh(){
		// Rows whose pushtime is 1 are left out of the maximum, and the type is matched the same
		// way as in initData.
		String sql = "select max(pushtime) as pushtime from msg where userId=? and appid=? and pushtime != 1 and msgtype="+groupBean.getTy();
		Cursor c = helper.rawQuery(sql, new String[]{userId, appid});
		// The aggregate returns one row even when nothing matches, so this branch covers only a
		// cursor with no rows at all.
		if(c.getCount() == 0)pushTime = 0;
		else{
			c.moveToPosition(0);
			pushTime = c.getLong(c.getColumnIndex("pushtime"));
		}
		c.close();
		getServiceData();
	}
	
	/**
	 * Sorts in place, newest push time first. For example, times 5, 9, 7 become 9, 7, 5. Messages
	 * without a push time go last.
	 */
	public static void paixu(List<YXXPushMessage> pmList){
		Collections.sort(pmList, new Comparator<YXXPushMessage>() {
			@Override
			public int compare(YXXPushMessage lhs,YXXPushMessage rhs) {
				if (lhs.getPushTime() == null || rhs.getPushTime() == null)
					return (lhs.getPushTime() == null ? 1 : 0) - (rhs.getPushTime() == null ? 1 : 0);
				// Arguments are swapped so later timestamps sort first, e.g. 9 vs 7 returns
				// negative for lhs=9.
				return rhs.getPushTime().compareTo(lhs.getPushTime());
			}
		});
	}
	
	/**
	 * 将数据行对象，转换为推送消息
	 * 
	 * @param brs
	 *            数据行对象
	 * @return 推送消息
	 */
	public static YXXPushMessage rowToPushMsg(BaseRowSet brs) {
		YXXPushMessage pm = new YXXPushMessage();
		pm.setId(brs.getString("id"));
		pm.setBody(brs.getString("content"));
		pm.setStatus(brs.getShort("status"));
		pm.setOpertatus(brs.getShort("oper_status"));
		long readTime = brs.getLong("read_time");
		// Times of 0 or less leave the field null, as for receive_time and push_time below.
		if (readTime > 0)
			pm.setReadTime(new Timestamp(readTime));
		long sj = brs.getLong("receive_time");
		if (sj > 0)
			pm.setSj(new Timestamp(sj));
		long push_time = brs.getLong("push_time");
		if (push_time > 0)
			pm.setPushTime(new Timestamp(push_time));
		return pm;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Refreshes the current adapter when the activity opened from a tap returns, whatever the
		// result code.
		childAdapter.notifydata();
		super.onActivityResult(requestCode, resultCode, data);
	}
}
