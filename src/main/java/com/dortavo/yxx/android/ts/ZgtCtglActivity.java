/*
 * Shows one practice question for review and lets the user mark it right or wrong and classify the
 * mistake. onCreate reads the intent extras, then lazyLoad runs initView, initViewData and
 * initListener in that order. initViewData fetches the question and explanation HTML, the list of
 * error types and any stored error entry. The fetched entry and list go into ts_ct and cwlxDatas,
 * which gotoGl hands to TsCtGlActivity. When that screen returns result code 33, onActivityResult
 * shows the edited entry and saveCt stores it. Both back paths finish with result code 1, carrying
 * jieguo and position.
 */
package com.dortavo.yxx.android.ts;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dortavo.yxx.android.R;
import com.dortavo.yxx.android.application.ZnpcApplication;
import com.dortavo.yxx.android.hd.hh.chat.tests.ChatUntils;
import com.dortavo.yxx.android.main.LoginUser;
import com.dortavo.yxx.android.main.MyLoginUser;
import com.dortavo.yxx.android.utils.AppMethod;
import com.dortavo.yxx.android.utils.ViewFactory;
import com.dortavo.yxx.android.view.SFWebView;
import com.dortavo.znfx.xscx.client.service.XsCtjService;
import com.dortavo.znts.tsxl.shared.model.Ts_Ctj;
import com.dortavo.znts.tsxl.shared.model.Ts_Cwlx;
import com.dortavo.znts.zxlx.client.service.Ts_ZxlxService;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import eb.android.DialogUtils;
import eb.android.ProgressExecutor;
import eb.client.ClientFactory;
import eb.client.ClientLoginUser;
import eb.client.ParamProviderFactory;
import eb.pub.Utils;

import java.io.Serializable;
import java.util.List;

@SuppressLint("NewApi")
public class ZgtCtglActivity extends Activity {
	/**
	 * Compared with the "state" extra in initView. Any other value, including the -1 default,
	 * leaves the buttons and llGuiLei as the layout defines them.
	 */
	public static final int NO_ANSWER = 0;
	public static final int RIGHT = 1;
	public static final int WRONG = 2;

	private TextView tvTitle;// 头
	private TextView tvCuowujibie;
	private TextView tvCuowuleixing;
	private TextView tvBeizhu;
	private TextView tvZhangwozhuangtai;
	private TextView tvAnswer;
	private TextView tvDtrs;
	private ImageView ivPic;
	private ImageView ivVoice;
	private LinearLayout llGuiLei;
	private LinearLayout llLoadError;

	private SFWebView wvTm;
	private SFWebView wvDajx;

	private Button btnRight;
	private Button btnWrong;
	private String kmh;
	private List<Ts_Cwlx> cwlxDatas;
	/**
	 * Taken from the "position" extra (-1 when absent) and passed back unchanged in the result
	 * intent.
	 */
	private Integer position;
	private int state;
	private String intentSth;

	private TsXxbCpDaBean bean = new TsXxbCpDaBean();
	private String picPath = "";
	private Ts_Ctj ts_ct = new Ts_Ctj();
	/**
	 * Id of the stored error entry, taken from the loaded entry or from the value saveCt returns.
	 * saveCt copies it into every later save.
	 */
	private String ts_ct_id;
	/**
	 * Set true by the wrong and no-answer states, by setCuoTiGuiLei and by a failed save. Set
	 * false by the right state and after an existing entry loads.
	 */
	private boolean noSave = false;
	/**
	 * Returned to the caller as the "jieguo" extra. It is true only after the right state or a tap
	 * on btnRight.
	 */
	private boolean jieguo;// 答题结果
	private boolean fromHtml = false;
	private boolean isTask = false;
	private short module;// 传入的模块参数

	private boolean fromDatika;// 为 true 时 wjUrl 为本地文件路径

	private String wjUrl;// 问题图片或语音地址

	private String zdda;

	private String pk;// 传的进来
	private String ksh;
	private String dtcs;// 做过人数
	private String zql;// 正确率
	private String zjzccs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ts_gl_zizhu_item);
		intentSth = getIntent().getStringExtra("sth");
		kmh = getIntent().getStringExtra("kmh");
		position = getIntent().getIntExtra("position", -1);
		state = getIntent().getIntExtra("state", -1);
		wjUrl = getIntent().getStringExtra("wjUrl");
		zdda = getIntent().getStringExtra("zdda");
		fromHtml = getIntent().getBooleanExtra("fromHtml", false);
		isTask = getIntent().getBooleanExtra("isTask", false);
		module = getIntent().getShortExtra("module", (short) 0);
		pk = this.getIntent().getExtras().getString("pk");
		dtcs = this.getIntent().getExtras().getString("dtcs");
		zql = this.getIntent().getExtras().getString("zql");
		zjzccs = this.getIntent().getExtras().getString("zjzccs");

		fromDatika = getIntent().getBooleanExtra("fromDatika", false);

		bean.setZgtDaPicPath(picPath);
		bean.setSfzmt(false);
		bean.setTx(1);
		bean.setDxtDa("");

		// initView has to run before the other two, because they use the views it looks up and the
		// tvTitle, llLoadError and button fields it sets.
		lazyLoad();
	}

	protected void lazyLoad() {

		initView();
		initViewData();
		initListener();
	}

	@SuppressLint("NewApi")
	private void initView() {
		llGuiLei = (LinearLayout) findViewById(R.id.ll_ts_cp_zizhu_guilei);
		llLoadError = (LinearLayout) findViewById(R.id.ll_ts_cp_zizhu_loaderror);
		tvCuowujibie = (TextView) findViewById(R.id.tv_ts_cp_zizhu_cuowujibie);
		tvCuowuleixing = (TextView) findViewById(R.id.tv_ts_cp_zizhu_cuowuleixing);
		tvBeizhu = (TextView) findViewById(R.id.tv_ts_cp_zizhu_beizhu);
		tvZhangwozhuangtai = (TextView) findViewById(R.id.tv_ts_cp_zizhu_zhangwozhuangtai);

		tvAnswer = (TextView) findViewById(R.id.tv_ts_cp_zizhu_srda);

		ivPic = (ImageView) findViewById(R.id.iv_ts_cp_zizhu_show_pic);
		ivVoice = (ImageView) findViewById(R.id.iv_ts_cp_zizhu_show_voice);
		wvTm = (SFWebView) findViewById(R.id.webview_tm);
		wvDajx = (SFWebView) findViewById(R.id.webview_dajx);
		tvTitle = (TextView) findViewById(R.id.tv_top_title);

		// based on @code String dtcs, @code String zql
		tvDtrs = (TextView) findViewById(R.id.tv_ts_cp_zizhu_dtrs);
		// zql must parse as a decimal fraction, or parsing throws: "0.75" shows "75.0%" and
		// "0.29" "29.0%". The extras bundle must be present for the reads above.
		tvDtrs.setText(dtcs + "人做过本题，他们的平均正确率是"
				+ (Math.round(Double.valueOf(zql).doubleValue() * 1000) / 10.0) + "%");

		findViewById(R.id.top).setVisibility(View.VISIBLE);
		findViewById(R.id.btn_top_ok).setVisibility(View.GONE);

		btnRight = (Button) findViewById(R.id.btn_ts_cp_zizhu_button_right);
		btnWrong = (Button) findViewById(R.id.btn_ts_cp_zizhu_button_wrong);

		// 显示选择题或者简答题
		if (wjUrl == null || wjUrl.endsWith("null")) {// 选择题
			ivVoice.setVisibility(View.GONE);
			ivPic.setVisibility(View.GONE);// 先隐藏
			tvAnswer.setVisibility(View.VISIBLE);

			// A null answer, an empty one or the literal text "null" counts as unanswered, and the
			// placeholder is drawn in a highlight color.
			if (zdda == null || zdda.isEmpty() || zdda.equals("null")) {
				tvAnswer.setText("未作答");
				tvAnswer.setTextColor(Color.parseColor("#eb7778"));

			} else {
				tvAnswer.setText(zdda);
			}

		} else {// 简答题 或 填空题
			tvAnswer.setVisibility(View.GONE);
			// A path ending in "amr" is a voice recording and only shows the voice icon. Any other
			// path is loaded as an image.
			if (wjUrl.endsWith("amr")) {
				ivPic.setVisibility(View.GONE);
				ivVoice.setVisibility(View.VISIBLE);

			} else {
				ivPic.setVisibility(View.VISIBLE);
				ivVoice.setVisibility(View.GONE);
				tvAnswer.setVisibility(View.GONE);

				// 拍照模块简答的图片显示
				if (!fromDatika) {
					String temp = Utils.genSsoUrl(ParamProviderFactory.getParamProvider().getAppURL()
							+ wjUrl, ClientLoginUser.user
							.getUser().getToken());

					DisplayImageOptions options = ViewFactory
							.configImageLoader(R.drawable.ts_xxb_list_item_img_loading);
					ZnpcApplication.getImageLoader().displayImage(temp, ivPic, options);

				} else {// 游学部分 答卡浏览
					String temp = "file://" + wjUrl;
					DisplayImageOptions options = ViewFactory
							.configImageLoader(R.drawable.ts_xxb_list_item_img_loading);
					ZnpcApplication.getImageLoader().displayImage(temp, ivPic, options);

				}

			}
		}

		// NO_ANSWER and WRONG both open the classification panel and highlight btnWrong. NO_ANSWER
		// also disables btnRight, so an unanswered question cannot be switched to right here.
		if (state == NO_ANSWER) {
			btnRight.setEnabled(false);
			llGuiLei.setVisibility(View.VISIBLE);
			jieguo = false;
			noSave = true;
			btnWrong.setTextColor(getResources().getColor(R.color.wh));
			btnRight.setTextColor(getResources().getColor(R.color.gray_a));
			btnWrong.setBackground(ContextCompat.getDrawable(this,
					R.drawable.ts_cp_zizhu_button_selected));
			btnRight.setBackground(ContextCompat.getDrawable(this,
					R.drawable.ts_cp_zizhu_button_normal));

		} else if (state == WRONG) {
			llGuiLei.setVisibility(View.VISIBLE);
			jieguo = false;
			noSave = true;
			btnWrong.setTextColor(getResources().getColor(R.color.wh));
			btnRight.setTextColor(getResources().getColor(R.color.gray_a));
			btnWrong.setBackground(ContextCompat.getDrawable(this,
					R.drawable.ts_cp_zizhu_button_selected));
			btnRight.setBackground(ContextCompat.getDrawable(this,
					R.drawable.ts_cp_zizhu_button_normal));
		} else if (state == RIGHT) {
			// A right answer needs no classification, so the panel is hidden.
			llGuiLei.setVisibility(View.GONE);
			jieguo = true;
			noSave = false;
			btnRight.setTextColor(getResources().getColor(R.color.wh));
			btnWrong.setTextColor(getResources().getColor(R.color.gray_a));
			btnRight.setBackground(ContextCompat.getDrawable(this,
					R.drawable.ts_cp_zizhu_button_selected));
			btnWrong.setBackground(ContextCompat.getDrawable(this,
					R.drawable.ts_cp_zizhu_button_normal));
		}

	}

	private void initViewData() {
		// Runs again each time the load-error panel is tapped, so it rebuilds the executor and
		// refetches everything.
		tvTitle.setText("错题归类");
		// 如果为家长登陆，先选择学生
		if (LoginUser.isParent()) {
			ksh = AppMethod.getStudent(MyLoginUser.getParent(), this).getId();
		} else if (LoginUser.isStudent()) {
			ksh = LoginUser.getStudent().getId();
		}
		// execute gathers three service results, doResult applies them to the views and fields,
		// and doException shows the retry panel.
		ProgressExecutor<String[]> peZxlxtm = new ProgressExecutor<String[]>(
				this, R.drawable.progress_bar_loading) {

			// This field takes the outer ksh (the child chosen by a parent), so the queries in
			// execute(), the new entry built in doResult() and saveCt() use the same id.
			private String ksh = ZgtCtglActivity.this.ksh;

			@Override
			public String[] execute() throws Exception {
				// 让题目在webview中显示
				String sth = intentSth;
				Ts_ZxlxService s = ClientFactory
						.createService(Ts_ZxlxService.class);
				// doResult reads element 0 as the question stem HTML and element 1 as the
				// explanation HTML.
				String[] urls = s.getStAndJxHtml(sth);
				// 查询错因类型
				cwlxDatas = ClientFactory.createService(XsCtjService.class)
						.queryCwlx(kmh,ksh);
				// Looks up the stored entry by student, TsXxbDaTiBaoGaoActivity.lxjcjh and
				// question id. doResult treats a null result as "no entry yet".
				ts_ct = ClientFactory.createService(XsCtjService.class)
						.getLxCj(ksh, TsXxbDaTiBaoGaoActivity.lxjcjh, sth);
				urls[0] = AppMethod.replaceHtmlImageURL(urls[0]);
				urls[1] = AppMethod.replaceHtmlImageURL(urls[1]);
				return urls;
			}

			@Override
			public void doException(Exception ex) {
				// The retry panel stays visible until it is tapped, and its click handler calls
				// initViewData again.
				llLoadError.setVisibility(View.VISIBLE);
				super.doException(ex);
			}

			@Override
			public void doResult(String[] tm) {
				// For an existing entry, the error-type name is found by matching its cwlx id
				// against cwlxDatas. For example, cwlx "a" picks the element whose id is "a" and
				// copies that element's mc. If nothing matches, cwlxmc keeps its value.
				if (ts_ct != null) {
					ts_ct_id = ts_ct.getId();
					for (Ts_Cwlx ts_Cwlx : cwlxDatas) {
						if (ts_ct.getCwlx() != null
								&& ts_Cwlx.getId().equals(ts_ct.getCwlx())) {
							ts_ct.setCwlxmc(ts_Cwlx.getMc());
							break;
						}
					}
					float zwzt = ts_ct.getZwzt();
					String beizhu = ts_ct.getMemo();
					setCuoTiGuiLei(ts_ct.getCwjb(), ts_ct.getCwlxmc(), beizhu,
							zwzt);
					// Must come after setCuoTiGuiLei, which sets noSave to true.
					noSave = false;
				} else {
					// 自主练习时，创建一个实体类以供编辑修改
					ts_ct = new Ts_Ctj();
					ts_ct.setKmh(kmh);
					ts_ct.setKsh(ksh);
					ts_ct.setCwjb((short) 4);
					ts_ct.setZwzt((short) 0);
				}

				// A null HTML part becomes an empty string, so the "题目:" label is still rendered.
				String t = "";
				if (tm[0] != null) {
					t = tm[0];
				}
				wvTm.loadDataWithBaseURL("", "题目:" + t,
						"text/html", "utf-8", "");
				wvTm.setClickable(true);
				wvTm.setLongClickable(true);

				wvTm.getSettings().setSupportZoom(false);// 不支持页面缩放
				wvTm.getSettings().setBuiltInZoomControls(false);// 无缩放按钮

				// Same null handling for the explanation, which keeps its "解析:" label.
				String jx = "";
				if (tm[1] != null) {
					jx = tm[1];
				}
				wvDajx.loadDataWithBaseURL("", "解析:" + jx,
						"text/html", "utf-8", "");
				wvDajx.setClickable(true);
				wvDajx.setLongClickable(true);

				wvDajx.getSettings().setSupportZoom(false);// 不支持页面缩放
				wvDajx.getSettings().setBuiltInZoomControls(false);// 无缩放按钮
			}
		};
		peZxlxtm.start();

	}

	@SuppressLint("NewApi")
	private void initListener() {
		// Builds the image URL the same way initView does, then opens it full screen in a popup.
		ivPic.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// 点击查看大图
				if (!fromDatika) {
					String temp = ParamProviderFactory.getParamProvider()
							.getAppURL() + wjUrl;

					String imageUrl = Utils.genSsoUrl(temp, ClientLoginUser.user
							.getUser().getToken());

					showPopupWindow(ivPic, imageUrl);

				} else {// 游学部分 答卡浏览
					String imageUrl = "file://" + wjUrl;
					showPopupWindow(ivPic, imageUrl);

				}

			}
		});

		// The voice URL is built like the image URL, or the local path is used as is. Any
		// exception from playback is printed and otherwise ignored.
		ivVoice.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// 点击播放语音
				try {
					if (!fromDatika) {
						String temp = Utils.genSsoUrl(ParamProviderFactory.getParamProvider()
								.getAppURL()
								+ wjUrl, ClientLoginUser.user
								.getUser().getToken());

						ChatUntils.playMusic(temp, 0);
					} else {
						ChatUntils.playMusic(wjUrl, 0);

					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});
		llLoadError.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// 点击重新加载
				llLoadError.setVisibility(View.GONE);
				initViewData();
			}
		});

		// 类型编辑图标
		ImageView ivBianji = (ImageView) findViewById(R.id.iv_ts_cp_zizhu_button_bianji);
		ivBianji.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				gotoGl();

			}
		});
		// Only changes what the screen shows and the returned flags. Nothing is saved.
		btnRight.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				llGuiLei.setVisibility(View.GONE);
				jieguo = true;
				noSave = false;
				btnRight.setTextColor(getResources().getColor(R.color.wh));
				btnWrong.setTextColor(getResources().getColor(R.color.gray_a));
				btnRight.setBackground(ContextCompat.getDrawable(
						ZgtCtglActivity.this,
						R.drawable.ts_cp_zizhu_button_selected));
				btnWrong.setBackground(ContextCompat.getDrawable(
						ZgtCtglActivity.this,
						R.drawable.ts_cp_zizhu_button_normal));

			}
		});

		// Shows the classification panel so the mistake can be categorised, and marks the result
		// as wrong.
		btnWrong.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				llGuiLei.setVisibility(View.VISIBLE);
				jieguo = false;
				noSave = true;
				btnWrong.setTextColor(getResources().getColor(R.color.wh));
				btnRight.setTextColor(getResources().getColor(R.color.gray_a));
				btnWrong.setBackground(ContextCompat.getDrawable(
						ZgtCtglActivity.this,
						R.drawable.ts_cp_zizhu_button_selected));
				btnRight.setBackground(ContextCompat.getDrawable(
						ZgtCtglActivity.this,
						R.drawable.ts_cp_zizhu_button_normal));

			}
		});

		// 隐藏保存按钮
		findViewById(R.id.btn_ts_cp_zizhu_button_baocun).setVisibility(View.GONE);
		findViewById(R.id.btn_ts_cp_zizhu_button_baocun).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						saveCt();
					}
				});
		// Does the same as onBackPressed: result code 1 with jieguo and position, whatever the
		// value of noSave.
		findViewById(R.id.ib_top_back).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						if (noSave) {
							Intent intent = new Intent();
							intent.putExtra("jieguo", jieguo);
							intent.putExtra("position", position);
							ZgtCtglActivity.this.setResult(1, intent);
							ZgtCtglActivity.this.finish();

						} else {
							Intent intent = new Intent();
							intent.putExtra("jieguo", jieguo);
							intent.putExtra("position", position);
							ZgtCtglActivity.this.setResult(1, intent);
							ZgtCtglActivity.this.finish();
						}

					}
				});
	}

	// 错因归类页面
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// 33 is the result code this screen waits for from TsCtGlActivity, started with request
		// code 11012. The request code itself is not checked. The returned entity replaces ts_ct,
		// the memo comes from "bz", and the entry is saved straight away.
		if (resultCode == 33 && data != null) {

			ts_ct = (Ts_Ctj) data.getExtras().get("ts_ct");
			String beizhu = data.getStringExtra("bz");
			float zwzt = ts_ct.getZwzt();

			setCuoTiGuiLei(ts_ct.getCwjb(), ts_ct.getCwlxmc(), beizhu, zwzt);
			saveCt();
		}
	}

	/**
	 * Level 1 to 4 map to the four labels and mastery 0 to 2 to three labels. Any other value
	 * leaves the earlier text in place.
	 */
	public void setCuoTiGuiLei(short jibie, String leixing, String beizhu,
			float zwzt) {
		if (jibie == 1) {
			tvCuowujibie.setText("轻微");
		} else if (jibie == 2) {
			tvCuowujibie.setText("一般");
		} else if (jibie == 3) {
			tvCuowujibie.setText("严重");
		} else if (jibie == 4) {
			tvCuowujibie.setText("0分");
		}

		tvCuowuleixing.setText(leixing);
		tvBeizhu.setText(beizhu);
		if (zwzt == 0) {// 未掌握
			tvZhangwozhuangtai.setText("未掌握");

		} else if (zwzt == 1) {// 已掌握
			tvZhangwozhuangtai.setText("已掌握");
		} else if (zwzt == 2) { // 待加强
			tvZhangwozhuangtai.setText("待加强");
		}

		noSave = true;
	}

	/**
	 * Opening the classification screen needs both a loaded or created entry and a non-empty
	 * error-type list. Before loading finishes, or after it fails, a toast is shown instead.
	 */
	private void gotoGl() {
		// 进错因归类页面
		if (ts_ct == null) {
			DialogUtils.showShortToast(this, "错题归类实体类网络请求失败，请联系管理员");
		} else {
			if (cwlxDatas == null || cwlxDatas.isEmpty()) {
				DialogUtils.showShortToast(this, "错误类型网络请求失败，请联系管理员");
			} else {
				if (ts_ct != null && cwlxDatas != null && !cwlxDatas.isEmpty()) {
					int cwjbPop = 0;
					int zwztPop = 0;
					String cwlxIdPop = "";
					if (ts_ct != null) {
						cwjbPop = ts_ct.getCwjb();
						zwztPop = ts_ct.getZwzt();
						cwlxIdPop = ts_ct.getCwlx();
					}
					Intent intent = new Intent(ZgtCtglActivity.this,
							TsCtGlActivity.class);
					// Passes the current level, mastery and type id along with the whole entry.
					// The memo comes from what the screen shows, not from the entry.
					intent.putExtra("cwjbPop", cwjbPop);
					intent.putExtra("zwztPop", zwztPop);
					intent.putExtra("cwlxIdPop", cwlxIdPop);
					intent.putExtra("cwlxDatas", (Serializable) cwlxDatas);
					intent.putExtra("ts_ct", ts_ct);
					intent.putExtra("bz", tvBeizhu.getText().toString());
					startActivityForResult(intent, 11012);
				}
			}
		}
	}

	/**
	 * Sends a new Ts_Ctj built from ts_ct, the question id and the memo on screen.
	 */
	private void saveCt() {
		ProgressExecutor<String> saveCt = new ProgressExecutor<String>(this,
				false, R.drawable.progress_bar_loading) {

			@Override
			public String execute() throws Exception {
				String th = intentSth;
				String bz = tvBeizhu.getText().toString();
				Ts_Ctj ctj = new Ts_Ctj();
				ctj.setKsh(ksh);

				ctj.setKmh(ts_ct.getKmh());
				ctj.setSth(th);
				ctj.setSjtm(th);
				// The known id is attached only when ts_ct_id is set and ts_ct's own id is
				// non-empty.
				if (ts_ct_id != null && !ts_ct.getId().isEmpty()) {
					ctj.setId(ts_ct_id);
				}

				ctj.setCwjb(ts_ct.getCwjb());
				ctj.setZwzt(ts_ct.getZwzt());
				ctj.setMemo(bz);
				ctj.setCwlx(ts_ct.getCwlx());
				ctj.setLyh(TsXxbDaTiBaoGaoActivity.lxjcjh);
				// The source category is module only when both fromHtml and isTask are true. For
				// example, fromHtml true, isTask true and module 3 give 3, while every other
				// combination gives 1.
				if (fromHtml) {
					if (isTask) {
						ctj.setLylb(module);

					} else {
						ctj.setLylb((short) 1);

					}
				} else {
					ctj.setLylb((short) 1);
				}

				return ClientFactory.createService(XsCtjService.class)
						.saveLxCt(ctj);
			}

			@Override
			public void doException(Exception ex) {
				// noSave stays true after a failure.
				DialogUtils.showShortToast(ZgtCtglActivity.this, "保存失败！");
				noSave = true;
				super.doException(ex);
			}

			@Override
			public void doResult(String t) {
				// The returned string becomes the id of both ts_ct and ts_ct_id, so the next save
				// carries it.
				ts_ct.setId(t);
				ts_ct_id = t;
				DialogUtils.showShortToast(ZgtCtglActivity.this, "保存成功！");

			}
		};
		saveCt.start();

	}

	@Override
	public void onBackPressed() {
		// Both branches set result code 1 with jieguo and position, so noSave does not change the
		// outcome.
		if (noSave) {
			Intent intent = new Intent();
			intent.putExtra("jieguo", jieguo);
			intent.putExtra("position", position);
			ZgtCtglActivity.this.setResult(1, intent);
			ZgtCtglActivity.this.finish();

		} else {
			Intent intent = new Intent();
			intent.putExtra("jieguo", jieguo);
			intent.putExtra("position", position);
			ZgtCtglActivity.this.setResult(1, intent);
			ZgtCtglActivity.this.finish();
		}
	}

	@Override
	public void onStop() {
		// Asks the VM for a garbage collection before the normal stop handling.
		System.gc();
		super.onStop();
	}

	@SuppressWarnings("deprecation")
	@SuppressLint({ "NewApi", "InflateParams", "SetJavaScriptEnabled",
			"ClickableViewAccessibility" })
	private void showPopupWindow(View view, String imgUrl) {
		// The image is wrapped in an img tag inside a WebView so it can be zoomed. Touching
		// anywhere on the pop layout dismisses the window.
		View contentView = LayoutInflater.from(this).inflate(
				R.layout.pop_window, null);
		final LinearLayout pop = (LinearLayout) contentView
				.findViewById(R.id.pop);
		WebView wv = (WebView) contentView.findViewById(R.id.pop_wv);
		wv.loadDataWithBaseURL(null, "<img src='" + imgUrl + "'/>",
				"text/html", "UTF-8", null);
		wv.setVisibility(View.VISIBLE);
		// 辅助WebView设置
		WebSettings webSettings = wv.getSettings();
		webSettings.setSaveFormData(true);// 设置WebView是否保存表格数据
		webSettings.setJavaScriptEnabled(true);// 设置WebView是否使用JavaScript脚本
		webSettings.setBlockNetworkImage(false);// 设置WebView是否从网络加载图片
		webSettings.setSupportZoom(true);// 设置WebView是否支持缩放
		webSettings.setUseWideViewPort(true);// 设置WebView是否使用web view宽的view port
		webSettings.setAllowContentAccess(true);// 启用或禁止WebView的内容URL访问
		webSettings.setDomStorageEnabled(true);// 是否开启DomStorage缓存
		webSettings.setDatabaseEnabled(true);// 是否开启数据库缓存

		// setMixedContentMode exists only from API 21. Catching Error as well keeps older devices
		// from crashing when the method is missing.
		try {
			webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
		} catch (Error e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		final PopupWindow popupWindow = new PopupWindow(contentView,
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
		popupWindow.setTouchable(true);
		popupWindow.setOutsideTouchable(true);
		pop.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				popupWindow.dismiss();
				return true;
			}
		});

		popupWindow.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.pop_gray_bg));
		// The popup fills the parent and is anchored to the bottom center of the tapped view's
		// window.
		popupWindow.showAtLocation(view, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

	}
}
