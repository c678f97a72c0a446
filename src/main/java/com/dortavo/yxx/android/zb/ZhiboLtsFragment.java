/*
 * Runs the chat room of a live-class screen: it loads a group's message history, shows it in a
 * pull-to-refresh list, and sends text, picture, file and voice messages through ChatPresent.
 * ChatPresent fills mDataArrays and reports back through the listener methods; onRefresh hands
 * merged batches to handlerPosition, and notifyDataSetChanged copies mDataArrays into
 * mShowDataArrays, which is the only list the adapter shows. Setup is lazy: lazyLoad builds views,
 * data and listeners once, only after the view is inflated and the fragment is visible. Voice
 * recording is driven by activity-level touch events, with flag, recordTime and mPollTask shared
 * between the touch handler and the timer.
 */
package com.dortavo.yxx.android.zb;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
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
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dortavo.jsxx.imc.android.IMManager;
import com.dortavo.jsxx.imc.android.IMMsg;
import com.dortavo.jsxx.imc.android.ReceiveFragment;
import com.dortavo.jsxx.imc.bean.IM_Friend;
import com.dortavo.jsxx.imc.bean.IM_Qun;
import com.dortavo.jsxx.imc.bean.IM_Qun_Member;
import com.dortavo.yxx.android.R;
import com.dortavo.yxx.android.application.ZnpcApplication;
import com.dortavo.yxx.android.db.DBHelperChat;
import com.dortavo.yxx.android.hd.hh.chat.AddMoreGridViewAdapter;
import com.dortavo.yxx.android.hd.hh.chat.Expressions;
import com.dortavo.yxx.android.hd.hh.chat.FileChooserActivity;
import com.dortavo.yxx.android.hd.hh.chat.tests.ChatActivityListListener;
import com.dortavo.yxx.android.hd.hh.chat.tests.ChatModelImpl;
import com.dortavo.yxx.android.hd.hh.chat.tests.ChatMsgEntity;
import com.dortavo.yxx.android.hd.hh.chat.tests.ChatMsgViewAdapter;
import com.dortavo.yxx.android.hd.hh.chat.tests.ChatPresent;
import com.dortavo.yxx.android.hd.hh.chat.tests.ChatUntils;
import com.dortavo.yxx.android.hd.hh.chat.tests.Expression;
import com.dortavo.yxx.android.hd.hh.chat.tests.HuDongShowImage;
import com.dortavo.yxx.android.main.LoginUser;
import com.dortavo.yxx.android.utils.AppMethod;
import com.dortavo.yxx.android.utils.SoundMeter;

import eb.android.AndroidUtils;
import eb.android.DefaultCallback;
import eb.android.DialogUtils;
import eb.android.utils.PictureUtils;
import eb.android.view.pulltorefresh.library.PullToRefreshBase;
import eb.android.view.pulltorefresh.library.PullToRefreshListView;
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
 * Chat fragment for one group session; it is also the ChatActivityListListener that ChatPresent
 * calls back after loading, refreshing or sending, so every list change made by ChatPresent
 * reaches the screen through the overrides below.
 */
@SuppressLint({"ValidFragment", "InflateParams", "SimpleDateFormat",
		"ClickableViewAccessibility" })
public class ZhiboLtsFragment extends ReceiveFragment implements
		ChatActivityListListener {

	/*
	 * /文件选择标示
	 */
	public static final String EXTRA_FILE_CHOOSER = "file_chooser";

	// 会话标示
	public static final String HUIHUA_TYPE = "huihuatype";

	/* 返回结果 */
	public static final int RESULT_SAVE = 1;
	public static final int RESULT_PARAMERROR = -1;
	public static final int RESULT_SAVEPHOTO = 20;
	public static final int POS = 22;
	public static final int RESULT_BACK = 9;
	/**
	 * 请求码
	 */

	// 拍照
	public static final int REQUEST_CAMERA = 0;
	// 相册
	public static final int REQUEST_XC = 1;
	// 发送图片
	public static final int REQUEST_SENDPIC = 3;
	// 发送文件
	public static final int REQUEST_SENDFILE = 4;

	// 底部编辑区
	private Button mBtnOnlyGly;
	private Button mBtnSend;
	private TextView mBtnRcd;
	private Button mBtnCamera;
	private EditText mEditTextContent;
	private Button chatting_mode_btn;

	// 语音录制区
	private View rcChat_popup;
	// Cancel area of the recording popup; its window bounds are hit-tested on release, and a
	// release inside them discards the recording.
	private LinearLayout del_re;
	private ImageView volume;
	private ImageView img1;
	private ImageView sc_img1;
	private LinearLayout voice_rcd_hint_rcding;
	private LinearLayout voice_rcd_hint_loading;
	// Created in initView and handed to voiceStart and voiceStop; mPollTask reads its amplitude on
	// every tick to update the volume image.
	private SoundMeter mSensor; // 录音
	private String voiceName;

	// 是否是语音输入状态
	private boolean btn_vocie = false;
	// 是否隐藏输入法 防止出现两次输入法占屏幕
	private boolean btn_imm_hide = false;

	// 录音状态：1 空闲，2 录音中
	private int flag = 1;
	// One handler shared by the 200 ms hint switch, the 300 ms amplitude poll, and the voiceStart
	// and voiceStop calls, so those calls can post or remove the recording tasks on it.
	private Handler mHandler = new Handler();
	// Estimated recording length in seconds; reset to 0 on press and raised by 0.3 on each poll
	// tick, so it counts posted ticks rather than measured time.
	private float recordTime; // 录音的时间
	private InputMethodManager imm;

	// 辅助类
	private DBHelperChat helper;
	private ChatPresent chatPresent;

	// ListView
	private View mFragmentView;
	private PullToRefreshListView mListView;
	private ListView actualListView;
	private ChatMsgViewAdapter mAdapter;
	// Output path chosen when the camera is launched; it is kept in a field because
	// onActivityResult needs it after the camera activity returns.
	private String fn;

	// 群或好友信息
	protected int hhType;
	// 全部提问记录
	// 显示的提问记录
	protected List<ChatMsgEntity> mDataArrays = new ArrayList<ChatMsgEntity>();
	// Filtered copy of mDataArrays, rebuilt in notifyDataSetChanged; the adapter holds this list,
	// so changes to mDataArrays appear only after that rebuild.
	protected List<ChatMsgEntity> mShowDataArrays = new ArrayList<ChatMsgEntity>();
	protected int pos = 0;
	private IM_Qun qun = null;
	private IM_Friend friend = null;
	// Toggled by the only-admins button; read only in notifyDataSetChanged.
	private boolean isOnlyGly = false;
	// User ids of group members whose jb is 9 or 2, collected once in initViewData; empty when no
	// group came in the intent.
	private List<String> glyIds = new ArrayList<String>();
	private Button ivChatBiaoqing;
	// Null until the more panel is first inflated from its ViewStub; the show and hide methods
	// test for null because a stub can be inflated only once.
	private View viewMore;
	private View viewBiaoqing;

	// Merges a loaded batch into the list passed in the message and repositions the list view;
	// onRefresh posts here, so the merge and the UI work run on this handler's thread in the order
	// posted.
	@SuppressLint("HandlerLeak")
	Handler handlerPosition = new Handler() {

		@SuppressWarnings("unchecked")
		public void handleMessage(android.os.Message msg) {
			int num = msg.arg1;
			int old_position = 0;
			Map<String, Object> maps = (Map<String, Object>) msg.obj;
			// This local list shadows the mDataArrays field; it is whatever list ChatPresent
			// passed to onRefresh.
			List<ChatMsgEntity> mDataArrays = (List<ChatMsgEntity>) maps
					.get("mDataArrays");
			List<ChatMsgEntity> newDataArrays = (List<ChatMsgEntity>) maps
					.get("newDataArrays");

			// 首次加载 直接跳到最后面
			if (num == ChatModelImpl.LOADTYPE_ADDMORE_INT || num == ChatModelImpl.LOADTYPE_ADDNEWMSG) {
				// Holds the current size and is replaced by the size after the merge, so the
				// selection goes past the last row and the list lands at the newest message.
				old_position = mDataArrays.size();
				if (newDataArrays != null && newDataArrays.size() > 0) {
					if (num == ChatModelImpl.LOADTYPE_ADDNEWMSG) {
						mDataArrays.addAll(newDataArrays);
					} else {
						// Older messages from an add-more load go to the front; the sort that
						// follows orders them by server time either way.
						mDataArrays.addAll(0, newDataArrays);
					}
					// Example: 20 messages plus 10 new ones gives 30, and setSelection(30) scrolls
					// to the end.
					old_position = mDataArrays.size();
				}
				Collections.sort(mDataArrays, new ComparatorTime());
				actualListView.setSelection(old_position);
				notifyDataSetChanged();
			} else {// 刷新之后 加到顶部并且停在原处
				// On a pull refresh the count in arg1 is used directly as the selection index; if
				// 10 older messages are prepended and arg1 is 10, the row that was first before
				// the refresh is at index 10 afterwards.
				old_position = num;
				if (newDataArrays != null && newDataArrays.size() > 0) {
					mDataArrays.addAll(0, newDataArrays);
				}
				// A count of 0 means nothing older came back, so the user is told there are no
				// more messages; the list is still re-sorted and the refresh spinner is closed.
				if (old_position == 0) {
					Toast.makeText(getActivity(), "没有更多消息",
							Toast.LENGTH_SHORT).show();
				}
				Collections.sort(mDataArrays, new ComparatorTime());
				// Closes the pull-to-refresh header before rebuilding, and the selection is set
				// after notifyDataSetChanged, so it applies to the list that was just rebuilt.
				mListView.onRefreshComplete();
				notifyDataSetChanged();
				actualListView.setSelection(old_position);
			}
		};
	};

	// 结束录音
	private Runnable mSleepTask = new Runnable() {
		public void run() {
			chatPresent.voiceStop(mHandler, mSleepTask, mPollTask, mSensor,
					volume);
		}
	};

	// 录音振幅
	private Runnable mPollTask = new Runnable() {
		public void run() {
			double amp = mSensor.getAmplitude();
			ChatUntils.updateDisplay(amp, volume);
			// Each tick adds the 0.3 seconds that pass between ticks, so 58 is reached after about
			// 194 ticks, 58 seconds of real time.
			recordTime += 0.3;
			// Reposts itself every 300 ms while recording; the limit check below runs after the
			// repost.
			mHandler.postDelayed(mPollTask, 300);

			if (recordTime >= 58) {
				chatPresent.voiceStop(mHandler, mSleepTask, mPollTask, mSensor,
						volume);
				mBtnRcd.setBackgroundResource(R.drawable.voice_normal);
				mBtnRcd.setTextColor(getResources().getColor(R.color.gray));
				voice_rcd_hint_rcding.setVisibility(View.GONE);
				flag = 1;
				// The length sent is the whole seconds counted plus 2; for example, stopping at
				// recordTime 58.2 sends 60.
				int time = (int) (Math.floor(recordTime)) + 2;
				sendVoice(time, ChatUntils.saveVoicePath() + "/" + voiceName);
				rcChat_popup.setVisibility(View.GONE);
			}
		}
	};

	// 切换直播课堂界面需要加载的内容
	public static ZhiboLtsFragment newInstance(int position) {
		// Puts the given position in the arguments under the key "position", so it survives
		// fragment re-creation.
		ZhiboLtsFragment f = new ZhiboLtsFragment();
		Bundle b = new Bundle();
		b.putInt("position", position);
		f.setArguments(b);
		return f;
	}

	// Set once the fragment view is inflated; lazyLoad needs it because initView looks up views in
	// mFragmentView.
	private boolean isPrepared;

	// Set after the first full load so that later visibility changes or re-created views do not
	// rebuild listeners, presenter and adapter.
	private boolean mHasLoadedOnce;

	@Override
	protected void onVisible() {
		// Covers the case where the view was inflated before the fragment became visible; lazyLoad
		// then runs on the first visibility.
		if (!mHasLoadedOnce) {
			lazyLoad();
		}
		super.onVisible();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Keeps the keyboard hidden when the activity window gains focus; the input field opens it
		// explicitly through imm.
		getActivity().getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		imm = (InputMethodManager) getActivity().getSystemService(
				Context.INPUT_METHOD_SERVICE);

		// Touches are taken from ZhiboActivity rather than from the record button, so a press on
		// the button and a release over the cancel area are seen as one gesture.
		ZhiboActivity.MyTouchListener myTouchListener = new ZhiboActivity.MyTouchListener() {
			public void onTouchEvent(MotionEvent event) {
				ChatUntils.isSDCard(getActivity());
				// 判断触摸的位置是在取消提示框还是在语音提示框

				if (btn_vocie) {
					int[] location = new int[2];
					mBtnRcd.getLocationInWindow(location); // 获取在当前窗口内的绝对坐标
					// Window coordinates of the record button's top-left corner; they are compared
					// with the event coordinates to decide where the finger is.
					int btn_rc_Y = location[1];
					int btn_rc_X = location[0];

					int[] del_location = new int[2];
					del_re.getLocationInWindow(del_location);
					int del_Y = del_location[1];
					int del_x = del_location[0];

					// flag 1 means idle, so a second press during a recording is ignored; a press
					// starts recording only if it lies below and right of the button's top-left
					// corner.
					if (event.getAction() == MotionEvent.ACTION_DOWN
							&& flag == 1) {
						// 判断sd卡是否可用
						ChatUntils.isSDCard(getActivity());
						// 触摸位置要在录音按钮区域内
						if (event.getY() > btn_rc_Y && event.getX() > btn_rc_X) {
							mBtnRcd.setBackgroundResource(R.drawable.voice_pressed);
							mBtnRcd.setTextColor(getResources().getColor(
									R.color.wh));
							mBtnRcd.setPadding(0, 0, 0, 0);
							rcChat_popup.setVisibility(View.VISIBLE);
							voice_rcd_hint_loading
									.setVisibility(View.VISIBLE);
							voice_rcd_hint_rcding.setVisibility(View.GONE);

							// Reset before voiceStart posts the poll task, so the length limit and
							// the sent length count from this press.
							recordTime = 0;

							// Shows the loading hint first and switches to the recording hint 200
							// ms later.
							mHandler.postDelayed(new Runnable() {
								public void run() {
									voice_rcd_hint_loading
											.setVisibility(View.GONE);
									voice_rcd_hint_rcding
											.setVisibility(View.VISIBLE);
								}
							}, 200);

							img1.setVisibility(View.VISIBLE);
							del_re.setVisibility(View.GONE);
							SimpleDateFormat sDateFormat = new SimpleDateFormat(
									"yyyyMMdd_HHmmss");
							String timeStamp = sDateFormat.format(new Date());
							// The file name is a second-resolution timestamp with an .amr
							// extension; the same name is used later to build the path to send or
							// delete.
							voiceName = timeStamp + ".amr";
							// A failing voiceStart is only printed; flag still becomes 2, so the
							// next release runs the stop path.
							try {
								chatPresent.voiceStart(mHandler, mPollTask,
										mSensor, voiceName);
							} catch (Exception e) {
								e.printStackTrace();
							}
							flag = 2;
						}
					} else if (event.getAction() == MotionEvent.ACTION_UP
							&& flag == 2) { // 松开手势时执行录制完成
						mBtnRcd.setBackgroundResource(R.drawable.chat_send_voice_btn);
						mBtnRcd.setTextColor(getResources().getColor(
								android.R.color.background_dark));
						rcChat_popup.setVisibility(View.GONE);
						// Recording is stopped on every release before deciding whether to keep
						// it, so the sensor and the poll task stop even when the recording is
						// cancelled.
						chatPresent.voiceStop(mHandler, mSleepTask, mPollTask,
								mSensor, volume);
						// A release inside the cancel area's bounds discards the recording and
						// deletes its file from the voice directory.
						if (event.getY() >= del_Y // 当手指离开按钮位置在上滑取消距离内时
								&& event.getY() <= del_Y + del_re.getHeight()
								&& (event.getX() >= del_x && event.getX() <= del_x
										+ del_re.getWidth())) {// 如果第二次按下的位置在删除按钮上，则取消录音
							rcChat_popup.setVisibility(View.GONE);
							img1.setVisibility(View.VISIBLE);
							del_re.setVisibility(View.GONE);
							flag = 1;
							try {
								// File errors during deletion are printed and ignored; flag is
								// already back to 1.
								File file = new File(ChatUntils.saveVoicePath()
										+ "/" + voiceName);
								if (file.exists()) {
									file.delete();
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						} else { // 录制完成
							voice_rcd_hint_rcding.setVisibility(View.GONE);
							flag = 1;
							// Same length formula as the automatic stop; time < 3 means the
							// counter was below 1, i.e. fewer than four ticks (about 1.2 s).
							int time = (int) (Math.floor(recordTime)) + 2;
							if (time < 3) {
								Toast.makeText(getActivity(), "录制时间太短",
										Toast.LENGTH_SHORT).show();
								return;
							}
							sendVoice(time, ChatUntils.saveVoicePath() + "/"
									+ voiceName);
							rcChat_popup.setVisibility(View.GONE);
						}
					}
					// Runs for every event in voice mode, including moves; while the finger is
					// above the record button the cancel area is shown, and it is highlighted and
					// animated while the finger is inside it.
					if (event.getY() < btn_rc_Y) { // 手势按下的位置不在语音录制按钮的范围内
						Animation mLitteAnimation = AnimationUtils
								.loadAnimation(getActivity(), R.anim.cancel_rc);
						Animation mBigAnimation = AnimationUtils.loadAnimation(
								getActivity(), R.anim.cancel_rc2);
						img1.setVisibility(View.GONE);
						del_re.setVisibility(View.VISIBLE);
						del_re.setBackgroundResource(R.drawable.voice_rcd_cancel_bg);
						if (event.getY() >= del_Y
								&& event.getY() <= del_Y + del_re.getHeight()
								&& (event.getX() >= del_x && event.getX() <= del_x
										+ del_re.getWidth())) {
							del_re.setBackgroundResource(R.drawable.voice_rcd_cancel_bg_focused);
							sc_img1.startAnimation(mLitteAnimation);
							sc_img1.startAnimation(mBigAnimation);
						}
					} else {
						// Back at or below the button's top edge the normal hint returns and the
						// cancel background is cleared.
						img1.setVisibility(View.VISIBLE);
						del_re.setVisibility(View.GONE);
						del_re.setBackgroundResource(0);
					}
				} else {
					// Outside voice mode a touch anywhere hides the keyboard once btn_imm_hide
					// is set.
					if (btn_imm_hide && event.getAction() == MotionEvent.ACTION_DOWN) {
						imm.hideSoftInputFromWindow(getActivity()
								.getCurrentFocus().getWindowToken(), 0); // 强制隐藏键盘
					}
				}
			}
		};
		((ZhiboActivity) getActivity())
				.registerMyTouchListener(myTouchListener);
		// The view is inflated only once; later calls reuse it, so widget fields and listeners set
		// in lazyLoad stay valid.
		if (mFragmentView == null) {
			mFragmentView = inflater.inflate(R.layout.zb_liaotianshi,
					container, false);
			isPrepared = true;
			lazyLoad();
		}
		// A reused view may still be attached to the container of an earlier call; it is detached
		// first, because Android does not allow adding a view that already has a parent.
		ViewGroup parent = (ViewGroup) mFragmentView.getParent();
		if (parent != null) {
			parent.removeView(mFragmentView);
		}
		return mFragmentView;
	}

	@Override
	protected void lazyLoad() {
		// Called from both onCreateView and onVisible; it does nothing until the view exists
		// (isPrepared), the inherited isVisible flag is true, and no load has run yet.
		if (!isPrepared || !isVisible || mHasLoadedOnce) {
			return;
		}
		// 初始化控件
		initView();
		initViewData();
		initListener();
		mHasLoadedOnce = true;
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		mListView = (PullToRefreshListView) mFragmentView
				.findViewById(R.id.listview);
		actualListView = mListView.getRefreshableView();
		registerForContextMenu(actualListView);
		// 底部编辑区
		mBtnSend = (Button) mFragmentView.findViewById(R.id.btn_send);
		// The tag records whether the more panel is open: 0 closed, 1 open. The send-button click
		// and the text watcher keep it in step.
		mBtnSend.setTag(0);
		mBtnCamera = (Button) mFragmentView
				.findViewById(R.id.bt_chat_camera);
		mBtnOnlyGly = (Button) mFragmentView.findViewById(R.id.btn_only_gly);
		mBtnRcd = (TextView) mFragmentView.findViewById(R.id.btn_rcd);
		chatting_mode_btn = (Button) mFragmentView
				.findViewById(R.id.ivPopUp);
		volume = (ImageView) mFragmentView.findViewById(R.id.volume);
		rcChat_popup = mFragmentView
				.findViewById(R.id.rcChat_popup);
		img1 = (ImageView) mFragmentView.findViewById(R.id.img1);
		sc_img1 = (ImageView) mFragmentView.findViewById(R.id.sc_img1);
		del_re = (LinearLayout) mFragmentView
				.findViewById(R.id.del_re);
		voice_rcd_hint_rcding = (LinearLayout) mFragmentView
				.findViewById(R.id.voice_rcd_hint_rcding);
		voice_rcd_hint_loading = (LinearLayout) mFragmentView
				.findViewById(R.id.voice_rcd_hint_loading);
		mSensor = new SoundMeter();
		mEditTextContent = (EditText) mFragmentView
				.findViewById(R.id.et_sendmessage);
		ivChatBiaoqing = (Button) mFragmentView
				.findViewById(R.id.iv_chat_biaoqing);

	}

	/**
	 * 初始化要显示的数据
	 */
	private void initViewData() {
		// 实例化辅助类
		helper = new DBHelperChat(getActivity());
		// The session type is fixed at 1 here; getFriendId and every send call use this value.
		hhType = 1;
		// 得到群信息
		qun = (IM_Qun) getActivity().getIntent()
				.getSerializableExtra("im_Qun");
		if (qun != null) {
			// 群里的管理员
			List<IM_Qun_Member> vMember = qun.getMember();
			for (IM_Qun_Member im_Qun_Member : vMember) {
				// Members with jb 9 or 2 count as administrators for the only-admins filter.
				if (im_Qun_Member.getJb() == 9 || im_Qun_Member.getJb() == 2) {
					glyIds.add(im_Qun_Member.getUserid());
				}
			}
		}
		// 加载聊天列表
		chatPresent = new ChatPresent(getActivity(), helper, null, qun, 1,
				this);
		// The adapter is bound to mShowDataArrays, not mDataArrays, so every load must end in
		// notifyDataSetChanged to appear.
		mAdapter = new ChatMsgViewAdapter(getActivity(), mShowDataArrays,
				helper, chatPresent);
		actualListView.setAdapter(mAdapter);
		// Local history is loaded into mDataArrays first; the network load below runs only when a
		// connection is present and rebuilds the shown list when it succeeds.
		chatPresent.loadFromLocal(mDataArrays, null, null, "addmore");
		boolean isNet = AndroidUtils.isNetworkConnect(getActivity());
		if (isNet) {
			Callback<Integer> networkLoadFinish = new DefaultCallback<Integer>(
					null) {

				@Override
				public void onSuccess(Integer result) {
					ZhiboLtsFragment.this.notifyDataSetChanged();
				}
			};

			chatPresent.loadFromNetwork(mDataArrays, networkLoadFinish,
					"addmore", hhType);
		}

	}

	/**
	 * 初始化绑定事件
	 */
	private void initListener() {

		// 仅看管理员回复
		mBtnOnlyGly.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Switching the filter only rebuilds the shown list from mDataArrays; nothing is
				// reloaded.
				isOnlyGly = !isOnlyGly;
				if (isOnlyGly) {
					mBtnOnlyGly.setText("查看全部");
				} else {
					mBtnOnlyGly
							.setText("只看管理员");
				}
				notifyDataSetChanged();
			}
		});

		/***
		 * 发送消息
		 */
		mBtnSend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The same button sends or opens the more panel; the text watcher sets the label
				// to "发送" whenever the input is not empty.
				boolean isSend = mBtnSend.getText().equals("发送");
				if (isSend) {
					String contString = mEditTextContent.getText().toString();
					// 消息发送
					sendText(contString);
				} else {
					// With an empty input, a tag of 0 opens the more panel and sets the tag to 1;
					// a tag of 1 closes it and sets the tag to 0. The emoji panel is closed in
					// both cases.
					if (mBtnSend.getTag().equals(0)) {
						Drawable d = getResources().getDrawable(
								R.drawable.type_select_btn_sel);
						mBtnSend.setBackgroundDrawable(d);
						mBtnSend.setText("");
						mBtnSend.setTag(1);
						showViewMore();
						showViewBiaoqingNormal();
					} else {
						Drawable d = getResources().getDrawable(
								R.drawable.type_select_btn_nor);
						mBtnSend.setBackgroundDrawable(d);
						mBtnSend.setText("");
						mBtnSend.setTag(0);
						showViewMoreNormal();
						showViewBiaoqingNormal();
					}
				}
			}
		});

		// 语音录制------------------------------------
		chatting_mode_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// btn_vocie is also read by the activity touch listener, so this toggle decides
				// whether touches record voice or only hide the keyboard.
				if (btn_vocie) {// 切换为文字输入
					mBtnRcd.setVisibility(View.GONE);
					mEditTextContent.setVisibility(View.VISIBLE);
					mEditTextContent.setFocusable(true);
					mEditTextContent.setFocusableInTouchMode(true);
					mEditTextContent.requestFocus();
					imm.showSoftInput(mEditTextContent, 0);
					mListView.setSelection(mListView.getCount());
					btn_vocie = false;
					chatting_mode_btn.setBackgroundResource(R.drawable.voice);
				} else { // 切换为语音输入
					mBtnRcd.setVisibility(View.VISIBLE);
					mEditTextContent.setVisibility(View.GONE);
					chatting_mode_btn.setBackgroundResource(R.drawable.write);
					btn_vocie = true;
				}
				showViewBiaoqingNormal();
				showViewMoreNormal();
			}
		});

		mBtnRcd.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returns false so the event is not consumed here; recording is handled by the
				// touch listener registered with ZhiboActivity.
				return false;
			}
		});

		// 表情
		ivChatBiaoqing.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Leaves voice mode first, so the input field the emoji panel writes into is
				// visible.
				if (btn_vocie) {// 是语音输入切换成文字
					mBtnRcd.setVisibility(View.GONE);
					mEditTextContent.setVisibility(View.VISIBLE);
					btn_vocie = false;
					chatting_mode_btn.setBackgroundResource(R.drawable.voice);
				}
				showViewBiaoqing();
				showViewMoreNormal();
			}
		});

		/**
		 * 文本输入框的监听
		 */
		mEditTextContent.addTextChangedListener(new TextWatcher() {
			CharSequence str;

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
				str = s;
			}

			@Override
			public void afterTextChanged(Editable s) {
				// An empty input always resets the tag to 0, so the next press of the button opens
				// the more panel.
				if (s.length() > 0) {
					Drawable d = getResources().getDrawable(
							R.drawable.chat_send_btn);
					mBtnSend.setBackgroundDrawable(d);
					mBtnSend.setText("发送");
				} else {
					Drawable d = getResources().getDrawable(
							R.drawable.type_select_btn_nor);
					mBtnSend.setBackgroundDrawable(d);
					mBtnSend.setText("");
					mBtnSend.setTag(0);
				}

			}
		});

		mEditTextContent.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping the input closes both panels before showing the keyboard, and scrolls to
				// the newest message.
				showViewBiaoqingNormal();
				showViewMoreNormal();
				imm.showSoftInput(mEditTextContent, 0);
				mListView.setSelection(mListView.getCount());
			}
		});

		// 屏蔽相机按钮
		mBtnCamera.setVisibility(View.GONE);
		mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// pullRefresh gets an empty list for the older messages; the result comes back
				// through onRefresh and handlerPosition.
				List<ChatMsgEntity> newDataArrays = new ArrayList<ChatMsgEntity>();
				String label = DateUtils.formatDateTime(getActivity(),
						System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);
				// 更新显示的label
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// A new helper is created if the database handle is null; the presenter and
				// adapter were built with the earlier helper object.
				if (helper.db == null) {
					helper = new DBHelperChat(getActivity());
				}
				chatPresent.pullRefresh(mDataArrays, newDataArrays, hhType);
			}
		});
	}

	/*
	 * 加载显示图库、文件、拍照
	 */
	private void showViewMore() {
		// The stub is inflated on the first call only; later calls just make the existing panel
		// visible.
		if (viewMore == null) {
			// 显示图库、文件、拍照
			ViewStub stub = (ViewStub) mFragmentView
					.findViewById(R.id.viewstub_showmore);
			viewMore = stub.inflate();
			GridView gvAddMore = (GridView) viewMore
					.findViewById(R.id.gv_chat_addmore);
			List<Map<String, Object>> gvInfo = new ArrayList<Map<String, Object>>();
			// Titles and icons are paired by index, and the click switch relies on that order: 0
			// gallery, 1 file chooser, 2 camera.
			String[] title = { "图库", "文件", "照相" };
			Object[] img = {
					BitmapFactory.decodeResource(getResources(),
							R.drawable.tuku),
					BitmapFactory.decodeResource(getResources(),
							R.drawable.file),
					BitmapFactory.decodeResource(getResources(),
							R.drawable.photo) };
			for (int i = 0; i < title.length; i++) {
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("title", title[i]);
				map.put("img", img[i]);
				gvInfo.add(map);
			}
			AddMoreGridViewAdapter gvAdapter = new AddMoreGridViewAdapter(
					getActivity(), gvInfo);
			gvAddMore.setAdapter(gvAdapter);
			gvAddMore
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> arg0,
								View arg1, int position, long arg3) {
							switch (position) {
							case 0:// 图库
								Intent picintent = new Intent(
										Intent.ACTION_PICK,
										MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
								startActivityForResult(picintent, REQUEST_XC);
								break;
							case 1:// 文件
								Intent fileChooserIntent = new Intent(
										getActivity(), FileChooserActivity.class);
								fileChooserIntent.putExtra("path", "");
								// The file chooser opens only when external storage is mounted;
								// otherwise a toast is shown and nothing is started.
								if (Environment.getExternalStorageState()
										.equals(Environment.MEDIA_MOUNTED)) {
									startActivityForResult(fileChooserIntent,
											REQUEST_SENDFILE);
								} else {
									DialogUtils.showShortToast(getActivity(),
											"您的SD卡不可用");
								}
								break;
							case 2:// 拍照
								Intent intent = new Intent(
										MediaStore.ACTION_IMAGE_CAPTURE);
								try {
									// The chosen path is kept in fn and passed as EXTRA_OUTPUT, so
									// the camera writes the image there and REQUEST_CAMERA can
									// read it back.
									fn = PictureUtils
											.getImagePath(LoginUser.userDir);
									AppMethod.getCameraPath(getActivity(), fn);
									intent.putExtra(MediaStore.EXTRA_OUTPUT,
											Uri.fromFile((new File(fn))));
									intent.putExtra(
											MediaStore.EXTRA_VIDEO_QUALITY, 0.3);
									startActivityForResult(intent,
											REQUEST_CAMERA);
								} catch (Exception e) {
									DialogUtils.showLongToast(getActivity(),
											"异常：" + e);
								}
								break;
							}
						}
					});
		} else {
			viewMore.setVisibility(View.VISIBLE);
		}
	}

	/*
	 * 拍照、相册--回调数据分析整理
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		try {
			// 拍照
			if (requestCode == REQUEST_CAMERA) {
				// A cancelled capture returns before anything else in this method runs.
				if (resultCode != Activity.RESULT_OK) {
					return;
				}
				setFromCamera(fn);
			}
			// 相册
			if (requestCode == REQUEST_XC) {
				if (resultCode != Activity.RESULT_OK) {
					return;
				}
				setFromGallery(data);
			}
			// 跳转到显示图片的页面
			if (requestCode == REQUEST_SENDPIC) {
				// This result comes from the image preview started by skipToShowImg and its result
				// code is not checked; if data is null, the exception is caught below and only
				// printed.
				String path = data.getExtras().getString("path");
				sendImage(path);
			}

			// 发送文件
			if (resultCode != Activity.RESULT_CANCELED
					&& requestCode == REQUEST_SENDFILE) {
				// Sending a file needs any result other than cancelled; the chooser returns the
				// path under EXTRA_FILE_CHOOSER.
				showViewMoreNormal();
				String path = data.getExtras().getString(EXTRA_FILE_CHOOSER);
				sendFile(path);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/*
	 * 调用照相设置照片
	 */
	private void setFromCamera(String path) throws Exception {
		// With a null or empty path, AppMethod.getCameraPath is asked for a path with an empty
		// name.
		if (path == null || path.equals("")) {
			path = AppMethod.getCameraPath(getActivity(), "");
		}
		skipToShowImg(path);
	}

	/*
	 * 调用图库设置照片
	 */
	private void setFromGallery(Intent data) throws Exception {
		if (data != null) {
			Uri uri = data.getData();
			String[] filePathColumn = { MediaStore.Images.Media.DATA };
			// Resolves the gallery Uri to a file path through the DATA column of the first row.
			Cursor cursor = getActivity().getContentResolver().query(uri,
					filePathColumn, null, null, null);
			// The cursor is read without checking for a row; any exception goes up to the catch in
			// onActivityResult.
			cursor.moveToFirst();
			int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
			String picturePath = cursor.getString(columnIndex);
			cursor.close();
			showViewMoreNormal();
			skipToShowImg(picturePath);
		}
	}

	/*
	 * 跳转到显示图片的页面
	 */
	private void skipToShowImg(String path) {
		// 图片
		ZnpcApplication.getInstance().getListContent().add(path);
		// 跳转到图片页面
		Intent intent = new Intent();
		// The preview gets the chosen path, position 0 and the whole application-wide path list,
		// to which this path has just been added.
		Bundle b = new Bundle();
		b.putString("path", path);
		b.putBoolean("isSign", true);
		b.putInt("position", 0);
		b.putStringArrayList("imgTotalNumPath",
				(ArrayList) (ZnpcApplication.getInstance()).getListContent());
		intent.setClass(getActivity(), HuDongShowImage.class);
		intent.putExtras(b);
		// The preview's result comes back as REQUEST_SENDPIC, where the returned path is sent as
		// an image.
		startActivityForResult(intent, REQUEST_SENDPIC);
	}

	/*
	 * 隐藏图库、文件、拍照
	 */
	private void showViewMoreNormal() {
		if (viewMore != null) {
			viewMore.setVisibility(View.GONE);
			// The keyboard is hidden through the window token of whichever panel exists; both hide
			// methods do this for both panels.
			imm.hideSoftInputFromWindow(viewMore.getWindowToken(), 0);
		}
		if (viewBiaoqing != null) {
			imm.hideSoftInputFromWindow(viewBiaoqing.getWindowToken(), 0);
		}
	}

	/*
	 * 显示表情
	 */
	private void showViewBiaoqing() {
		if (viewBiaoqing != null) {
			viewBiaoqing.setVisibility(View.VISIBLE);
		} else {
			ViewStub stub = (ViewStub) mFragmentView
					.findViewById(R.id.viewstub_showbiaoqing);
			// First call only: inflates the emoji panel with three grid pages and page indicators;
			// later calls just show it.
			viewBiaoqing = stub.inflate();
			ImageView page0 = (ImageView) viewBiaoqing
					.findViewById(R.id.page0_select);
			ImageView page1 = (ImageView) viewBiaoqing
					.findViewById(R.id.page1_select);
			ImageView page2 = (ImageView) viewBiaoqing
					.findViewById(R.id.page2_select);

			ViewPager viewPager = (ViewPager) viewBiaoqing
					.findViewById(R.id.viewpager);
			// 左右移动控件
			LayoutInflater inflater = LayoutInflater.from(getActivity());
			final ArrayList<GridView> grids = new ArrayList<GridView>();
			GridView gView1 = (GridView) inflater.inflate(R.layout.grid1, null);
			GridView gView2 = (GridView) inflater.inflate(R.layout.grid2, null);
			GridView gView3 = (GridView) inflater.inflate(R.layout.grid3, null);

			// Only the first grid is filled here; the other two grids and the three indicator
			// images go to the Expression page listener.
			ChatUntils.TextToFace(Expression.mSmileyTexts1,
					Expression.DEFAULT_SMILEY_TEXTS1, Expressions.DEFAULT_SMILEY_RES_IDS,
					gView1, mEditTextContent, getActivity());

			grids.add(gView1);
			grids.add(gView2);
			grids.add(gView3);
			// Each page object is the GridView itself, so isViewFromObject compares identity and
			// the pages are added to and removed from the pager directly.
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
				public void destroyItem(View container, int position,
						Object object) {
					((ViewPager) container).removeView(grids.get(position));
				}

				@Override
				public Object instantiateItem(View container, int position) {
					((ViewPager) container).addView(grids.get(position));
					return grids.get(position);
				}
			};
			viewPager.setAdapter(mPagerAdapter);
			// Receives the input field, so emoji picked on the later pages can be inserted into
			// the message being typed.
			Expression guide = new Expression(getActivity(), mEditTextContent,
					page0, page1, page2, gView2, gView3);
			viewPager.setOnPageChangeListener(guide);
		}
	}

	/*
	 * 隐藏表情
	 */
	private void showViewBiaoqingNormal() {
		// Hides the emoji panel and the keyboard; the more panel's visibility is left as it is.
		if (viewBiaoqing != null) {
			viewBiaoqing.setVisibility(View.GONE);
			imm.hideSoftInputFromWindow(viewBiaoqing.getWindowToken(), 0);
		}
		if (viewMore != null) {
			imm.hideSoftInputFromWindow(viewMore.getWindowToken(), 0);
		}
	}

	@Override
	public void onRefresh(List<ChatMsgEntity> mDataArrays,
			List<ChatMsgEntity> newDataArrays, int num) {
		Map<String, Object> maps = new HashMap<String, Object>();
		// Packs both lists and the count into one message, so the merge in handlerPosition runs on
		// the handler's thread and not on the caller's.
		Message msg = handlerPosition.obtainMessage();
		maps.put("mDataArrays", mDataArrays);
		maps.put("newDataArrays", newDataArrays);
		msg.arg1 = num;
		msg.obj = maps;
		msg.sendToTarget();
	}

	@Override
	public void cleanEdittext() {
		// Clearing the text fires afterTextChanged, which turns the send button back into the
		// more-panel button with tag 0.
		mEditTextContent.setText("");
	}

	@Override
	public void notifyDataSetChanged() {
		// Rebuilt from scratch on every call, so the shown list always follows mDataArrays and the
		// current filter.
		mShowDataArrays.clear();
		if (isOnlyGly) {
			for (ChatMsgEntity cMsgEntity : mDataArrays) {
				// A message is shown if its sender is an administrator or the logged-in user;
				// example: administrators [A], user U, senders A, U, B show A and U.
				if (!glyIds.isEmpty()) {
					for (String glyId : glyIds) {
						if (glyId.equalsIgnoreCase(cMsgEntity.getSenderid())
								|| LoginUser.user.getUserid()
										.equalsIgnoreCase(
												cMsgEntity.getSenderid())) {
							mShowDataArrays.add(cMsgEntity);
							// 每条消息只显示一次
							break;
						}
					}
				} else {
					// With no administrators known, the filter keeps only the logged-in user's own
					// messages.
					if (LoginUser.user.getUserid().equalsIgnoreCase(
							cMsgEntity.getSenderid())) {
						mShowDataArrays.add(cMsgEntity);
					}
				}
			}
		} else {
			// Unfiltered mode copies every message in order.
			for (ChatMsgEntity cMsgEntity : mDataArrays) {
				mShowDataArrays.add(cMsgEntity);
			}
		}
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void showToast(String text) {
		Toast.makeText(getActivity(), text, Toast.LENGTH_SHORT).show();
	}

	@Override
	public boolean onMessageReceive(IMMsg msg) {
		List<ChatMsgEntity> newDataArrays = new ArrayList<ChatMsgEntity>();
		String senderId;
		String receiveId;
		String currentSessionFriendId = getFriendId();
		// Only real messages are handled, not send-status messages; a message is saved only if its
		// receive id matches the current session id, ignoring case.
		if (msg.isMessage() && !msg.isSendStatusMessage()) {
			senderId = IMMsg.getAppUserid(msg.getFrom());
			receiveId = IMMsg.getReceiveId(msg.getFrom());
			// A null session id counts as no match, so nothing is saved.
			boolean isReceived = currentSessionFriendId == null ? false
					: (currentSessionFriendId.equalsIgnoreCase(receiveId));
			if (isReceived) {
				chatPresent.saveReceiveMsgToLocal(mDataArrays, newDataArrays,
						msg, currentSessionFriendId, senderId);
			}
		}
		// Returns true in every case, including messages that were ignored.
		return true;
	}

	private String getFriendId() {
		String friendId = null;
		// The session id is the friend's id for a personal session and the group id for a group
		// session; any other type gives null.
		if (hhType == ChatMsgEntity.HUIHUA_TYPE_GR) {
			friendId = friend.getFriendid();
		} else if (hhType == ChatMsgEntity.HUIHUA_TYPE_QUNZU) {
			friendId = qun.getQid();
		}
		return friendId;
	}

	private void sendText(String text) {
		// The four send methods differ only in the payload (text or file path), the type code, and
		// the last argument, which is the voice length in seconds and 0 for the others.
		chatPresent.sendMessage(getActivity(), mDataArrays, null, text, hhType,
				1, 0);
	}

	private void sendImage(String path) {
		chatPresent.sendMessage(getActivity(), mDataArrays, null, path, hhType,
				5, 0);
	}

	private void sendFile(String path) {
		chatPresent.sendMessage(getActivity(), mDataArrays, null, path, hhType,
				8, 0);
	}

	// Errors from sending a voice message are printed and not shown to the user.
	private void sendVoice(int time, String path) {
		try {
			chatPresent.sendMessage(getActivity(), mDataArrays, null, path,
					hhType, 3, time);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// Closes the pull-to-refresh header after a one-second delay instead of at once.
	@Override
	public void onCompleteRefreshListview() {
		// 延时关闭下拉刷新
		mListView.postDelayed(new Runnable() {

			@Override
			public void run() {
				mListView.onRefreshComplete();
			}
		}, 1000);
	}

	@Override
	public void onResume() {
		super.onResume();
		// 释放正在显示的消息
		setUiHidden(false);
	}

	@Override
	public void onPause() {
		// Removes this fragment as an IM listener before the superclass pause runs.
		IMManager.unregisterListener(getActivity(), this);
		super.onPause();
	}

	/**
	 * 以最后发言时间进行排序
	 */
	static class ComparatorTime implements Comparator<Object> {

		public int compare(Object object1, Object object2)// 实现接口中的方法
		{
			ChatMsgEntity p1 = (ChatMsgEntity) object1; // 强制转换
			ChatMsgEntity p2 = (ChatMsgEntity) object2;
			// Orders by server time, oldest first; Collections.sort is stable, so messages with
			// equal times keep their order.
			return new Long(p1.getServertime())
					.compareTo(new Long(p2.getServertime()));
		}
	}
}
