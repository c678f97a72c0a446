/*
 * Shows one subjective test question and collects its answer as typed text, a handwritten drawing,
 * a camera or gallery photo, or a recorded voice clip. The view is inflated once, and lazyLoad
 * sets it up only when the fragment is both prepared and visible and has not loaded before. Setup
 * binds the views, fetches the question HTML through a ProgressExecutor, and wires the listeners.
 * Each input path writes into one shared answer bean and passes it to the host activity through
 * setTmDa with this fragment's position. Voice recording uses a touch state machine on flag and a
 * handler polling task that updates the volume image and counts elapsed time.
 */
package com.dortavo.yxx.android.ts;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dortavo.jsxx.imc.android.BaseFragment;
import com.dortavo.yxx.android.R;
import com.dortavo.yxx.android.application.ZnpcApplication;
import com.dortavo.yxx.android.hd.hh.chat.tests.ChatMsgEntity;
import com.dortavo.yxx.android.hd.hh.chat.tests.ChatUntils;
import com.dortavo.yxx.android.main.LoginUser;
import com.dortavo.yxx.android.ts.writeUtils.WriteDialogListener;
import com.dortavo.yxx.android.ts.writeUtils.WritePadDialog;
import com.dortavo.yxx.android.utils.AppMethod;
import com.dortavo.yxx.android.utils.SoundMeter;
import com.dortavo.yxx.android.utils.ViewFactory;
import com.dortavo.yxx.android.view.SFWebView;
import com.dortavo.znts.zxlx.client.service.Ts_ZxlxService;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import eb.android.AndroidUtils;
import eb.android.DialogUtils;
import eb.android.ProgressExecutor;
import eb.android.utils.PictureUtils;
import eb.client.ClientFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * ValidFragment is suppressed because the only constructor takes a position argument instead of
 * being a no-arg constructor.
 */
@SuppressLint({ "ValidFragment", "NewApi" })
public class ZgtFragment extends BaseFragment {
	// Delay in milliseconds between amplitude polls; it is used for each posting of mPollTask.
	private static final int POLL_INTERVAL = 300;
	// 主观题答案
	private LinearLayout llDaTi;
	// 页面加载出错
	private LinearLayout llLoadError;
	// 输入答案
	private TextView tvSrda;
	private ImageView ivPic1;
	private ImageView ivDel1;
	private ImageView ivVoiceShow;
	private ImageView ivVoiceDelete;
	private Button btnUpload;
	private EditText edtShouxie;
	private ImageView ivVoice;
	private ImageView ivWrite;
	private ImageView ivPhoto;
	private ImageView ivCamera;
	private FrameLayout flPic1;
	private FrameLayout flVoice;
	private String fn;
	public String lxjcjId;
	// Supplies the "sth" and "mtsth" values that are passed to getStHtml in initViewData.
	public Map<String, Object> lxMap;
	public String kmh;
	// Read in initView and initViewData, so it must be set before lazyLoad runs to show and load
	// the parent-question web view.
	public boolean isZmt;
	private LinearLayout voice_rcd_hint_rcding;
	private LinearLayout voice_rcd_hint_loading;
	private SFWebView wvTm;
	private SFWebView wvZmtTm;
	private View layoutFgx;
	private TextView mBtnRcd;
	private View rcZgt_popup;
	private ImageView volume;
	private ImageView img1, sc_img1;
	private LinearLayout del_re;
	// File name of the current recording inside the voice temp directory, built from a timestamp
	// when a press starts; the delete, cancel and save paths rebuild the full path from it.
	private String voiceName;
	// Grows by 0.2 on each poll of mPollTask; the release handler checks it for the minimum length
	// and mPollTask checks it for the maximum.
	private float recordTime;
	// The single answer object for this question; each input handler changes it and hands the same
	// instance to the activity.
	private TsXxbCpDaBean bean = new TsXxbCpDaBean();
	// Recording state for the touch handler: 1 means idle and 2 means recording. ACTION_DOWN
	// starts only at 1, and ACTION_UP finishes only at 2.
	private int flag = 1;
	private Handler mHandler = new Handler();
	private SoundMeter mSensor;
	private InputMethodManager imm;
	public int position;
	private static final String ARG_POSITION = "position";
	// Cached so that onCreateView inflates the layout only once and later calls return the same
	// view.
	private View mFragmentView;
	// 是否已被加载过一次，第二次就不再去请求数据了
	private boolean mHasLoadedOnce;
	// 标志位，标志Fragment已经初始化完成。
	private boolean isPrepared;
	protected String userId;
	protected String userName;
	// True while voice mode is shown. The touch handler acts only when it is set, and it decides
	// whether btnUpload leaves voice mode or confirms text.
	private boolean btn_vocie = false;
	protected static List<ChatMsgEntity> mDataArrays = new ArrayList<ChatMsgEntity>();// 用来存放语音数据的集合数组
	// Seeds the bean with defaults before any input. ZdtDaStr and ZdtDaVoicePath are not set here,
	// so the delete handler checks the voice path for null.
	public ZgtFragment(int position) {
		this.position = position;
		this.bean.setZgtDaPicPath("");
		this.bean.setSfzmt(false);
		this.bean.setTx(1);
		this.bean.setDxtDa("");
		this.bean.setZgtPgjg(0);
	}
	@Override
	public void setArguments(Bundle args) {
		super.setArguments(args);
	}
	// Keeps the position both in the field, through the constructor, and in the arguments bundle
	// under ARG_POSITION.
	public static ZgtFragment newInstance(int position) {
		ZgtFragment f = new ZgtFragment(position);
		// Supply index input as an argument.
		Bundle args = new Bundle();
		args.putInt(ARG_POSITION, position);
		f.setArguments(args);
		return f;
	}
	@Override
	public void onStop() {
		System.gc();
		super.onStop();
	}
	@Override
	protected void onVisible() {
		if (!mHasLoadedOnce) {
			lazyLoad();
		}
		super.onVisible();
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The first call inflates the layout and marks the fragment prepared. lazyLoad then runs
		// only if isVisible is also true; a page created off screen loads later from onVisible.
		if (mFragmentView == null) {
			mFragmentView = inflater.inflate(R.layout.ts_cp_zizhu_item, container, false);
			isPrepared = true;
			lazyLoad();
		}
		// The cached view may still be attached to the container from a previous call. Adding a
		// view that already has a parent throws IllegalStateException, so it is detached first.
		ViewGroup parent = (ViewGroup) mFragmentView.getParent();
		if (parent != null) {
			parent.removeView(mFragmentView);
		}
		return mFragmentView;
	}
	@Override
	protected void lazyLoad() {
		// All three guards must pass: the view exists, the fragment is visible, and it has not
		// loaded yet.
		if (!isPrepared || !isVisible || mHasLoadedOnce) {
			return;
		}
		// The sensor and the input manager must exist before the listeners run. initView must also
		// run before initViewData and initListener, which use the fields it binds.
		mSensor = new SoundMeter();
		imm = (InputMethodManager) this.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		initView();
		initViewData();
		initListener();
		// Set only after setup finishes, so that later calls to lazyLoad return at the guard.
		mHasLoadedOnce = true;
		if(((TsXxbCePingActivity)getActivity()).endTime!=null){
			// Hides the answer area only when the host's endTime is set, positive and already
			// past. An endTime of 0 leaves the area visible.
			if(((TsXxbCePingActivity)getActivity()).endTime.getTime()>0 && ((TsXxbCePingActivity)getActivity()).endTime.getTime()<(new Date()).getTime()){
				llDaTi.setVisibility(View.GONE);
			}
		}
	}
	private void initView() {
		llDaTi = (LinearLayout) mFragmentView.findViewById(R.id.ll_ts_cp_zizhu_dati);
		llLoadError = (LinearLayout) mFragmentView.findViewById(R.id.ll_ts_cp_zizhu_loaderror);
		tvSrda = (TextView) mFragmentView.findViewById(R.id.tv_ts_cp_zizhu_srda);
		ivPic1 = (ImageView) mFragmentView.findViewById(R.id.iv_ts_cp_zizhu_show_pic1);
		ivDel1 = (ImageView) mFragmentView.findViewById(R.id.iv_ts_cp_zizhu_pic_delete1);
		ivVoiceShow = (ImageView) mFragmentView.findViewById(R.id.iv_ts_cp_zizhu_show_voice);
		ivVoiceDelete = (ImageView) mFragmentView.findViewById(R.id.iv_ts_cp_zizhu_voice_delete);
		btnUpload = (Button) mFragmentView.findViewById(R.id.btn_ts_cp_zizhu_uoload);
		edtShouxie = (EditText) mFragmentView.findViewById(R.id.edt_ts_cp_zizhu_shouxie);
		ivVoice = (ImageView) mFragmentView.findViewById(R.id.iv_ts_cp_zizhu_vioce);
		ivWrite = (ImageView) mFragmentView.findViewById(R.id.iv_ts_cp_zizhu_write);
		ivPhoto = (ImageView) mFragmentView.findViewById(R.id.iv_ts_cp_zizhu_photo);
		ivCamera = (ImageView) mFragmentView.findViewById(R.id.iv_ts_cp_zizhu_camera);
		flPic1 = (FrameLayout) mFragmentView.findViewById(R.id.fl_ts_cp_zizhu_show_answer1);
		flVoice = (FrameLayout) mFragmentView.findViewById(R.id.fl_ts_cp_zizhu_show_voice);
		flPic1.setVisibility(View.INVISIBLE);
		wvTm = (SFWebView) mFragmentView.findViewById(R.id.webview_tm);
		rcZgt_popup = mFragmentView.findViewById(R.id.rcZgt_popup);
		mBtnRcd = (TextView) mFragmentView.findViewById(R.id.btn_rcd);
		volume = (ImageView) mFragmentView.findViewById(R.id.volume);
		img1 = (ImageView) mFragmentView.findViewById(R.id.img1);
		sc_img1 = (ImageView) mFragmentView.findViewById(R.id.sc_img1);
		del_re = (LinearLayout) mFragmentView.findViewById(R.id.del_re);
		voice_rcd_hint_rcding = (LinearLayout) mFragmentView.findViewById(R.id.voice_rcd_hint_rcding);
		voice_rcd_hint_loading = (LinearLayout) mFragmentView.findViewById(R.id.voice_rcd_hint_loading);
		layoutFgx = mFragmentView.findViewById(R.id.layout_fgx);
		wvZmtTm = (SFWebView) mFragmentView.findViewById(R.id.webview_zmttm);
		if (isZmt) {
			layoutFgx.setVisibility(View.VISIBLE);
			wvZmtTm.setVisibility(View.VISIBLE);
		}
	}
	private void initViewData() {
		// execute fetches one or two question HTML strings through the service. Its result goes to
		// doResult and any failure goes to doException.
		ProgressExecutor<String[]> peZxlxtm = new ProgressExecutor<String[]>(this.getActivity(),
				R.drawable.progress_bar_loading) {
			public String[] execute() throws java.lang.Exception {
				String[] urls = new String[2];
				// String concatenation turns a missing key into the text "null", which is then
				// sent as the question id.
				String sth = lxMap.get("sth") + "";
				String url = ClientFactory.createService(Ts_ZxlxService.class).getStHtml(sth);
				url = AppMethod.replaceHtmlImageURL(url);
				urls[0] = url;
				// When isZmt is false, urls[1] stays null; doResult reads it only when isZmt is
				// true.
				if (isZmt) {
					String mtsth = lxMap.get("mtsth") + "";
					String mturl = ClientFactory.createService(Ts_ZxlxService.class).getStHtml(
							mtsth);
					mturl = AppMethod.replaceHtmlImageURL(mturl);
					urls[1] = mturl;
				}
				return urls;
			};
			@Override
			public void doException(Exception ex) {
				// Shows the error panel. Its click listener hides the panel and calls initViewData
				// again to retry.
				llLoadError.setVisibility(View.VISIBLE);
				super.doException(ex);
			}
			@Override
			public void doResult(String[] result) {
				String tmtitle = "题目:";
				if (isZmt) {
					tmtitle = "子题题目:";
					String tm = "";
					// A null HTML result becomes an empty string, so the label prefix is still
					// shown.
					if (result[1] != null)
						tm = result[1];
					wvZmtTm.loadDataWithBaseURL("", "母题题目:" + tm, "text/html", "utf-8", "");
					wvZmtTm.setClickable(true);
					wvZmtTm.setLongClickable(true);
					wvZmtTm.getSettings().setSupportZoom(false);
					wvZmtTm.getSettings().setBuiltInZoomControls(false);
				}
				String tm = "";
				if (result[0] != null)
					tm = result[0];
				// The label text is put in front of the question HTML, and the page is loaded with
				// an empty base URL.
				wvTm.loadDataWithBaseURL("", tmtitle + tm, "text/html", "utf-8", "");
				wvTm.setClickable(true);
				wvTm.setLongClickable(true);
				wvTm.getSettings().setSupportZoom(false);
				wvTm.getSettings().setBuiltInZoomControls(false);
			}
		};
		peZxlxtm.start();
	}
	@SuppressLint("ClickableViewAccessibility")
	private void initListener() {
		ivCamera.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Request code 0 is handled in onActivityResult. EXTRA_OUTPUT makes the camera
				// write the full image to fn.
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				try {
					fn = PictureUtils.getImagePath(LoginUser.userDir);
					intent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(fn)));
					intent.putExtra(android.provider.MediaStore.EXTRA_VIDEO_QUALITY, 0.3);
					startActivityForResult(intent, 0);
				} catch (Exception e) {
					DialogUtils.showMessageDialog(getActivity(), e);
				}
			}
		});
		ivVoice.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Switches to voice mode: shows the record button, hides the text box, relabels
				// btnUpload as back, and hides the keyboard. Setting btn_vocie enables the touch
				// handler.
				mBtnRcd.setVisibility(View.VISIBLE);
				edtShouxie.setVisibility(View.GONE);
				btnUpload.setText("返回");
				btnUpload.setTextColor(Color.parseColor("#35a3dd"));
				InputMethodManager imm = (InputMethodManager) getActivity().getApplicationContext().getSystemService(
						Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(edtShouxie.getWindowToken(), 0);
				btn_vocie = true;
			}
		});
		ivWrite.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The handwriting dialog returns its drawing to onPaintDone, which writes it as a
				// PNG to a new image path and makes that path the answer.
				WritePadDialog mWritePadDialog = new WritePadDialog(getActivity(), new WriteDialogListener() {
					@Override
					public void onPaintDone(Object object) {
						try {
							String picPath = PictureUtils.getImagePath(LoginUser.userDir);
							createSignFile(picPath, object);
							flPic1.setVisibility(View.VISIBLE);
							DisplayImageOptions options = ViewFactory.configImageLoader(R.drawable.ts_xxb_list_item_img_loading);
							ZnpcApplication.getImageLoader().displayImage("file:///"+picPath, ivPic1, options);
							tvSrda.setVisibility(View.GONE);
							flVoice.setVisibility(View.GONE);
							// A drawn answer replaces any text or voice answer. The bean is then
							// passed to the activity for this question's position.
							bean.setZdtDaStr("");
							bean.setZdtDaVoicePath("");
							bean.setZgtDaPicPath(picPath);
							((TsXxbCePingActivity) getActivity()).setTmDa(position, bean);
							tvSrda.setText("");
							flPic1.setVisibility(View.VISIBLE);
						} catch (OutOfMemoryError e) {
							Log.e("", "", e);
							DialogUtils.showShortToast(getContext(), "手机内存不够，请清理缓存");
							flPic1.setVisibility(View.VISIBLE);
							ivPic1.setImageResource(R.drawable.icon_error);
							bean.setZgtDaPicPath("");
						}catch (Exception e) {
							
						}
					}
					// Compresses the Bitmap into memory and writes the bytes to path. An
					// IOException is only logged, and both streams are closed in finally.
					private void createSignFile(String path, Object object) {
						FileOutputStream fileOut = null;
						ByteArrayOutputStream byteOut = null;
						try {
							File file = new File(path);
							fileOut = new FileOutputStream(file);
							byteOut = new ByteArrayOutputStream();
							// 压缩bitmap到输出流中
							((Bitmap)object).compress(Bitmap.CompressFormat.PNG, 100, byteOut);
							byte[] b = byteOut.toByteArray();
							if (b != null) {
								fileOut.write(b);
							}
						} catch (IOException e) {
							e.printStackTrace();
						} finally {
							try {
								if (fileOut != null) {
									fileOut.close();
								}
								if (byteOut != null) {
									byteOut.close();
								}
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}
				});
				// Docks the dialog at the bottom and makes it as wide as the default display.
				mWritePadDialog.getWindow().setGravity(Gravity.BOTTOM);
				WindowManager wm = getActivity().getWindowManager();
				Display d = wm.getDefaultDisplay();
				WindowManager.LayoutParams params = mWritePadDialog.getWindow().getAttributes();
				params.width = d.getWidth();
				mWritePadDialog.getWindow().setAttributes(params);
				mWritePadDialog.show();
			}
		});
		ivPhoto.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Request code 1 is handled in onActivityResult, which resolves the picked image's
				// file path.
				Intent picintent = new Intent(Intent.ACTION_PICK,
						android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				startActivityForResult(picintent, 1);
			}
		});
		btnUpload.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// In voice mode this button returns to text input and opens the keyboard.
				// Otherwise it confirms the typed answer.
				if (btn_vocie) {
					mBtnRcd.setVisibility(View.GONE);
					edtShouxie.setVisibility(View.VISIBLE);
					edtShouxie.setFocusable(true);
					edtShouxie.setFocusableInTouchMode(true);
					edtShouxie.requestFocus();
					imm.showSoftInput(edtShouxie, 0);
					btn_vocie = false;
					btnUpload.setText("确定");
					btnUpload.setTextColor(Color.parseColor("#35a3dd"));
				} else {
					// Empty input only shows a toast. Non-empty input sets only the bean's text
					// field; the picture and voice paths keep their values while their views are
					// hidden.
					if (edtShouxie.getText() != null && !edtShouxie.getText().toString().isEmpty()) {
						tvSrda.setVisibility(View.VISIBLE);
						bean.setZdtDaStr(edtShouxie.getText().toString());
						((TsXxbCePingActivity) getActivity()).setTmDa(position, bean);
						flPic1.setVisibility(View.INVISIBLE);
						flVoice.setVisibility(View.GONE);
						tvSrda.setText(edtShouxie.getText().toString());
						edtShouxie.setText("");
						InputMethodManager imm = (InputMethodManager) getActivity().getApplicationContext()
								.getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(
								edtShouxie.getWindowToken(), 0);
					} else {
						DialogUtils.showShortToast(getActivity(), "输入答案不能为空");
					}
				}
			}
		});
		ivDel1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Hides and resets the picture preview, clears the picture path and reports the
				// bean to the activity.
				flPic1.setVisibility(View.INVISIBLE);
				ivPic1.setImageResource(R.drawable.nopicture);
				bean.setZgtDaPicPath("");
				if (bean.getZdtDaVoicePath() != null && !bean.getZdtDaVoicePath().isEmpty()) {
					File file = new File(bean.getZdtDaVoicePath());
					if (file.exists()) {
						file.delete();
					}
				}
				((TsXxbCePingActivity) getActivity()).setTmDa(position, bean);
			}
		});
		ivVoiceDelete.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				flVoice.setVisibility(View.GONE);
				try {
					// Rebuilds the path of the last recording from voiceName, deletes that file,
					// and clears the voice answer.
					File file = new File(PictureUtils.getSaveTemp(LoginUser.userDir, "voice") + "/" + voiceName);
					if (file.exists()) {
						file.delete();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				bean.setZdtDaVoicePath("");
				((TsXxbCePingActivity) getActivity()).setTmDa(position, bean);
			}
		});
		ivVoiceShow.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// Plays the saved voice path; any failure is only logged.
					ChatUntils.playMusic(bean.getZdtDaVoicePath(), 0);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		llLoadError.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				llLoadError.setVisibility(View.GONE);
				initViewData();
			}
		});
		// Event coordinates are relative to the button. Adding the button's window position
		// converts them to window coordinates, so they can be compared with del_re's window
		// position.
		mBtnRcd.setOnTouchListener(new OnTouchListener() {
			@SuppressLint("SimpleDateFormat")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Without external storage the handler returns false. For ACTION_DOWN this means
				// the rest of the gesture is not delivered here.
				if (!Environment.getExternalStorageDirectory().exists()) {
					Toast.makeText(getActivity(), "No SDCard", Toast.LENGTH_LONG).show();
					return false;
				}
				if (btn_vocie) {
					int[] location = new int[2];
					mBtnRcd.getLocationInWindow(location);
					int btn_rc_Y = location[1];
					int btn_rc_X = location[0];
					int[] del_location = new int[2];
					del_re.getLocationInWindow(del_location);
					int del_Y = del_location[1];
					int del_x = del_location[0];
					if (event.getAction() == MotionEvent.ACTION_DOWN && flag == 1) {
						if (!Environment.getExternalStorageDirectory().exists()) {
							Toast.makeText(getActivity(), "No SDCard", Toast.LENGTH_LONG).show();
							return false;
						}
						// The sums reduce to event.getY() > 0 and event.getX() > 0. For example, a
						// press at (10, 5) starts recording, but a press at (0, 5) does not.
						if (event.getY() + btn_rc_Y > btn_rc_Y && event.getX() + btn_rc_X > btn_rc_X) {// 判断手势按下的位置是否是语音录制按钮的范围内
							mBtnRcd.setBackgroundResource(R.drawable.voice_pressed);
							mBtnRcd.setPadding(0, 0, 0, 0);
							rcZgt_popup.setVisibility(View.VISIBLE);
							voice_rcd_hint_loading.setVisibility(View.VISIBLE);
							voice_rcd_hint_rcding.setVisibility(View.GONE);
							recordTime = 0;
							// After 200 ms the loading hint is replaced by the recording hint.
							mHandler.postDelayed(new Runnable() {
								@Override
								public void run() {
									voice_rcd_hint_loading.setVisibility(View.GONE);
									voice_rcd_hint_rcding.setVisibility(View.VISIBLE);
								}
							}, 200);
							img1.setVisibility(View.VISIBLE);
							del_re.setVisibility(View.GONE);
							SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd_HHmmss");
							String timeStamp = format.format(new Date());
							// The name uses the yyyyMMdd_HHmmss pattern, so two recordings started
							// in the same second get the same file name.
							voiceName = timeStamp + ".amr";
							try {
								start(PictureUtils.getSaveTemp(LoginUser.userDir, "voice"), voiceName);
							} catch (Exception e) {
								e.printStackTrace();
							}
							// Set even if start failed, because start catches its own exceptions.
							flag = 2;
						}
					} else if (event.getAction() == MotionEvent.ACTION_UP && flag == 2) {// 松开手势时执行录制完成
						mBtnRcd.setBackgroundResource(R.drawable.voice_normal);
						rcZgt_popup.setVisibility(View.GONE);
						// Recording stops before the release position is checked, so the recorder
						// is released whether the clip is kept or cancelled.
						stop();
						// A release inside del_re's bounds cancels the clip: the flag returns to
						// idle and the recorded file is deleted.
						if (event.getY() + btn_rc_Y >= del_Y && event.getY() + btn_rc_Y <= del_Y + del_re.getHeight()
								&& event.getX() + btn_rc_X >= del_x && event.getX() + btn_rc_X <= del_x + del_re.getWidth()) {
							rcZgt_popup.setVisibility(View.GONE);
							img1.setVisibility(View.VISIBLE);
							del_re.setVisibility(View.GONE);
							flag = 1;
							try {
								File file = new File(PictureUtils.getSaveTemp(LoginUser.userDir, "voice") + "/" + voiceName);
								if (file.exists()) {
									file.delete();
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						} else {
							voice_rcd_hint_rcding.setVisibility(View.GONE);
							flag = 1;
							// 最短录音时长
							int time = (int) Math.floor(recordTime) + 2;
							if (time < 3) {
								Toast.makeText(getActivity(), "录制时间太短", Toast.LENGTH_SHORT).show();
								return false;
							}
							try {
								// Without a network only a toast is shown, and the bean is not
								// updated with the new recording.
								if (!AndroidUtils.isNetworkConnect(getActivity())) {
									DialogUtils.showShortToast(getActivity(), "网络不佳");
									
								} else {
									tvSrda.setVisibility(View.GONE);
									flPic1.setVisibility(View.INVISIBLE);
									flVoice.setVisibility(View.VISIBLE);
									String voicePath = PictureUtils.getSaveTemp(LoginUser.userDir, "voice") + "/" + voiceName;
									bean.setZdtDaVoicePath(voicePath);
									bean.setZgtDaPicPath("");
									bean.setZdtDaStr("");
									((TsXxbCePingActivity) getActivity()).setTmDa(position, bean);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
							rcZgt_popup.setVisibility(View.GONE);
						}
					}
					// Runs after the DOWN and UP branches for every event in voice mode, including
					// moves. A finger above the button shows the cancel area, which is highlighted
					// and animated when the finger is inside it.
					if (event.getY() + btn_rc_Y < btn_rc_Y) {// 手势按下的位置不在语音录制按钮的范围内
						Animation mLitteAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.cancel_rc);
						Animation mBigAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.cancel_rc2);
						img1.setVisibility(View.GONE);
						del_re.setVisibility(View.VISIBLE);
						del_re.setBackgroundResource(R.drawable.voice_rcd_cancel_bg);
						if ((event.getY() + btn_rc_Y >= del_Y) && (event.getY() + btn_rc_Y <= del_Y + del_re.getHeight())
								&& (event.getX() + btn_rc_X >= del_x) && (event.getX() + btn_rc_X <= del_x + del_re.getWidth())) {
							del_re.setBackgroundResource(R.drawable.voice_rcd_cancel_bg_focused);
							sc_img1.startAnimation(mLitteAnimation);
							sc_img1.startAnimation(mBigAnimation);
						}
					} else {
						img1.setVisibility(View.VISIBLE);
						del_re.setVisibility(View.GONE);
						del_re.setBackgroundResource(0);
					}
				}
				// Returning true keeps the move and up events of this gesture coming to this
				// handler.
				return true;
			}
		});
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 0 is the camera and 1 is the gallery. setTmDa runs after any result,
		// including a cancelled one, and then sends the unchanged bean.
		DisplayImageOptions options = ViewFactory
				.configImageLoader(R.drawable.ts_xxb_list_item_img_loading);
		switch (requestCode) {
		case 0:
			if (resultCode == Activity.RESULT_OK) {
				try {
					flPic1.setVisibility(View.VISIBLE);
					bean.setZgtDaPicPath(fn);
					bean.setZdtDaStr("");
					bean.setZdtDaVoicePath("");
					tvSrda.setVisibility(View.GONE);
					flVoice.setVisibility(View.GONE);
					fn = "file:///"+fn;
					ZnpcApplication.getImageLoader().displayImage(
							fn, ivPic1, options);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;
		case 1:
			if (resultCode == Activity.RESULT_OK) {
				try {
					flPic1.setVisibility(View.VISIBLE);
					// Resolves the content URI to a file path through the MediaStore DATA column.
					// The preview itself is loaded from the URI. A null cursor or missing data
					// throws, and the exception is logged.
					Uri uri = data.getData();
					String[] filePathColumn = { MediaStore.Images.Media.DATA };
					Cursor cursor = getActivity().getBaseContext()
							.getContentResolver().query(uri, filePathColumn,
									null, null, null);
					cursor.moveToFirst();
					int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
					String picturePath = cursor.getString(columnIndex);
					cursor.close();
					bean.setZgtDaPicPath(picturePath);
					bean.setZdtDaStr("");
					bean.setZdtDaVoicePath("");
					tvSrda.setVisibility(View.GONE);
					flVoice.setVisibility(View.GONE);
					ZnpcApplication.getImageLoader().displayImage(
							data.getData().toString(), ivPic1, options);
				} catch (Exception e) {
					e.printStackTrace();
					Log.i("TAG", "e=" + e);
				}
			}
			break;
		default:
			break;
		}
		((TsXxbCePingActivity) getActivity()).setTmDa(position, bean);
	}
	// Shows the error image and clears the picture path. Unlike the input handlers, it does not
	// call setTmDa.
	public void setOOMPic(){
		DialogUtils.showShortToast(getContext(), "手机内存不够，请清理缓存");
		flPic1.setVisibility(View.VISIBLE);
		ivPic1.setImageResource(R.drawable.icon_error);
		bean.setZgtDaPicPath("");
	}
	private Runnable mSleepTask = new Runnable() {
		@Override
		public void run() {
			stop();
		}
	};
	// Each run reads the amplitude, updates the volume image, adds 0.2 to recordTime and posts
	// itself again. The repost happens before the limit check so that stop can remove it.
	private Runnable mPollTask = new Runnable() {
		@Override
		public void run() {
			double amp = mSensor.getAmplitude();
			updateDisplay(amp);
			recordTime+=0.2;
			mHandler.postDelayed(mPollTask, POLL_INTERVAL);
			// 58 / 0.2 is about 290 polls, which at 300 ms each is about 87 seconds. The clip is
			// then stopped and saved the same way as a normal release.
			if(recordTime >= 58){
				stop();
				mBtnRcd.setBackgroundResource(R.drawable.voice_normal);
				voice_rcd_hint_rcding.setVisibility(View.GONE);
				// Resetting to idle makes the later ACTION_UP from the same press do nothing.
				flag = 1;
				try {
					if (!AndroidUtils.isNetworkConnect(getActivity())) {
						DialogUtils.showShortToast(getActivity(), "网络不佳");
						
					} else {
						tvSrda.setVisibility(View.GONE);
						flPic1.setVisibility(View.INVISIBLE);
						flVoice.setVisibility(View.VISIBLE);
						String voicePath = PictureUtils.getSaveTemp(LoginUser.userDir, "voice") + "/" + voiceName;
						bean.setZdtDaVoicePath(voicePath);
						bean.setZgtDaPicPath("");
						bean.setZdtDaStr("");
						((TsXxbCePingActivity) getActivity()).setTmDa(position, bean);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				rcZgt_popup.setVisibility(View.GONE);
			}
		}
	};
	// Starts recording to paths/name and then schedules the first poll. If the sensor fails, the
	// exception is logged and no polling starts.
	private void start(String paths,String name) {
		try {
			mSensor.start(paths,name);
			mHandler.postDelayed(mPollTask, POLL_INTERVAL);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	// Removes both runnables before stopping the sensor so that no poll runs against a stopped
	// recorder, then resets the volume image.
	private void stop() {
		try {
			mHandler.removeCallbacks(mSleepTask);
			mHandler.removeCallbacks(mPollTask);
			mSensor.stop();
			volume.setImageResource(R.drawable.amp1);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	// The cast truncates the amplitude, and each pair of integers maps to one image. For example,
	// 5.9 becomes 5 and shows amp3; 12 or more, or any negative value, shows amp7.
	private void updateDisplay(double signalEMA) {
		switch ((int) signalEMA) {
		case 0:
		case 1:
			volume.setImageResource(R.drawable.amp1);
			break;
		case 2:
		case 3:
			volume.setImageResource(R.drawable.amp2);
			break;
		case 4:
		case 5:
			volume.setImageResource(R.drawable.amp3);
			break;
		case 6:
		case 7:
			volume.setImageResource(R.drawable.amp4);
			break;
		case 8:
		case 9:
			volume.setImageResource(R.drawable.amp5);
			break;
		case 10:
		case 11:
			volume.setImageResource(R.drawable.amp6);
			break;
		default:
			volume.setImageResource(R.drawable.amp7);
			break;

		}
	}
}
