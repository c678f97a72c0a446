/*
 * Runs one chat session, either with a single friend or with a group, chosen by the session type
 * in the launch extras. onCreate calls initView, initData, loadData and initListener in that
 * order: initData needs the views, and loadData and the listeners need the ChatPresent that
 * initData builds. ChatPresent does the loading, sending and storing, and reports back through the
 * ChatActivityListListener methods. onRefresh hands those results to handlerPosition, which merges
 * them into mDataArrays, sorts by server time and scrolls the list. Voice messages are recorded
 * through onTouchEvent and the mPollTask timer, which share flag, recordTime and voiceName.
 */
package com.dortavo.yxx.android.hd.hh.chat.tests;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.DateUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewStub;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dortavo.jsxx.imc.android.IMMsg;
import com.dortavo.jsxx.imc.android.ReceiveActivity;
import com.dortavo.jsxx.imc.bean.IM_Friend;
import com.dortavo.jsxx.imc.bean.IM_Qun;
import com.dortavo.yxx.android.R;
import com.dortavo.yxx.android.application.ZnpcApplication;
import com.dortavo.yxx.android.cache.IMFriendCache;
import com.dortavo.yxx.android.db.DBHelperChat;
import com.dortavo.yxx.android.db.DBHelperSession;
import com.dortavo.yxx.android.hd.hh.chat.AddMoreGridViewAdapter;
import com.dortavo.yxx.android.hd.hh.chat.Expressions;
import com.dortavo.yxx.android.hd.hh.chat.FileChooserActivity;
import com.dortavo.yxx.android.hd.hh.chat.InfoPerson;
import com.dortavo.yxx.android.hd.hh.chat.QunZuChengyuanActivity;
import com.dortavo.yxx.android.main.LoginUser;
import com.dortavo.yxx.android.utils.AppMethod;
import com.dortavo.yxx.android.utils.SoundMeter;
import com.dortavo.yxx.android.view.BottomPopmenu;

import eb.android.AndroidUtils;
import eb.android.DefaultCallback;
import eb.android.DialogUtils;
import eb.android.utils.PictureUtils;
import eb.android.view.pulltorefresh.library.PullToRefreshBase;
import eb.android.view.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import eb.android.view.pulltorefresh.library.PullToRefreshListView;
import eb.client.ParamProviderFactory;
import eb.pub.Callback;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The activity passes itself to ChatPresent twice, as the context and again as the last argument.
 * The list-listener callbacks below therefore land here.
 */
public class ChatActivity extends ReceiveActivity implements ChatActivityListListener {
	/**
	 * When the intent carries a bundle under this key, initData reads all session extras from it.
	 * Otherwise it reads them from the intent's own extras.
	 */
	public static final String EXTRA_BUNDLE = "launchBundle";
	public static final String EXTRA_FILE_CHOOSER = "file_chooser";
	/**
	 * Key for the int session type. It is compared with ChatMsgEntity.HUIHUA_TYPE_GR and
	 * HUIHUA_TYPE_QUNZU.
	 */
	public static final String HUIHUA_TYPE = "huihuatype";

	private ZnpcApplication znpc;
	private Button btnRight;
	private PullToRefreshListView mListView;
	private ListView actualListView;
	private Button mBtnSend;
	private Button mBtnCamera;
	private Button mBtnBack;
	private TextView mBtnRcd;
	private EditText mEditTextContent;
	/** 语音的按钮. */
	private Button chatting_mode_btn;
	/**
	 * True while the bottom bar is in voice mode. onTouchEvent only tracks recording gestures when
	 * it is true. chatting_mode_btn toggles it, and the emoji button turns it off.
	 */
	private boolean btn_vocie = false;
	private boolean btn_imm_hide = false;
	private Button ivChatBiaoqing;
	private View viewMore, viewBiaoqing;
	/**
	 * Path of the camera output file. It is set just before the camera is launched and read back
	 * in onActivityResult for REQUEST_CAMERA.
	 */
	private String fn;
	public static final int RESULT_SAVE = 1;
	public static final int RESULT_PARAMERROR = -1;
	/* 请求码 */
	public static final int REQUEST_CAMERA = 0;
	public static final int REQUEST_XC = 1;
	/**
	 * Request code for the image preview started by skipToShowImg. Its result carries the path to
	 * send.
	 */
	public static final int REQUEST_SENDPIC = 3;
	public static final int REQUEST_SENDFILE = 4;
	public static final int RESULT_SAVEPHOTO = 20;
	//需要返回的值
	public static final int POS = 22;
	public static final int RESULT_BACK = 9;
	private LinearLayout del_re;
	private LinearLayout voice_rcd_hint_rcding;
	private LinearLayout voice_rcd_hint_loading;
	private InputMethodManager imm;
	private BottomPopmenu menuWindow;
	/**
	 * Seconds recorded so far. It is reset to 0 on press and grows by 0.3 on each mPollTask tick.
	 */
	private float recordTime;
	// 录音音量大小
	private ImageView volume;
	private View rcChat_popup;
	private ImageView img1;
	private ImageView sc_img1;
	private SoundMeter mSensor;
	/**
	 * Recording state: 1 means idle and 2 means recording. ACTION_DOWN only starts a recording in
	 * state 1, and ACTION_UP only finishes one in state 2.
	 */
	private int flag = 1;

	private ChatMsgViewAdapter mAdapter;
	private Handler mHandler = new Handler();
	/**
	 * Shared message list. The adapter shows it, ChatPresent fills it, and handlerPosition merges
	 * and sorts it.
	 */
	protected List<ChatMsgEntity> mDataArrays = new ArrayList<ChatMsgEntity>();
	// 获取到用户点击列表里的是第几个item, 然后刷新到这个位置
	protected int pos = 0;

	/**
	 * File name of the current recording. It is set on press and used on release, or by
	 * mPollTask's auto-stop, to send or delete the file.
	 */
	private String voiceName;

	private DBHelperChat helper;
	private ChatPresent chatPresent;
	private FrameLayout chatFrame;
	private TextView tvTitle;
	private TextView tvBack;//聊天页面title
	protected int hhType;
	private Button btnCallPhone;
	public IM_Qun qun = null;
	private IM_Friend friend = null;

	private String type = "";
	private String forwardPath = "";
	/**
	 * Receives the messages posted by onRefresh. The handler is created in a field initializer, so
	 * it runs on the thread that builds the activity. arg1 selects between two merge modes.
	 */
	@SuppressLint("HandlerLeak")
	Handler handlerPosition = new Handler() {
		public void handleMessage(android.os.Message msg) {
			int num = msg.arg1;// 主要判断是什么下拉刷新
			@SuppressWarnings("unchecked")
			Map<String, Object> maps = (Map<String, Object>) msg.obj;
			// This local shadows the field. It is whatever list the caller passed to onRefresh.
			final List<ChatMsgEntity> mDataArrays = (List<ChatMsgEntity>) maps.get("mDataArrays");
			final List<ChatMsgEntity> newDataArrays = (List<ChatMsgEntity>) maps.get("newDataArrays");

			// Add-more and new-message loads are merged here. New messages are appended and older
			// ones are prepended, then the list scrolls to its end. Example: 10 rows plus 3 new
			// gives position 13 and setSelection(12), the last row. With no new rows, position
			// stays at the old size.
			if (num == ChatModelImpl.LOADTYPE_ADDMORE_INT || num == ChatModelImpl.LOADTYPE_ADDNEWMSG) {
				int position = mDataArrays.size();// 网络连接不好的情况下
				if (newDataArrays != null && newDataArrays.size() > 0) {
					if (num == ChatModelImpl.LOADTYPE_ADDNEWMSG) {
						mDataArrays.addAll(newDataArrays);
					} else {
						mDataArrays.addAll(0, newDataArrays);
					}
					position = mDataArrays.size();
				}
				// Sorting afterwards keeps the list ordered by server time, whichever end the rows
				// were added at.
				Collections.sort(mDataArrays, new ComparatorTime());
				// 滚动到最后一条数据
				actualListView.setSelection(position - 1);
				notifyDataSetChanged();
			} else {
				if (newDataArrays != null && newDataArrays.size() > 0) {
					mDataArrays.addAll(0, newDataArrays);
				}
				int position = num;
				if (position == 0) {
					Toast.makeText(getBaseContext(), "没有更多消息", Toast.LENGTH_SHORT).show();
				}
				Collections.sort(mDataArrays, new ComparatorTime());
				// 滚动到position
				mListView.onRefreshComplete();
				notifyDataSetChanged();
				final int pos = position;
				// The 300 ms delay lets the list lay out the new rows before selecting one.
				// Example: num 5 selects row 4.
				mListView.postDelayed(new Runnable() {
					@Override
					public void run() {
						// 设定位置
						mListView.setSelection(pos - 1);
					}
				}, 300);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		znpc = (ZnpcApplication)getApplication();
		znpc.addActivity(this);
		ZnpcApplication.setChatActivity(this);
		znpc.setOpenType(1);
		znpc.setTheme();
		setContentView(R.layout.chat_main);
		// Keeps the soft keyboard hidden when the chat opens.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);  
		imm = (InputMethodManager) this.getSystemService(this.INPUT_METHOD_SERVICE);
		initView();
		initData();
		loadData();
		initListener();
	}

	@Override
	protected void onResume() {
		// Clears the unread count each time the chat returns to the foreground.
		super.onResume();
		this.clearNewMsgNum();
	}

	private void initData() {
		// Clears both the message list and the application-wide image path list that skipToShowImg
		// appends to.
		mDataArrays.clear();
		ZnpcApplication.getInstance().getListContent().clear();
		helper = new DBHelperChat(this);
		Bundle bundle = null;
		if (this.getIntent().hasExtra(EXTRA_BUNDLE)) {
			bundle = this.getIntent().getBundleExtra(EXTRA_BUNDLE);
		} else {
			bundle = this.getIntent().getExtras();
		}
		// hhType controls whether the call button shows. It also decides whether getFriendId reads
		// friend or qun.
		hhType = bundle.getInt(HUIHUA_TYPE);
		if(hhType == ChatMsgEntity.HUIHUA_TYPE_GR){
			btnCallPhone.setVisibility(View.VISIBLE);
		}else{
			btnCallPhone.setVisibility(View.GONE);
		}
		// The key may be found in either the intent or the bundle, but the value is always read
		// from the bundle.
		if (this.getIntent().hasExtra("friend") || bundle.containsKey("friend")) {
			friend = (IM_Friend) bundle.getSerializable("friend");
		}
		if (this.getIntent().hasExtra("im_Qun") || bundle.containsKey("im_Qun")) {
			qun = (IM_Qun) bundle.getSerializable("im_Qun");
		}
		if (getIntent().hasExtra("position")) {
			pos = bundle.getInt("position");// 会话页面点过来的会话位置
		}
		// A friend takes precedence over a group for the title text.
		if(friend != null){
			tvBack.setText(friend.getXm());
		}else if(qun != null){
			tvBack.setText(qun.getMc());
		}
		// This must come last, because the presenter needs helper, friend, qun and hhType.
		chatPresent = new ChatPresent(this, helper, friend, qun, hhType, this);
	}
	
	private void loadData(){
		// The adapter is attached before loading, so rows from the local load render on the next
		// notify.
		mAdapter = new ChatMsgViewAdapter(this, mDataArrays, helper, chatPresent);
		actualListView.setAdapter(mAdapter);
		chatPresent.loadFromLocal(mDataArrays, null, null, "addmore");
		
		if(pos==POS){
			if(getIntent().hasExtra("type")){
				type = getIntent().getExtras().getString("type");//转发过来的图片消息type=img,文件过来type=file
			}
			if(getIntent().hasExtra("forwardPath")){
				forwardPath = getIntent().getExtras().getString("forwardPath");//转发过来的消息路径
			}
			// type defaults to "", so nothing is sent when the extra is absent.
			if(type.equals("img")){
				this.sendImage(forwardPath);
			}else if(type.equals("file")){
				this.sendFile(forwardPath);
			}
		}
		// With a network, the server load runs and its callback refreshes the list. Without one,
		// onRefresh is called with no new rows, so the handler only sorts the locally loaded rows
		// and scrolls to the end.
		boolean isNet = AndroidUtils.isNetworkConnect(this);
		if (isNet) {
			Callback<Integer> networkLoadFinish = new DefaultCallback<Integer>(null) {
				@Override
				public void onSuccess(Integer result) {
					notifyDataSetChanged();
				}
			};
			chatPresent.loadFromNetwork(mDataArrays, networkLoadFinish, "addmore", hhType);
		} else {
			onRefresh(mDataArrays, null, ChatModelImpl.LOADTYPE_ADDMORE_INT);
		}
	}

	@Override
	public void onRefresh(List<ChatMsgEntity> mDataArrays, List<ChatMsgEntity> newDataArrays, int num) {
		Map<String, Object> maps = new HashMap<String, Object>();
		Message msg = handlerPosition.obtainMessage();
		maps.put("mDataArrays", mDataArrays);
		maps.put("newDataArrays", newDataArrays);
		msg.arg1 = num;// 主要判断是什么下拉刷新
		msg.obj = maps;
		msg.sendToTarget();
	}
	/**
	 * "清除输入框的文本"
	 */
	public void cleanEdittext() {
		mEditTextContent.setText("");
	}
	/**
	 * 通知列表数据已更新
	 */
	@Override
	public void notifyDataSetChanged() {
		mAdapter.notifyDataSetChanged();
	}
	/**
	 * 完成刷新列表！
	 */
	@Override
	public void onCompleteRefreshListview() {
		// The indicator is closed after a one-second delay, not at once.
		mListView.postDelayed(new Runnable() {
			@Override
			public void run() {
				mListView.onRefreshComplete();
			}
		}, 1000);
	}
	/**
	 * 弹出toast
	 */
	@Override
	public void showToast(String text) {
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 接收到消息
	 */
	@Override
	public boolean onMessageReceive(IMMsg msg) {
		List<ChatMsgEntity> newDataArrays = new ArrayList<ChatMsgEntity>();
		boolean isReceived = false;
		String currentSessionFriendId = this.getFriendId();
		if (msg.isMessage()) {
			if (msg.isSendStatusMessage()) {// 如果是发送状态信息
				isReceived = true;
			} else {// 是聊天信息
				String senderId = IMMsg.getAppUserid(msg.getFrom());
				String receiveId = IMMsg.getReceiveId(msg.getFrom());
				if (currentSessionFriendId != null && currentSessionFriendId.equalsIgnoreCase(receiveId)) {
					isReceived = true;
				}else{
					isReceived = false;
				}
				if (isReceived) {
					chatPresent.saveReceiveMsgToLocal(mDataArrays, newDataArrays, msg, currentSessionFriendId, senderId);
				}
			}
		}
		this.clearNewMsgNum();
		return isReceived;
	}

	/**
	 * Returns the friend id for a single chat and the group id for a group chat. For any other
	 * hhType it returns null.
	 */
	private String getFriendId() {
		String friendId = null;
		if (hhType == ChatMsgEntity.HUIHUA_TYPE_GR) {
			friendId = friend.getFriendid();
		} else if (hhType == ChatMsgEntity.HUIHUA_TYPE_QUNZU) {
			friendId = qun.getQid();
		}
		return friendId;
	}
	/***
	 * 1. 组织发送的文本
	 * 2. 存本地数据库
	 * 3. 封装成IMMsg信息发送到调度服务器
	 * @param text
	 */
	private void sendText(String text) {
		// The text is passed as the content with code 1 and a length of 0.
		chatPresent.sendMessage(this, mDataArrays, null, text, hhType, 1, 0);
	}
	/***
	 * 1. 存本地数据库
	 * 2. 压缩上传图片信息
	 * 
	 * @param imagePath
	 */
	private void sendImage(String imagePath) {
		chatPresent.sendMessage(this, mDataArrays, null, imagePath, hhType, 5, 0);
	}
	
	/**
	 * The extension check is case-sensitive. "a.jpg" goes out with code 5, like sendImage, while
	 * "a.JPG" or "a.pdf" goes out with code 8.
	 */
	private void sendFile(String path){
		if(path.endsWith(".jpg") || path.endsWith(".jpeg") || path.endsWith(".png") || path.endsWith(".pic") || path.endsWith(".gif")){
			chatPresent.sendMessage(this, mDataArrays, null, path, hhType, 5, 0);
		}else{
			chatPresent.sendMessage(this, mDataArrays, null, path, hhType, 8, 0);
		}
	}

	/***
	 * 1. 存本地数据库
	 * 2. 上传amr文件
	 * @param voiceTime
	 * @param voiceName
	 */
	private void sendVoice(int voiceTime, String voiceName) {
		// The duration is passed as the last argument. Any exception is printed and not passed on.
		try {
			chatPresent.sendMessage(this, mDataArrays, null, voiceName, hhType, 3, voiceTime);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	@SuppressLint("SimpleDateFormat")
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		ChatUntils.isSDCard(this);
		if (btn_vocie) {
			int[] location = new int[2];
			// Both the button and del_re positions are window coordinates. They are compared
			// directly with the event's X and Y.
			mBtnRcd.getLocationInWindow(location); // 获取在当前窗口内的绝对坐标
			int btn_rc_Y = location[1];
			int btn_rc_X = location[0];
			int[] del_location = new int[2];
			del_re.getLocationInWindow(del_location);
			int del_Y = del_location[1];
			int del_x = del_location[0];
			if (event.getAction() == MotionEvent.ACTION_DOWN && flag == 1) {
				ChatUntils.isSDCard(this);
				// Only the button's top-left corner is checked. Any point below and to the right
				// of it counts as a press on the button.
				if (event.getY() > btn_rc_Y && event.getX() > btn_rc_X) {
					// 判断手势按下的位置是否是语音录制按钮的范围内
					mBtnRcd.setBackgroundResource(R.drawable.voice_pressed);
					mBtnRcd.setTextColor(getResources().getColor(R.color.wh));
					mBtnRcd.setPadding(0, 0, 0, 0);
					rcChat_popup.setVisibility(View.VISIBLE);
					voice_rcd_hint_loading.setVisibility(View.VISIBLE);
					voice_rcd_hint_rcding.setVisibility(View.GONE);
					recordTime = 0;
					// After 200 ms, the loading hint gives way to the recording hint.
					mHandler.postDelayed(new Runnable() {
						public void run() {
							voice_rcd_hint_loading.setVisibility(View.GONE);
							voice_rcd_hint_rcding.setVisibility(View.VISIBLE);
						}
					}, 200);
					img1.setVisibility(View.VISIBLE);
					del_re.setVisibility(View.GONE);
					// Names have one-second resolution, so two recordings started in the same
					// second get the same file name.
					SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
					String timeStamp = sDateFormat.format(new Date());
					voiceName = timeStamp + ".amr";
					try {
						chatPresent.voiceStart(mHandler,mPollTask, mSensor,voiceName);
					} catch (Exception e) {
						e.printStackTrace();
					}
					// flag moves to 2 even if voiceStart threw, so the next ACTION_UP still runs
					// the release path.
					flag = 2;
				}
			} else if (event.getAction() == MotionEvent.ACTION_UP && flag == 2) {
				// 松开手势时执行录制完成
				mBtnRcd.setBackgroundResource(R.drawable.chat_send_voice_btn);
				mBtnRcd.setTextColor(getResources().getColor(android.R.color.background_dark));
				rcChat_popup.setVisibility(View.GONE);
				// Recording is stopped before the release point is checked, so both cancel and
				// send work on a finished file.
				chatPresent.voiceStop(mHandler, mSleepTask,mPollTask,mSensor, volume);
				// The bounds are inclusive on all four sides of del_re.
				if (event.getY() >= del_Y && event.getY() <= del_Y + del_re.getHeight() && event.getX() >= del_x && event.getX() <= del_x + del_re.getWidth()) {
					rcChat_popup.setVisibility(View.GONE);
					img1.setVisibility(View.VISIBLE);
					del_re.setVisibility(View.GONE);
					flag = 1;
					try {
						File file = new File(ChatUntils.saveVoicePath() + "/" + voiceName);
						if (file.exists()) {
							file.delete();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					voice_rcd_hint_rcding.setVisibility(View.GONE);
					
					flag = 1;
					// recordTime is floored and 2 is added, so a recordTime under 1.0 (fewer than
					// four ticks) gives 2 and is rejected as too short.
					int voiceTime = (int) Math.floor(recordTime) + 2;
					// Example: 4 ticks give recordTime 1.2, then floor 1 plus 2 gives 3, which
					// passes. flag is already back to 1, so returning early here still leaves the
					// state ready for the next press.
					if(voiceTime < 3){//如果语音录制时间很短小于三秒，则提示,并且返回false，
						Toast.makeText(getBaseContext(), "录制时间太短", Toast.LENGTH_SHORT).show();
						return false;
					}
					this.sendVoice(voiceTime, ChatUntils.saveVoicePath() + "/" + voiceName);

					rcChat_popup.setVisibility(View.GONE);
				}
			}
			// Moving above the button shows the cancel area. It switches to the focused background
			// and plays both animations while the finger is inside it.
			if (event.getY() < btn_rc_Y) {// 手势按下的位置不在语音录制按钮的范围内
				Animation mLitteAnimation = AnimationUtils.loadAnimation(this, R.anim.cancel_rc);
				Animation mBigAnimation = AnimationUtils.loadAnimation(this, R.anim.cancel_rc2);
				img1.setVisibility(View.GONE);
				del_re.setVisibility(View.VISIBLE);
				del_re.setBackgroundResource(R.drawable.voice_rcd_cancel_bg);
				if (event.getY() >= del_Y && event.getY() <= del_Y + del_re.getHeight() && event.getX() >= del_x && event.getX() <= del_x + del_re.getWidth()) {
					del_re.setBackgroundResource(R.drawable.voice_rcd_cancel_bg_focused);
					sc_img1.startAnimation(mLitteAnimation);
					sc_img1.startAnimation(mBigAnimation);
				}
			} else {
				img1.setVisibility(View.VISIBLE);
				del_re.setVisibility(View.GONE);
				del_re.setBackgroundResource(0);
			}
		} else if (btn_imm_hide && event.getAction() == MotionEvent.ACTION_DOWN) {
			// 隐藏软键盘
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
		}
		return super.onTouchEvent(event);
	}

	//事件监听
	private void initListener() {
		mBtnBack.setOnClickListener(new OnClickListener() { // 回退
				@Override
				public void onClick(View v) {
					// Back goes through the presenter's exit with the current list, not straight
					// to finish.
					chatPresent.chatExit(mDataArrays,ChatActivity.this);
				}
			});

		btnRight.setOnClickListener(new OnClickListener() {// 跳转到更多信息
				@Override
				public void onClick(View v) {
					Intent intent = null;
					// Single chats open the person page; group chats open the member page built by
					// goToqun.
					if (hhType == ChatMsgEntity.HUIHUA_TYPE_GR) {
						intent = new Intent(getBaseContext(), InfoPerson.class);
						intent.putExtra("friend", friend);
						intent.putExtra("type", "current_chat");
					} else if (hhType == ChatMsgEntity.HUIHUA_TYPE_QUNZU) {
						intent = goToqun(intent);
					}
					startActivity(intent);
				}
			});

		mBtnSend.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The button's label is "发送" only when the text box has text (set in
					// afterTextChanged). In that case it sends. Otherwise it toggles the "more"
					// panel.
					boolean isSend = mBtnSend.getText().equals("发送");
					if (isSend) {
						String contString = mEditTextContent.getText().toString();
						sendText(contString);
					}else{
						//更多功能和表情
						Drawable d;
						d = getResources().getDrawable(R.drawable.chatting_smile_face);
						ivChatBiaoqing.setBackgroundDrawable(d);
						ivChatBiaoqing.setText("");
						ivChatBiaoqing.setTag(0);
						// The tags hold boxed Integers set with setTag(0) or setTag(1), so
						// equals(0) matches. Tag 0 opens the panel and tag 1 closes it.
						if (mBtnSend.getTag().equals(0)) {
							d = getResources().getDrawable(R.drawable.type_select_btn_sel);
							mBtnSend.setBackgroundDrawable(d);
							mBtnSend.setText("");
							mBtnSend.setTag(1);
							
							showViewMore();
							showViewBiaoqingNormal();
						}else if(mBtnSend.getTag().equals(1)){
							d = getResources().getDrawable(R.drawable.type_select_btn_nor);
							mBtnSend.setBackgroundDrawable(d);
							mBtnSend.setText("");
							mBtnSend.setTag(0);
							
							showViewMoreNormal();
							showViewBiaoqingNormal();
						}
						
					}
				}
			});

		 chatting_mode_btn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Switching back to text mode focuses the box, shows the keyboard and scrolls
					// to the bottom. Both panels close either way.
					if (btn_vocie) {
						mBtnRcd.setVisibility(View.GONE);
						mEditTextContent.setVisibility(View.VISIBLE);
						mEditTextContent.setFocusable(true);
						mEditTextContent.setFocusableInTouchMode(true);
						mEditTextContent.requestFocus();
						imm.showSoftInput(mEditTextContent, 0);
						mListView.setSelection(mListView.getCount());
						btn_vocie = false;
						chatting_mode_btn.setBackgroundResource(R.drawable.voice);
					} else {
						mBtnRcd.setVisibility(View.VISIBLE);
						mEditTextContent.setVisibility(View.GONE);
						chatting_mode_btn.setBackgroundResource(R.drawable.write);
						btn_vocie = true;
					}
					
					showViewBiaoqingNormal();
					showViewMoreNormal();
				}
			});

		mBtnRcd.setOnTouchListener(new OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					return false;
				}
			});
		ivChatBiaoqing.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// Opening emoji always leaves voice mode. It also resets the send button to
					// tag 0, so its next tap opens the "more" panel.
					if (btn_vocie) {
						mBtnRcd.setVisibility(View.GONE);
						mEditTextContent.setVisibility(View.VISIBLE);
						btn_vocie = false;
						chatting_mode_btn.setBackgroundResource(R.drawable.voice);
					}
					Drawable d;
					d = getResources().getDrawable(R.drawable.type_select_btn_nor);
					mBtnSend.setBackgroundDrawable(d);
					mBtnSend.setText("");
					mBtnSend.setTag(0);
					
					// The emoji button keeps its own 0/1 tag, toggled the same way as the send
					// button's.
					if (ivChatBiaoqing.getTag().equals(0)) {
						d = getResources().getDrawable(R.drawable.chatting_smile_face_sel);
						ivChatBiaoqing.setBackgroundDrawable(d);
						ivChatBiaoqing.setText("");
						ivChatBiaoqing.setTag(1);
						showViewBiaoqing();
						
						showViewMoreNormal();
					}else if(ivChatBiaoqing.getTag().equals(1)){
						d = getResources().getDrawable(R.drawable.chatting_smile_face);
						ivChatBiaoqing.setBackgroundDrawable(d);
						ivChatBiaoqing.setText("");
						ivChatBiaoqing.setTag(0);
						
						showViewMoreNormal();
						showViewBiaoqingNormal();
					}
				}
			});

		mEditTextContent.addTextChangedListener(new TextWatcher() {
				CharSequence str;

				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}

				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
					//记录下ET未改变前的字符串
					 str = s;
				}

				public void afterTextChanged(Editable s) {
					Drawable d;
					// An empty box resets the send button to tag 0, matching the closed "more"
					// panel.
					if (s.length() > 0) {
						d = getResources().getDrawable(R.drawable.chat_send_btn);
						mBtnSend.setBackgroundDrawable(d);
						mBtnSend.setText("发送");
				    }else{
						d = getResources().getDrawable(R.drawable.type_select_btn_nor);
						mBtnSend.setBackgroundDrawable(d);
						mBtnSend.setText("");
						mBtnSend.setTag(0);
					}
				}
			});

		mEditTextContent.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Tapping the text box closes both panels and resets the emoji toggle before
					// showing the keyboard.
					Drawable d;
					d = getResources().getDrawable(R.drawable.chatting_smile_face);
					ivChatBiaoqing.setBackgroundDrawable(d);
					ivChatBiaoqing.setText("");
					ivChatBiaoqing.setTag(0);

					showViewBiaoqingNormal();
					showViewMoreNormal();

					imm.showSoftInput(mEditTextContent, 0);
					mListView.setSelection(mListView.getCount());
				}
			});
		mBtnCamera.setVisibility(View.GONE);
		// 下拉刷新 上拉加载更多
		mListView.setOnRefreshListener(new OnRefreshListener<ListView>() {

				@Override
				public void onRefresh(PullToRefreshBase<ListView> refreshView) {
					List<ChatMsgEntity> newDataArrays = new ArrayList<ChatMsgEntity>();
					// 下拉刷新业务代码（网络）
					String label = DateUtils.formatDateTime(getBaseContext(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
					// 更新显示的label
					refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
					// A fresh DB helper is made if the current one has no database. The pulled
					// rows come back through onRefresh.
					if(helper.db==null){
						helper = new DBHelperChat(ChatActivity.this);
					}
					chatPresent.pullRefresh(mDataArrays, newDataArrays, hhType);
				}
			});
		btnCallPhone.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The listener needs the popup to close it, so the two are linked after both
				// exist. menuWindow is kept so onBackPressed can close it.
				CallOnClickListener onClick = new CallOnClickListener(ChatActivity.this,friend);
				menuWindow = new BottomPopmenu(ChatActivity.this, onClick);
				onClick.setMenuWindow(menuWindow);
				// 显示窗口
				menuWindow.showAtLocation(chatFrame, Gravity.BOTTOM
						| Gravity.CENTER_HORIZONTAL, 0, 0); // 设置layout在PopupWindow中显示的位置
			}
		});

	}
	/****
	 * 去到 群主页面
	 * @param intent
	 * @return
	 */
	public Intent goToqun(Intent intent) {
		intent = new Intent(getBaseContext(), QunZuChengyuanActivity.class);
		intent.putExtra("im_Qun", qun);
		return intent;
	}
	/**
	 * "更多"按钮方法
	 */
	private void showViewMore() {
		if (viewMore == null) {
			ViewStub stub = (ViewStub) findViewById(R.id.viewstub_showmore);
			viewMore = stub.inflate();
			
			GridView gvAddMore = (GridView) viewMore.findViewById(R.id.gv_chat_addmore);
			List<Map<String, Object>> gvInfo = new ArrayList<Map<String, Object>>();
			String[] title = { "图库", "文件", "照相"};
			Object[] img = { BitmapFactory.decodeResource(this.getResources(),
					R.drawable.tuku),
					BitmapFactory.decodeResource(this.getResources(),
							R.drawable.file),
					BitmapFactory.decodeResource(this.getResources(),
							R.drawable.photo)};
			// Grid positions follow the title order: 0 is the gallery, 1 is the file chooser and 2
			// is the camera, matching the cases below.
			for (int i = 0; i < title.length; i++) {
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("title", title[i]);
				map.put("img", img[i]);
				gvInfo.add(map);
			}
			AddMoreGridViewAdapter gvAdapter = new AddMoreGridViewAdapter(this.getBaseContext(), gvInfo);
			gvAddMore.setAdapter(gvAdapter);

			gvAddMore.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
					switch (position) {
					case 0:
						// The picked image returns under REQUEST_XC and goes through
						// setFromGallery.
						Intent picintent = new Intent(Intent.ACTION_PICK,
								android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
						startActivityForResult(picintent, REQUEST_XC);
						break;
					case 1:
						Intent fileChooserIntent = new Intent(ChatActivity.this, FileChooserActivity.class);
						fileChooserIntent.putExtra("path", "");
						// The file chooser only opens when external storage is mounted; otherwise
						// a toast is shown.
						if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
							startActivityForResult(fileChooserIntent, REQUEST_SENDFILE);
						} else {
							DialogUtils.showShortToast(getBaseContext(), "您的SD卡不可用");
						}
						break;
					case 2:
						Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE); // 照相
						try {
							//图片地址
							fn = PictureUtils.getImagePath(LoginUser.userDir) ;
						    AppMethod.getCameraPath(ChatActivity.this, fn);
							intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(fn)));
							intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0.3);
							startActivityForResult(intent, REQUEST_CAMERA);
						} catch (Exception e) {
							DialogUtils.showLongToast(ChatActivity.this, "异常：" + e);
						}
						break;
					default:break;
					}
				}

			});
		} else {
			this.viewMore.setVisibility(View.VISIBLE);
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		try {
			if (requestCode == REQUEST_CAMERA) {
				if (resultCode != RESULT_OK) {
					return;
				}
				this.setFromCamera(fn);
			}
			if (requestCode == REQUEST_XC) {
				if (resultCode != RESULT_OK) {
					return;
				}
				this.setFromGallery(data);
			}
			if(requestCode == REQUEST_SENDPIC){
				String path = data.getExtras().getString("path");
				this.sendImage(path);
			}
			// The file chooser is handled for any result except RESULT_CANCELED.
			if (resultCode != RESULT_CANCELED && requestCode == REQUEST_SENDFILE) {
				this.showViewMoreNormal();
				String path = data.getExtras().getString(EXTRA_FILE_CHOOSER);
				this.sendFile(path);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	/**
	 * 从照相机获得
	 * @param path
	 * @throws Exception 
	 */
	private void setFromCamera(String path) throws Exception {
		// If fn is empty, the path comes from AppMethod.getCameraPath with an empty name.
		if (path == null || path.equals("")) {
			path = AppMethod.getCameraPath(this.getBaseContext(), "");
		}
		this.skipToShowImg(path);
	}

	/**
	 * 从图库获得
	 * @param data
	 * @throws Exception 
	 */
	private void setFromGallery(Intent data) throws Exception {

		// A null data intent does nothing. Otherwise the content URI is queried for its DATA
		// column, and the cursor is closed in finally even if reading it fails.
		if (data != null) {
			Uri uri = data.getData();
			String[] filePathColumn = { MediaStore.Images.Media.DATA };
			Cursor cursor = this.getBaseContext().getContentResolver().query(uri,
					filePathColumn, null, null, null);
			String picturePath;
			try {
				cursor.moveToFirst();
				int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
				picturePath = cursor.getString(columnIndex);
			} finally {
				cursor.close();
			}
			this.showViewMoreNormal();
			this.skipToShowImg(picturePath);
		}
	}

	/**
	 * 跳转到图片预览页面
	 * @param path
	 */
	private void skipToShowImg(String path) {
		// The path joins the application-wide list, which initData clears. The whole list goes to
		// the preview, with position 0 selected.
		ZnpcApplication.getInstance().getListContent().add(path);
		Intent intent = new Intent();
		Bundle b = new Bundle();
		b.putString("path", path);
		b.putBoolean("isSign", true);
		b.putInt("position", 0);
		b.putStringArrayList("imgTotalNumPath", (ArrayList<String>) ZnpcApplication.getInstance().getListContent());
		intent.setClass(this, HuDongShowImage.class);
		intent.putExtras(b);
		startActivityForResult(intent, REQUEST_SENDPIC);
	}
	/**
	 * "关闭更多窗口"事件
	 */
	private void showViewMoreNormal() {
		// Each panel's window token is used to hide the keyboard, so it can be hidden whichever
		// panel exists.
		if (viewMore != null) { // 关闭更多页面
			viewMore.setVisibility(View.GONE);
			// 隐藏软键盘
			imm.hideSoftInputFromWindow(
					viewMore.getWindowToken(), 0);
		}
		if(viewBiaoqing!=null){
			imm.hideSoftInputFromWindow(viewBiaoqing.getWindowToken(), 0);
		}
	}
	/**
	 * "表情"按钮方法
	 * 
	 */
	private void showViewBiaoqing() {
		// Inflated on first use and shown again after that. Only the first grid is filled here
		// through TextToFace. The other two grids and the three page indicators go to Expression,
		// which follows page changes.
		if (viewBiaoqing != null) {
			viewBiaoqing.setVisibility(View.VISIBLE);
		} else {
			ViewStub stub = (ViewStub) findViewById(R.id.viewstub_showbiaoqing);
			viewBiaoqing = stub.inflate();
			ImageView page0 = (ImageView) viewBiaoqing.findViewById(R.id.page0_select);
			ImageView page1 = (ImageView) viewBiaoqing.findViewById(R.id.page1_select);
			ImageView page2 = (ImageView) viewBiaoqing.findViewById(R.id.page2_select);
			// 添加页卡视图
			ViewPager viewPager = (ViewPager) viewBiaoqing.findViewById(R.id.viewpager);

			LayoutInflater inflater = LayoutInflater.from(this);
			final ArrayList<GridView> grids = new ArrayList<GridView>();
			GridView gView1 = (GridView) inflater.inflate(R.layout.grid1, null);
			GridView gView2 = (GridView) inflater.inflate(R.layout.grid2, null);
			GridView gView3 = (GridView) inflater.inflate(R.layout.grid3, null);

			ChatUntils.TextToFace(Expression.mSmileyTexts1, Expression.DEFAULT_SMILEY_TEXTS1, Expressions.DEFAULT_SMILEY_RES_IDS, gView1, mEditTextContent, this);

			/* 加载数据 */
			grids.add(gView1);
			grids.add(gView2);
			grids.add(gView3);

			/* 填充ViewPager的数据适配器 */
			PagerAdapter mPagerAdapter = new PagerAdapter() {

				@Override
				public boolean isViewFromObject(View arg0, Object arg1) {
					return arg0 == arg1;
				}

				@Override
				public int getCount() {
					return grids.size();
				}

				@Override
				public void destroyItem(View container, int position, Object object) {
					((ViewPager) container).removeView(grids.get(position));
				}

				@Override
				public Object instantiateItem(View container, int position) {
					((ViewPager) container).addView(grids.get(position));
					return grids.get(position);
				}
			};

			viewPager.setAdapter(mPagerAdapter);

			Expression guide = new Expression(ChatActivity.this, mEditTextContent, page0, page1, page2, gView2, gView3);
			viewPager.setOnPageChangeListener(guide);
		}
	}
	/**
	 * 表情窗口关闭事件
	 */
	private void showViewBiaoqingNormal() {
		// Hides the emoji panel and the keyboard, mirroring showViewMoreNormal.
		if (viewBiaoqing != null) { //关闭表情页面
			viewBiaoqing.setVisibility(View.GONE);
			// 隐藏软键盘
			imm.hideSoftInputFromWindow(
					viewBiaoqing.getWindowToken(), 0);
		}
		if(viewMore!=null){
			imm.hideSoftInputFromWindow(viewMore.getWindowToken(), 0);
		}
	}

	//初始化控件
	private void initView() {
		tvTitle = (TextView) findViewById(R.id.tv_chat_main_title);
		btnRight = (Button) findViewById(R.id.right_btn);
		mListView = (PullToRefreshListView) findViewById(R.id.listview);
		actualListView = mListView.getRefreshableView();
		registerForContextMenu(actualListView);
		mBtnSend = (Button) findViewById(R.id.btn_send);
		mBtnSend.setTag(0);
		mBtnCamera = (Button) findViewById(R.id.bt_chat_camera);
		mBtnBack = (Button) findViewById(R.id.btn_back);
		mBtnRcd = (TextView) findViewById(R.id.btn_rcd);
		chatting_mode_btn = (Button) findViewById(R.id.ivPopUp);
		volume = (ImageView) findViewById(R.id.volume);
		rcChat_popup = this.findViewById(R.id.rcChat_popup);
		img1 = (ImageView) this.findViewById(R.id.img1);
		sc_img1 = (ImageView) this.findViewById(R.id.sc_img1);
		del_re = (LinearLayout) this.findViewById(R.id.del_re);
		voice_rcd_hint_rcding = (LinearLayout) this.findViewById(R.id.voice_rcd_hint_rcding);
		voice_rcd_hint_loading = (LinearLayout) this.findViewById(R.id.voice_rcd_hint_loading);
		mSensor = new SoundMeter();
		mEditTextContent = (EditText) findViewById(R.id.et_sendmessage);
		ivChatBiaoqing = (Button) findViewById(R.id.iv_chat_biaoqing);
		ivChatBiaoqing.setTag(0);
		tvBack = (TextView) findViewById(R.id.tv_hudong_tip);
		btnCallPhone = (Button) findViewById(R.id.phone_btn);
		chatFrame = (FrameLayout) findViewById(R.id.framelayout_chat);
	}
	
	@Override
	public void onBackPressed() {
        // A first back press closes any open panel. A press with no panel open leaves through
        // chatExit.
        if (menuWindow != null) {
            menuWindow.closePopupWindow();
        }

        if ((viewBiaoqing != null && viewBiaoqing.getVisibility() == View.VISIBLE)
                || (viewMore != null && viewMore.getVisibility() == View.VISIBLE)) {
        	showViewBiaoqingNormal();
			showViewMoreNormal();
        } else {
        	chatPresent.chatExit(mDataArrays,ChatActivity.this);
        }
	}

	// 录音声音的线程，状态
	private Runnable mSleepTask = new Runnable() {
		public void run() {
			chatPresent.voiceStop(mHandler, mSleepTask,mPollTask,mSensor, volume);
		}
	};

	//录音的线程，语音音量的线程
	private Runnable mPollTask = new Runnable() {
		// Volume poll tick. It adds the 0.3 seconds between ticks to recordTime and reposts itself
		// every 300 ms until the limit below is reached.
		public void run() {
			double amp = mSensor.getAmplitude();
			ChatUntils.updateDisplay(amp, volume);
			recordTime += 0.3;
			mHandler.postDelayed(mPollTask, 300);
			// The limit is reached after about 194 ticks, roughly 58.2 s. That gives voiceTime
			// floor(58.2)+2 = 60, and the recording is stopped and sent without a release.
			if (recordTime >= 58) {
				chatPresent.voiceStop(mHandler, mSleepTask,mPollTask,mSensor, volume);
				mBtnRcd.setBackgroundResource(R.drawable.voice_normal);
				mBtnRcd.setTextColor(getResources().getColor(R.color.gray));
				voice_rcd_hint_rcding.setVisibility(View.GONE);
				flag = 1;
				int voiceTime = (int) Math.floor(recordTime) + 2;
				sendVoice(voiceTime, ChatUntils.saveVoicePath() + "/" + voiceName);
				rcChat_popup.setVisibility(View.GONE);
			}
		}
	};
	
	protected void onPause() {
		 super.onPause(); 
	};
	
	/**
	 * Zeroes the unread count in both the in-memory cache and the session table row for this user,
	 * session and app. Each value has its single quotes doubled inside the SQL literal, so a'b
	 * becomes a''b. String.valueOf turns a null id into the text "null".
	 */
	private void clearNewMsgNum() {
		String friendid = this.getFriendId();
		String userId = LoginUser.getUserid();
		IMFriendCache.cache.clearNewMsg(friendid);
		DBHelperSession helper = new DBHelperSession(ZnpcApplication.context);
		String appid = ParamProviderFactory.getParamProvider().getAppURL();
		// 转义单引号，防止SQL注入
		String newMsgCountSql = "update session set newMsgCount=0  where userId='"+String.valueOf(userId).replace("'", "''")
				+"' and friendid='"+String.valueOf(friendid).replace("'", "''")
				+"' and appid='"+String.valueOf(appid).replace("'", "''")+"'";
		helper.execSQL(newMsgCountSql);
	}
	/**
	 * Orders messages by ascending server time. Equal times compare as 0, and Collections.sort is
	 * stable, so such rows keep their insertion order.
	 */
	static class ComparatorTime implements Comparator {
		@SuppressLint("UseValueOf")
		public int compare(Object paramObj1, Object paramObj2) {
			ChatMsgEntity p1 = (ChatMsgEntity) paramObj1;
			ChatMsgEntity p2 = (ChatMsgEntity) paramObj2;
			return new Long(p1.getServertime()).compareTo(new Long(p2.getServertime()));
		}
	}

}
