/*
 * Builds an answer report for a finished question set: a header with question count, time spent,
 * today's date and an integer percentage score, plus a list with one row per question showing the
 * answer given. The rows either arrive ready in the launching Intent under "list", with their
 * answer beans under "mapDas", or are fetched by getTmList, whose doResult builds one
 * TsXxbCpDaBean per answerable row keyed by list position. Both routes end by calling initView,
 * initData and initListener in that order. Tapping a row or its grading button opens
 * ZgtCtglActivity or XztCtglActivity with the row's data, and a grade coming back through
 * onActivityResult is written into the row map, sent to a service and folded into a recount. The
 * static lxjcjh, overwritten by each fetch, is the id that every grading call sends.
 */
package com.dortavo.yxx.android.ts;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dortavo.yxx.android.R;
import com.dortavo.yxx.android.application.ZnpcApplication;
import com.dortavo.yxx.android.hd.hh.chat.tests.ChatUntils;
import com.dortavo.yxx.android.main.LoginUser;
import com.dortavo.yxx.android.utils.AppMethod;
import com.dortavo.yxx.android.utils.ViewFactory;
import com.dortavo.znpc2.admin.ts.model.Ts_xxb;
import com.dortavo.znpc2.student.ts.service.XxbLxService;
import com.dortavo.zntk.stgl.shared.model.Tk_St;
import com.dortavo.zypt2.lx.service.LxServiceDispatcher;
import com.dortavo.zypt2.zzxx.service.ZzxxService;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import eb.android.DialogUtils;
import eb.android.ProgressExecutor;
import eb.client.ClientFactory;
import eb.client.ClientLoginUser;
import eb.client.ParamProviderFactory;
import eb.pub.Utils;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

//既是课程检测，也是作业批改的答题报告activity
@SuppressLint({ "UseSparseArrays", "NewApi" })
public class TsXxbDaTiBaoGaoActivity extends Activity {
	/** 课堂检测结果集合 */
	private List<Map<String, Object>> lxDatas;
	/** 每道题的答案 map */
	private Map<Integer, TsXxbCpDaBean> mapDas;
	/** 练习结果id */
	public static String lxjcjh;
	/** 模块的 pk */
	private String pk;
	/** 作业模块代码 */
	private short module;
	/** 课程检测id */
	private String lxjcjId;
	/** 答题耗时 */
	private String xhTime;
	/** 是否从网页试卷进入的标识 */
	private boolean fromHtml;
	/** 传递过来的学习包 */
	private Ts_xxb ts_xxb;
	/** 科目号 */
	private String kmh;
	/** 是否从答题卡进入 */
	private boolean fromDatika;
	/** 列表展示的view */
	private ListView lvList;
	/** 适配器 */
	private MyAdapter myAdapter;
	/** 记录答对的题目个数 */
	private int rightNum = 0;
	/** 记录参与统计的题目个数 */
	private int allNum = 0;
	/** ISTASK：判断是否是老师布置过来的 */
	private boolean isTask;

	// Two entry modes are chosen by the "list" extra. With it, all report data, including the
	// answer beans and the time spent, comes from extras and the screen is built at once. Without
	// it, only identifiers and flags are read here and the rows are loaded by getTmList, which
	// builds the screen from its doResult. In both modes module defaults to 0 when the extra is
	// absent.
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ts_dtbg_activity);
		
		TextView tvTitle = (TextView) findViewById(R.id.tv_top_title);
		tvTitle.setText("答题报告");
		findViewById(R.id.btn_top_ok).setVisibility(View.GONE);
		Intent intent = getIntent();
		if (intent.hasExtra("list")) {
			// 首先获得所有练习类表
			lxDatas = (List<Map<String, Object>>) intent
					.getSerializableExtra("list");
			// 获取每道题的答案map
			mapDas = (Map<Integer, TsXxbCpDaBean>) intent
					.getSerializableExtra("mapDas");
			// 获取课程检测id
			lxjcjId = getIntent().getExtras().getString("lxjcjId");
			// 获取练习结果id
			lxjcjh = getIntent().getExtras().getString("lxjcjh");
			// 获取做练习类的耗时
			xhTime = getIntent().getExtras().getString("xhTime");
			// 获取各科对应的科目号
			kmh = getIntent().getExtras().getString("kmh");
			// 判断是否从答题卡进入
			fromDatika = getIntent().getBooleanExtra("datika", false);
			// 判断是否是从网页试卷的查看跳转过来的
			fromHtml = getIntent().getBooleanExtra("fromHtml", false);
			// 添加“是否是老师布置过来的”标识
			isTask = getIntent().getBooleanExtra("isTask", false);
			//获得作业模块代码
			module = getIntent().getShortExtra("module", (short) 0);
			//获得模块的pk
			pk = getIntent().getExtras().getString("pk");
			// initView must run first: it looks up tvDate, tvZhengQueLv and lvList, which initData
			// writes to and initListener attaches the item listener to; another order would reach
			// those views while they are still null.
			initView();
			initData();
			initListener();
		} else {
			// 获取传递过来的学习包对象
			ts_xxb = (Ts_xxb) intent.getSerializableExtra("xxb");
			// 获取是否是从网页试卷过来的标识
			fromHtml = intent.getBooleanExtra("fromHtml", false);
			// 添加“是否是老师布置过来的”标识
			isTask = intent.getBooleanExtra("isTask", false);
			// 获取练习结果id
			lxjcjh = intent.getStringExtra("lxjcjh");
			// 获取各科对应的科目号
			kmh = intent.getStringExtra("kmh");
			// 获取课程检测id
			lxjcjId = intent.getStringExtra("sjId");
			// 获取传递过来的作业模块代码
			module = getIntent().getShortExtra("module", (short) 0);
			//获得模块的pk
			pk = getIntent().getExtras().getString("pk");
			
			// No init calls follow here; the header, list and listeners stay unset until the fetch
			// delivers a non-empty list, and the empty and failing cases leave the screen without
			// them.
			getTmList();
		}
	}

	/** 查询题目数据方法 */
	private void getTmList() {
		// execute picks one of three services from fromHtml and isTask, keeps the response's
		// timeSpan in the field below for doResult, and returns the response's "stList" entry;
		// doResult turns that list into lxDatas, mapDas and the finished screen.
		ProgressExecutor<List<Map<String, Object>>> peZxlxData = new ProgressExecutor<List<Map<String, Object>>>(
				TsXxbDaTiBaoGaoActivity.this, R.drawable.progress_bar_loading) {
			/** 查询获取到的耗时 */
			private String timeSpan;

			@Override
			public List<Map<String, Object>> execute() throws Exception {
				//得到学生ID
				String studentId = "";
				// studentId stays "" for a user who is neither student nor parent; it is sent only
				// on the !fromHtml path, to getXxbLxj.
				if (LoginUser.isStudent()) {
					studentId = LoginUser.user.getUserid();
				} else if (LoginUser.isParent()) {
					studentId = AppMethod.getStudent(LoginUser.getParent(), TsXxbDaTiBaoGaoActivity.this).getId();
				}
				// 查询返回的练习结果
				List<Map<String, Object>> sjTemps;
				// !fromHtml asks XxbLxService with the student id, the package id and the lxjcjh
				// held by the package's XxbXs; fromHtml uses the lxjcjId and lxjcjh taken from the
				// Intent, through ZzxxService when isTask is false, or through LxServiceDispatcher
				// with module and pk added when it is true.
				if (!fromHtml) {
					// 获取练习结果数据
					Map<String, Object> sjAll = ClientFactory.createService(
							XxbLxService.class).getXxbLxj(studentId,
							ts_xxb.getId(), ts_xxb.getXxbXs().getLxjcjh());
					// Overwrites the static lxjcjh with the server's value, so the grading calls
					// made later from onActivityResult and setClickTeacherXg send this id rather
					// than the one passed in.
					lxjcjh = (String) sjAll.get("lxjcjh");
					timeSpan = (String) sjAll.get("timeSpan");
					sjTemps = (List<Map<String, Object>>) sjAll.get("stList");
				} else {
					if (!isTask) {
						Map<String,Object> sjAll = ClientFactory.createService(ZzxxService.class).getLxjByLxj(lxjcjId, lxjcjh);
						lxjcjh = (String) sjAll.get("lxjcjh");
						timeSpan = (String) sjAll.get("timeSpan");
						sjTemps = (List<Map<String, Object>>) sjAll.get("stList");
					}else{
						Map<String,Object> sjAll = ClientFactory.createService(LxServiceDispatcher.class).getLxj(lxjcjId, lxjcjh,module,pk);
						lxjcjh = (String) sjAll.get("lxjcjh");
						timeSpan = (String) sjAll.get("timeSpan");
						sjTemps = (List<Map<String, Object>>) sjAll.get("stList");
					}
					
				}

				return sjTemps;
			}

			@Override
			public void doException(Exception ex) {
				DialogUtils.showMessageDialog(TsXxbDaTiBaoGaoActivity.this,
						ex.getMessage());
				super.doException(ex);
			}

			@Override
			public void doResult(List<Map<String, Object>> rsZxlx0) {
				// 首先判断是否有数据
				if ((rsZxlx0 == null) || (rsZxlx0.size() == 0)) {
					// Null and empty results both end here with the same toast and no screen
					// setup, so the code after this block can rely on lxDatas holding at least one
					// row.
					if (!fromHtml) {
						DialogUtils.showShortToast(
								TsXxbDaTiBaoGaoActivity.this, "该学习包没有评测题目");
						
					} else {
						DialogUtils.showShortToast(
								TsXxbDaTiBaoGaoActivity.this, "该学习包没有评测题目");
					}
					return;
				} else {
					if ((rsZxlx0 == null) || rsZxlx0.isEmpty()) {
						DialogUtils.showShortToast(
								TsXxbDaTiBaoGaoActivity.this, "该学习包没有评测题目");
						return;
					} else {
						// 为lxDatas赋值
						lxDatas = rsZxlx0;
					}
				}

				// 初始化mapDa
				mapDas = new HashMap<Integer, TsXxbCpDaBean>();
				// 遍历练习结果集合，取出每道题的答案
				for (int i = 0; i < lxDatas.size(); i++) {
					// The loop index i is the key in mapDas, matching the list position used by
					// initData, getView and the click handlers; a row that yields no bean has no
					// key, so mapDas.get(position) returns null for it and those readers treat it
					// as unanswered.
					Map<String, Object> mapDa = lxDatas.get(i);
					// java数据对象
					TsXxbCpDaBean daBean = new TsXxbCpDaBean();
					// tx is turned into text with ""+, so a missing tx is tested as "null".
					// Objective rows get a bean only when zdda is present: tx 0, the answer text
					// in dxtDa, the other answer fields set to "", and sfPg true.
					try {
						// 首先判断是客观题还是主观题
						if (Tk_St.isKgt(mapDa.get("tx") + "")) {
							// 存储单选题他们的我的答案
							String zdda = mapDa.get("zdda") == null ? null
									: (String) mapDa.get("zdda");
							if (zdda != null) {
								// 判断是否面批
								Short sfzmt = (Short) mapDa.get("sfzmt");
								// sfzmt is unboxed, so a row without it throws
								// NullPointerException; the catch at the end of the loop body
								// absorbs that and the row gets no bean. A value of 0 maps to
								// false, any other value to true.
								if (sfzmt == 0) {
									daBean.setSfzmt(false);
								} else {
									daBean.setSfzmt(true);
								}
								daBean.setTx(0);
								daBean.setDxtDa(zdda);
								daBean.setZgtDaPicPath("");
								daBean.setZdtDaStr("");
								daBean.setZdtDaVoicePath("");
								daBean.setSfPg(true);
								mapDas.put(i, daBean);
							}
						} else {
							// 表示选取的是主观题
							// 我的文字答案
							String zdda = mapDa.get("zdda") == null ? null
									: (String) mapDa.get("zdda");
							// 先取得答案文件的路径，用于判断是否是amr结尾的
							String wjlj = mapDa.get("wjlj") == null ? null
									: (String) mapDa.get("wjlj");
							// 获取wjUrl
							String wjUrl = mapDa.get("wjUrl") == null ? null
									: (String) mapDa.get("wjUrl");
							// Subjective answers are taken in this order: text zdda first, then a
							// wjlj ending in "amr" as a voice file, then any other wjlj as a
							// picture. A row with zdda null and wjlj ending ".amr" takes the
							// second branch; a row with zdda and wjlj both null gets no bean. Each
							// bean gets tx 1 and only its one answer field filled.
							if (zdda != null) {
								// 先判断我们是否进行面批
								Short sfzmt = (Short) mapDa.get("sfzmt");
								if (sfzmt == 0) {
									daBean.setSfzmt(false);
								} else {
									daBean.setSfzmt(true);
								}
								daBean.setTx(1);
								daBean.setDxtDa("");
								daBean.setZgtDaPicPath("");
								daBean.setZdtDaStr(zdda);
								daBean.setZdtDaVoicePath("");

								// 判断我们是否进行批改
								int pgfs = (Short) mapDa.get("pgfs");
								// pgfs 0 marks the row ungraded (sfPg false). Any other value
								// marks it graded and sets zgtPgjg from df: df 0.0 gives 1 and df
								// 3.0 gives 2, and the readers of zgtPgjg treat 1 as wrong and 2
								// as right. The same rule repeats in both file branches below.
								if (pgfs == 0) {
									daBean.setSfPg(false);
								} else {
									daBean.setSfPg(true);
									Double df = (Double) mapDa.get("df");
									if (df == 0) {
										// 批改的状态为错的
										daBean.setZgtPgjg(1);
									} else {
										// 批改的状态为对的
										daBean.setZgtPgjg(2);
									}
								}
								mapDas.put(i, daBean);
							} else if (wjlj != null && wjlj.endsWith("amr")) {
								// 判断我们是否进行面批
								Short sfzmt = (Short) mapDa.get("sfzmt");
								if (sfzmt == 0) {
									daBean.setSfzmt(false);
								} else {
									daBean.setSfzmt(true);
								}
								daBean.setTx(1);
								daBean.setDxtDa("");
								daBean.setZgtDaPicPath("");
								daBean.setZdtDaStr("");
								// The voice link is the app URL from ParamProviderFactory followed
								// by wjUrl, passed through Utils.genSsoUrl with the logged-in
								// user's token; wjlj only chooses the branch, while wjUrl supplies
								// the path.
								daBean.setZdtDaVoicePath(Utils.genSsoUrl(
										ParamProviderFactory.getParamProvider()
												.getAppURL() + wjUrl,
										ClientLoginUser.user
												.getUser().getToken()));

								// 判断我们是否进行批改
								int pgfs = (Short) mapDa.get("pgfs");
								if (pgfs == 0) {
									daBean.setSfPg(false);
								} else {
									daBean.setSfPg(true);
									Double df = (Double) mapDa.get("df");
									if (df == 0) {
										// 批改的状态为错的
										daBean.setZgtPgjg(1);
									} else {
										// 批改的状态为对的
										daBean.setZgtPgjg(2);
									}
								}
								mapDas.put(i, daBean);
							} else if (wjlj != null && !wjlj.endsWith("amr")) {
								// 判断我们是否进行面批
								Short sfzmt = (Short) mapDa.get("sfzmt");
								if (sfzmt == 0) {
									daBean.setSfzmt(false);
								} else {
									daBean.setSfzmt(true);
								}
								daBean.setTx(1);
								daBean.setDxtDa("");
								// Built the same way as the voice link but stored as the picture
								// path, which getView later loads into the row image and
								// showPopupWindow shows full screen.
								String picPath = Utils.genSsoUrl(
										ParamProviderFactory.getParamProvider()
												.getAppURL() + wjUrl,
										ClientLoginUser.user
												.getUser().getToken());
								daBean.setZgtDaPicPath(picPath);
								daBean.setZdtDaStr("");
								daBean.setZdtDaVoicePath("");

								// 判断我们是否进行批改
								int pgfs = (Short) mapDa.get("pgfs");
								if (pgfs == 0) {
									daBean.setSfPg(false);
								} else {
									daBean.setSfPg(true);
									Double df = (Double) mapDa.get("df");
									if (df == 0) {
										// 批改的状态为错的
										daBean.setZgtPgjg(1);
									} else {
										// 批改的状态为对的
										daBean.setZgtPgjg(2);
									}
								}
								mapDas.put(i, daBean);
							}
						}
					} catch (Error e) {
						// Both Error and Exception are caught per row, so one malformed row, such
						// as a failed cast or a missing field, is logged and skipped while the
						// loop goes on to the next index.
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				// 获取各个科目对应的课程检测id
				if (!fromHtml) {
					// On the !fromHtml path the package supplies lxjcjId and kmh; on the fromHtml
					// path the Intent values read in onCreate are kept.
					lxjcjId = ts_xxb.getSjId();
					// 获取各科对应的科目号
					kmh = ts_xxb.getKmh();
				}

				// 获取做练习类的耗时
				xhTime = timeSpan;
				// 不是从答题卡进入
				fromDatika = false;
				// fromDatika is set false just above, so the click handlers read answer state from
				// the row maps (pgfs, df, wjUrl, zdda) rather than from the beans.
				initView();
				initData();
				initListener();
			}
		};
		peZxlxData.start();
	}

	// The header count is lxDatas.size() as text, or "0" when lxDatas is null. The two TextView
	// fields declared below this method are looked up here and are required by initData.
	private void initView() {
		// 题目的数量
		String tmsl = "0";
		if (lxDatas != null) {
			tmsl = lxDatas.size() + "";
		}
		((TextView) findViewById(R.id.tv_ts_dtbg_tms)).setText(tmsl);
		// 耗时时间
		((TextView) findViewById(R.id.tv_ts_dtbg_time)).setText(xhTime);
		// 答题日期
		tvDate = (TextView) findViewById(R.id.tv_ts_dtbg_date);
		// 正确率
		tvZhengQueLv = (TextView) findViewById(R.id.tv_ts_dtbg_zql);

		lvList = (ListView) findViewById(R.id.lv_dtbg);
	}

	/** 答题日期的展示 View */
	private TextView tvDate;
	/** 正确率的展示View */
	private TextView tvZhengQueLv;

	// Adds to rightNum and allNum without resetting them, so a repeated call would pile onto the
	// old totals unless the caller zeroes both first, as onActivityResult does. Rows are read by
	// position and paired with mapDas.get(i), which may be null.
	private void initData() {
		// 答题日期
		tvDate.setText(AppMethod.getDateString());
		// 循环统计答对的题目
		for (int i = 0; i < lxDatas.size(); i++) {
			// ""+ turns a missing kgtda into "null", so the comparison below never meets a null
			// reference.
			String kgtda = "" + lxDatas.get(i).get("kgtda");
			TsXxbCpDaBean tsBean = mapDas.get(i);
			String type = "" + lxDatas.get(i).get("tx");
			// 是否批改
			Short pgfs = (Short) lxDatas.get(i).get("pgfs");
			// 得分
			Double df = (Double) lxDatas.get(i).get("df");
			try {
				// 首先判断是客观题还是主观题
				if (Tk_St.isKgt(type)) {
					// An objective row always adds to allNum, and adds to rightNum only when its
					// bean holds a non-empty answer equal to kgtda; a blank or missing answer
					// counts as wrong.
					if (tsBean != null && tsBean.getDxtDa() != null
							&& !tsBean.getDxtDa().isEmpty()) {
						if (kgtda.equals(tsBean.getDxtDa())) {
							rightNum++;
						}
					}
					allNum++;
				} else {
					// A subjective row counts only once graded (pgfs not 0) with df of at least 0,
					// and is right when df is above 0. A missing pgfs or df throws on unboxing,
					// which the catch below absorbs, so that row adds nothing.
					if (!(pgfs == 0) && df >= 0) {
						allNum++;
						if (df > 0) {
							rightNum++;
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// 对正确率进行展示（百分比形式保留整数）
		if (allNum > 0) {
			// Integer division truncates. Example: 3 objective rows with 2 right, subjective rows
			// with pgfs 1 and df 4.0 and 0.0, and one with pgfs 0, give allNum 5 and rightNum 3,
			// so 300 / 5 shows 60; 2 right out of 3 would show 66.
			tvZhengQueLv.setText((rightNum * 100) / allNum + "");
		} else {
			tvZhengQueLv.setText("0");
		}
		// A new adapter is built on every call; its constructor rereads pgfs for each row, so
		// after a recount the button states follow the updated row maps.
		myAdapter = new MyAdapter();
		lvList.setAdapter(myAdapter);
	}

	private void initListener() {
		// 返回键的监听
		findViewById(R.id.ib_top_back).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Back handling has three outcomes, matching onBackPressed: fromHtml runs
						// TsUtils.finishCxxx and finishes; fromDatika runs TsUtils.finishJxxx,
						// opens TsTabActivity_3 and finishes; otherwise TsUtils.gotoTsDetail is
						// called with TsUtils.tsXxb and there is no finish() call in that branch.
						if (fromHtml) {
							TsUtils.finishCxxx();
							finish();
						} else {
							if (fromDatika) {
								TsUtils.finishJxxx();
								Intent intent = new Intent(
										TsXxbDaTiBaoGaoActivity.this,
										TsTabActivity_3.class);
								startActivity(intent);
								finish();
							} else {
								TsUtils.finishCxxx();
								TsUtils.gotoTsDetail(
										TsXxbDaTiBaoGaoActivity.this,
										TsUtils.tsXxb, null);
							}
						}
					}
				});

		// listview条目监听
		lvList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@SuppressWarnings({ "unchecked", "unused" })
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position is used directly as the index into lxDatas and the key into mapDas.
				Map<String, Object> map = lxDatas.get(position);
				// 标准答案
				String kgtda = "" + map.get("kgtda");
				String type = "" + map.get("tx");
				// 答案的对象
				TsXxbCpDaBean tsBean = mapDas.get(position);
				try {
					// 首先判断客观题还是主观题
					if (!Tk_St.isKgt(type)) {
						// 主观题
						Intent intent = new Intent(
								TsXxbDaTiBaoGaoActivity.this,
								ZgtCtglActivity.class);
						// Subjective rows open ZgtCtglActivity with the row's own values plus this
						// screen's flags and ids; "position" lets onActivityResult find which row
						// a returned grade belongs to.
						intent.putExtra("sth", "" + map.get("sth"));
						intent.putExtra("dtcs", "" + map.get("dtcs"));
						intent.putExtra("zql", "" + map.get("zql"));
						intent.putExtra("zjzccs", "" + map.get("zjzccs"));
						intent.putExtra("fromHtml", fromHtml);
						intent.putExtra("isTask", isTask);
						intent.putExtra("module", module);
						intent.putExtra("pk", pk);
						intent.putExtra("lxjcjId", lxjcjId);
						// 封装position标识批改的是第几个条目
						intent.putExtra("position", position);
						// 封装kmh
						intent.putExtra("kmh", kmh);
						// 封装pgfs
						short pgfs = (Short) map.get("pgfs");
						double df = (Double) map.get("df");
						intent.putExtra("fromDatika", fromDatika);
						// Without fromDatika the state comes from the row map. pgfs 0 with wjUrl
						// text ending in "null" (a missing wjUrl becomes "null" through ""+) gives
						// NO_ANSWER; pgfs 0 with a real wjUrl sets no state extra; a graded row
						// gives WRONG when df is 0 and RIGHT otherwise.
						if (!fromDatika) {
							String wjUrl = "" + map.get("wjUrl");
							if (pgfs == 0) {
								// 判断是否作答了
								if (wjUrl.endsWith("null")) {
									// 表示未做
									intent.putExtra("state", ZgtCtglActivity.NO_ANSWER);
								}
							} else {
								if (df == 0) {
									intent.putExtra("state", ZgtCtglActivity.WRONG);
								} else {
									intent.putExtra("state", ZgtCtglActivity.RIGHT);
								}
							}
							intent.putExtra("wjUrl", "" + map.get("wjUrl"));
							intent.putExtra("zdda", "" + map.get("zdda"));
						} else {
							// With fromDatika the state comes from the bean: a null zgtPgjg,
							// including the no-bean case, gives NO_ANSWER, 1 gives WRONG and 2
							// gives RIGHT. wjUrl prefers the voice path, then the picture path,
							// and otherwise carries the text "null".
							Integer zgtPgjg = null;
							String picPath = null;
							String voicePath = null;
							String zdtDaStr = null;
							if (tsBean != null) {
								zdtDaStr = tsBean.getZdtDaStr();
								zgtPgjg = tsBean.getZgtPgjg();
								voicePath = tsBean.getZdtDaVoicePath();
								if (!(tsBean.getZgtDaPicPath() == null || "".equals(tsBean
										.getZgtDaPicPath()))) {
									picPath = tsBean.getZgtDaPicPath();
								}
							}
							if (zgtPgjg == null) {
								// 表示未做
								intent.putExtra("state", ZgtCtglActivity.NO_ANSWER);
							} else if (zgtPgjg == 1) {
								intent.putExtra("state", ZgtCtglActivity.WRONG);
							} else if (zgtPgjg == 2) {
								intent.putExtra("state", ZgtCtglActivity.RIGHT);
							}

							if (voicePath != null && !voicePath.isEmpty()) {
								intent.putExtra("wjUrl", voicePath);
							} else {
								if (picPath != null && !picPath.isEmpty()) {
									intent.putExtra("wjUrl", picPath);
								} else {
									intent.putExtra("wjUrl", "null");
								}
							}
							intent.putExtra("zdda", zdtDaStr);
						}
						// Request code 1 is the value onActivityResult checks before applying a
						// returned grade.
						startActivityForResult(intent, 1);
					} else {
						// 客观题
						Intent intent = new Intent(
								TsXxbDaTiBaoGaoActivity.this,
								XztCtglActivity.class);
						intent.putExtra("dtcs", "" + map.get("dtcs"));
						intent.putExtra("zql", "" + map.get("zql"));
						intent.putExtra("zjzccs", "" + map.get("zjzccs"));
						// 判断我们的答案是否正确的boolean值
						if (tsBean != null && tsBean.getDxtDa() != null
								&& !tsBean.getDxtDa().isEmpty()) {
							// Objective state is true only when the bean's answer is non-empty and
							// equals kgtda; no bean or an empty answer gives false.
							if (kgtda.equals(tsBean.getDxtDa())) {
								// 表示正确
								intent.putExtra("state", true);
							} else {
								intent.putExtra("state", false);
							}
						} else {
							intent.putExtra("state", false);
						}
						intent.putExtra("fromHtml", fromHtml);
						intent.putExtra("isTask", isTask);
						intent.putExtra("module", module);
						intent.putExtra("pk", pk);
						// 封装kmh
						intent.putExtra("kmh", kmh);
						intent.putExtra("lxMap", (Serializable) map);
						// myDa comes from the row's zdda when not fromDatika, else from the bean;
						// "" is used when there is no bean, while a missing zdda arrives as
						// "null".
						String dxtDa = "";
						if (tsBean != null) {
							dxtDa = tsBean.getDxtDa();
						}
						if (!fromDatika) {
							intent.putExtra("myDa", "" + map.get("zdda"));
						} else {
							intent.putExtra("myDa", dxtDa);
						}
						startActivity(intent);
					}
				} catch (Exception e) {
				}
			}
		});

		// jxxx 按钮
		findViewById(R.id.btn_ts_dtbg_jxxx).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The jxxx button follows fromHtml alone: without it, TsUtils.finishJxxx
						// runs, TsTabActivity_3 is opened and this screen closes; with it,
						// TsUtils.finishCxxx runs and this screen closes.
						if (!fromHtml) {
							TsUtils.finishJxxx();
							Intent intent = new Intent(
									TsXxbDaTiBaoGaoActivity.this,
									TsTabActivity_3.class);
							startActivity(intent);
							finish();
						} else {
							TsUtils.finishCxxx();
							finish();
						}
					}
				});

		// 从网页试卷进入时隐藏 cxxx 按钮
		if (fromHtml) {
			findViewById(R.id.btn_ts_dtbg_cxxx).setVisibility(View.GONE);
		}

		findViewById(R.id.btn_ts_dtbg_cxxx).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Without fromHtml, TsUtils.gotoTsDetail is called with true and
						// TsUtils.finishCxxx after it, with no finish() call in that branch.
						if (!fromHtml) {
							TsUtils.gotoTsDetail(
									TsXxbDaTiBaoGaoActivity.this, TsUtils.tsXxb,
									true);
							TsUtils.finishCxxx();
						} else {
							TsUtils.finishCxxx();
							finish();
						}
					}
				});
	}

	// Applies a grade returned by ZgtCtglActivity. The row map is updated first so the list can
	// show the new grade at once; then the grade is sent, and doResult either rolls the map back
	// when callBack is 0 or recounts. A missing result Intent or a position of -1 leaves
	// everything unchanged.
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 1) {
			if (data == null)
				return;
			// 表示从主观题批改界面返回来的
			// 取得我们是否是回答的对的
			boolean jieguo = data.getBooleanExtra("jieguo", false);
			// 取得我们评改的条目是第几个
			final int position = data.getIntExtra("position", -1);
			if (position == -1) {
				return;
			}
			// 标记批改方式
			final Map<String, Object> lxMap = lxDatas.get(position);
			// pgfs 1 marks the row as graded; df becomes the row's fs when jieguo is true, else
			// 0.0. These are the values initData reads, so the recount picks them up.
			lxMap.put("pgfs", (short) 1);
			if (jieguo) {
				lxMap.put("df", lxMap.get("fs"));
			} else {
				lxMap.put("df", 0.0);
			}
			final String sth = (String) lxMap.get("sth");
			// d is the score sent to the service: the row's fs when right, 0 when wrong. Example:
			// fs 5.0 with jieguo true sends 5.0, and doResult then sets zgtPgjg 2 because d is
			// above 0.
			final double d = jieguo ? (Double) lxMap.get("fs") : 0;
			new ProgressExecutor<List<Map<String, Object>>>(
					TsXxbDaTiBaoGaoActivity.this, R.drawable.progress_bar_loading) {
				private int callBack;

				@Override
				public List<Map<String, Object>> execute() throws Exception {
					//首先判断是否是个人包的评改，还是老师布置的评改
					if (fromHtml) {
						// Same three-way service choice as in getTmList, each sending the static
						// lxjcjh, the row's sth, d and grade mode 1.
						if (!isTask) {
							callBack = ClientFactory.createService(ZzxxService.class).pgLxjMx(
									TsXxbDaTiBaoGaoActivity.lxjcjh, sth, d, (short) 1);
						}else{
							callBack = ClientFactory.createService(LxServiceDispatcher.class).pgLxjMx(
								TsXxbDaTiBaoGaoActivity.lxjcjh, sth, d, (short) 1,module,pk);
						}						
					} else {
						callBack = ClientFactory.createService(XxbLxService.class)
								.pgLxjMx(lxjcjh, sth, d, (short) 1);
					}
					return null;
				}

				@Override
				public void doException(Exception ex) {
					DialogUtils.showMessageDialog(
							TsXxbDaTiBaoGaoActivity.this, ex.getMessage());
					// On an exception the row map keeps the pgfs and df written above; only the
					// list is redrawn.
					myAdapter.notifyDataSetChanged();
					super.doException(ex);
				}

				@Override
				public void doResult(List<Map<String, Object>> rsZxlx0) {
					// A callBack of 0 is treated as failure: pgfs and df go back to 0, undoing the
					// early update, and the counts stay as they were.
					if (callBack == 0) {
						DialogUtils
								.showShortToast(TsXxbDaTiBaoGaoActivity.this, "批改失败");
						lxMap.put("pgfs", (short) 0);
						lxMap.put("df", 0.0);
						myAdapter.notifyDataSetChanged();
					} else {
						// Both counters are zeroed because initData only adds to them. The bean's
						// zgtPgjg is then brought in line with d, so handlers that read beans see
						// the same grade as the row map.
						rightNum = 0;
						allNum = 0;
						// 给批改的map（即字段）赋值
						TsXxbCpDaBean tsBean = mapDas.get(position);
						if (tsBean != null) {
							if (d > 0) {
								// 表示批改的是对的
								tsBean.setZgtPgjg(2);
							} else {
								// 表示批改的是错的
								tsBean.setZgtPgjg(1);
							}
						}
						// initData also rebuilds the adapter, which rereads pgfs, so this row's
						// buttons switch to the graded state.
						initData();
					}
				}
			}.start();
		} 
	}

	@Override
	public void onBackPressed() {
		// Same three outcomes as the top back button set up in initListener.
		if (fromHtml) {
			TsUtils.finishCxxx();
			finish();
		} else {
			if (fromDatika) {
				TsUtils.finishJxxx();
				Intent intent = new Intent(this, TsTabActivity_3.class);
				startActivity(intent);
				finish();
			} else {
				TsUtils.finishCxxx();
				TsUtils.gotoTsDetail(this, TsUtils.tsXxb, null);
			}
		}
	}

	// Shows an image full screen in a PopupWindow by wrapping the URL in an img tag and loading it
	// into the layout's WebView with zoom enabled; a touch on the content closes it.
	@SuppressLint({ "NewApi", "InflateParams", "SetJavaScriptEnabled",
			"ClickableViewAccessibility" })
	private void showPopupWindow(View view, String imgUrl) {
		// 一个自定义的布局，作为显示的内容
		View contentView = LayoutInflater.from(this).inflate(
				R.layout.pop_window, null);
		LinearLayout pop = (LinearLayout) contentView.findViewById(R.id.pop);
		// 先赋值图片路径
		WebView wv = (WebView) contentView.findViewById(R.id.pop_wv);
		// htmlEncode escapes quotes and angle brackets, so a quote inside the URL cannot end the
		// src attribute early.
		wv.loadDataWithBaseURL(null,
				"<img src='" + TextUtils.htmlEncode(imgUrl) + "'/>", "text/html",
				"UTF-8", null);
		wv.setVisibility(View.VISIBLE);
		WebSettings webSettings = wv.getSettings();
		// 支持保存数据
		webSettings.setSaveFormData(true);
		// 设置支持JavaScript脚本
		webSettings.setJavaScriptEnabled(true);
		// 允许网络图片加载
		webSettings.setBlockNetworkImage(false);
		// 支持缩放
		webSettings.setSupportZoom(true);
		// 设置出现缩放工具
		webSettings.setBuiltInZoomControls(true);
		// 适应分屏大小
		webSettings.setUseWideViewPort(true);

		// 允许访问 content 内容
		webSettings.setAllowContentAccess(true);
		// 启用 DOM storage
		webSettings.setDomStorageEnabled(true);
		// 设置允许访问数据库
		webSettings.setDatabaseEnabled(true);
		// 允许混合内容，低版本上没有此方法时忽略
		try {
			webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
		} catch (Error e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// The final true makes the popup focusable, so key events such as back reach the popup
		// rather than the activity.
		PopupWindow popupWindow = new PopupWindow(contentView,
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT, true);

		popupWindow.setTouchable(true);
		popupWindow.setOutsideTouchable(true);
		pop.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// 点击任意位置关闭弹窗，并拦截touch事件
				popupWindow.dismiss();
				return true;
			}
		});
		// 如果不设置PopupWindow的背景，有些版本就无法dismiss
		popupWindow.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.pop_gray_bg));
		// Anchored to the window holding the passed view at bottom centre; with MATCH_PARENT width
		// and height and offsets of 0, 0 it covers that window.
		popupWindow.showAtLocation(view, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}

	/** 适配器 */
	@SuppressLint({ "NewApi", "UseSparseArrays" })
	private class MyAdapter extends BaseAdapter {
		// Per-position grading mode, copied from each row's pgfs and then changed locally by the
		// teacher button. 2 shows the waiting-for-teacher state, 1 the self-graded state, and any
		// other value leaves both buttons active. It is not written back to lxDatas, so the row
		// map's pgfs may differ from it.
		HashMap<Integer, Short> jiaoshipigai = new HashMap<Integer, Short>();

		public MyAdapter() {
			for (int i = 0; i < lxDatas.size(); i++) {
				// pgfs is unboxed here for every row, so a row without pgfs makes the constructor
				// throw.
				short pgfs = (Short) lxDatas.get(i).get("pgfs");
				jiaoshipigai.put(i, pgfs);
			}
		}

		@Override
		public int getCount() {
			return lxDatas.size();
		}

		@Override
		public Object getItem(int position) {
			return lxDatas.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		// Builds either a subjective or an objective row, chosen by Tk_St.isKgt on the row's tx.
		// An exception while binding is printed and convertView is returned in whatever state it
		// reached.
		@SuppressLint({ "ResourceAsColor", "ViewTag" })
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Map<String, Object> map = lxDatas.get(position);
			String kgtda = "" + map.get("kgtda");
			String type = "" + map.get("tx");
			final TsXxbCpDaBean tsBean = mapDas.get(position);
			try {
				// 首先判断是客观题还是主观题
				if (!Tk_St.isKgt(type)) {
					// 主观题
					final ZzHolder holder;
					// A newly inflated subjective row stores its ZzHolder under the tag key
					// R.id.zhuguanti, and the reuse branch reads it back from that same key.
					if (convertView == null || convertView.getTag(1) == null) {
						convertView = (LinearLayout) View
								.inflate(TsXxbDaTiBaoGaoActivity.this,
										R.layout.ts_dtbg_item_zhuguan, null);
						holder = new ZzHolder();
						holder.tvNum = (TextView) convertView
								.findViewById(R.id.tv_ts_dtbg_item_tmNum);
						holder.ivAnswer = (ImageView) convertView
								.findViewById(R.id.iv_ts_dtbg_item_show);
						holder.ivAnswerVoice = (ImageView) convertView
								.findViewById(R.id.iv_ts_dtbg_item_show_voice);
						holder.tvAnswer = (TextView) convertView
								.findViewById(R.id.tv_ts_dtbg_item_show);
						holder.btnTeacher = (Button) convertView
								.findViewById(R.id.btn_ts_dtbg_item_ls);
						holder.btnMy = (Button) convertView
								.findViewById(R.id.btn_ts_dtbg_item_zj);
						convertView.setTag(R.id.zhuguanti, holder);
					} else {
						holder = (ZzHolder) convertView
								.getTag(R.id.zhuguanti);
					}

					// Row numbers are 1-based: position 0 shows "1.".
					holder.tvNum.setText((position + 1) + ".");
					// With a bean, the answer is shown as text if the text answer exists, else as
					// a voice icon, else as a picture; without a bean the row shows 未作答 in red and
					// hides both buttons.
					if (tsBean != null) {
						String zgtDa = tsBean.getZdtDaStr();
						final String zgtDaVoicePath = tsBean
								.getZdtDaVoicePath();
						if (zgtDa != null && !zgtDa.isEmpty()) {
							holder.tvAnswer.setVisibility(View.VISIBLE);
							holder.ivAnswer.setVisibility(View.GONE);
							holder.ivAnswerVoice.setVisibility(View.GONE);
							// 清除图片
							holder.ivAnswer.setImageDrawable(null);
							holder.tvAnswer.setText(zgtDa);

							// Button state follows jiaoshipigai rather than the row map, so a
							// teacher request made on this screen keeps showing when the row is
							// rebound.
							if (jiaoshipigai.get(position) == 2) {
								setClickTeacherXg(holder, map, false);
							} else if (jiaoshipigai.get(position) == 1) {
								setClickMyXg(holder);
							} else {
								setNotClickTeacherXg(holder);
							}

							// Self-grading: disables the teacher button, then, unless the row is
							// already waiting for a teacher, opens ZgtCtglActivity with request
							// code 1 using the same state rules as onItemClick, plus the row map
							// as lxMap.
							holder.btnMy
									.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											Map<String, Object> map = lxDatas
													.get(position);
											setClickMyXg(holder);

											if (jiaoshipigai.get(position) != 2) {
												Intent intent = new Intent(
														TsXxbDaTiBaoGaoActivity.this,
														ZgtCtglActivity.class);
												intent.putExtra("dtcs", ""
														+ map.get("dtcs"));
												intent.putExtra("zql", ""
														+ map.get("zql"));
												intent.putExtra("zjzccs", ""
														+ map.get("zjzccs"));
												intent.putExtra("sth",
														"" + map.get("sth"));
												intent.putExtra("lxjcjId", lxjcjId);
												intent.putExtra("kmh", kmh);
												intent.putExtra("lxMap",
														(Serializable) map);
												// 取得我们评改的条目是第几个
												intent.putExtra("position", position);
												intent.putExtra("fromHtml", fromHtml);
												intent.putExtra("isTask", isTask);
												intent.putExtra("module", module);
												intent.putExtra("pk", pk);
												// 封装pgfs
												short pgfs = (Short) map.get("pgfs");
												double df = (Double) map.get("df");
												intent.putExtra("fromDatika", fromDatika);
												if(!fromDatika){
													String wjUrl = "" + map.get("wjUrl");
													if (pgfs == 0) {
														// 判断是否作答了
														if(wjUrl.endsWith("null")){
															// 表示未做
															intent.putExtra("state", ZgtCtglActivity.NO_ANSWER);
														}
													} else {
														if (df == 0) {
															intent.putExtra("state", ZgtCtglActivity.WRONG);
														} else {
															intent.putExtra("state", ZgtCtglActivity.RIGHT);
														}
													}
													intent.putExtra("wjUrl", "" + map.get("wjUrl"));
													// 封装我的答案
													intent.putExtra("zdda", "" + map.get("zdda"));
												}else{
													Integer zgtPgjg = null;
													String picPath = null;
													String voicePath = null;
													String zdtDaStr = null;
													if(tsBean != null){
														zdtDaStr = tsBean.getZdtDaStr();
														zgtPgjg = tsBean.getZgtPgjg();
														voicePath = tsBean.getZdtDaVoicePath();
														if (!(tsBean.getZgtDaPicPath() == null
																|| "".equals(tsBean
																		.getZgtDaPicPath()))) {
															picPath = tsBean.getZgtDaPicPath();
														}
													}
													if(zgtPgjg == null){
														//表示未做
														intent.putExtra("state", ZgtCtglActivity.NO_ANSWER);
													}else if(zgtPgjg == 1){
														intent.putExtra("state", ZgtCtglActivity.WRONG);
													}else if(zgtPgjg == 2){
														intent.putExtra("state", ZgtCtglActivity.RIGHT);
													}
											
													if(voicePath != null
														&& !voicePath.isEmpty()){
														intent.putExtra("wjUrl", voicePath);
													}else{
														if(picPath != null
															&& !picPath.isEmpty()){
															intent.putExtra("wjUrl", picPath);
														}else{
															intent.putExtra("wjUrl", "null");
														}
													}
													intent.putExtra("zdda", zdtDaStr);										
												}
												
												startActivityForResult(
														intent, 1);
											}
										}
									});
							holder.btnTeacher
									.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											// The local mode is set to 2 before the request so any
											// redraw shows the waiting state; setClickTeacherXg
											// with true sends the request and restores the mode
											// from the row's pgfs if it fails.
											jiaoshipigai.put(position, (short) 2);
											setClickTeacherXg(holder, map, true);
										}
									});
						} else if (zgtDaVoicePath != null
								&& !zgtDaVoicePath.isEmpty()) {
							holder.tvAnswer.setVisibility(View.GONE);
							holder.ivAnswerVoice.setVisibility(View.VISIBLE);
							holder.ivAnswer.setVisibility(View.GONE);
							holder.ivAnswerVoice
									.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											try {
												Log.e("push", "play voice answer");
												// Plays the bean's voice URL; any exception is only
												// printed, so a broken link leaves the row silent.
												ChatUntils.playMusic(
														zgtDaVoicePath, 0);
											} catch (Exception e) {
												e.printStackTrace();
											}
										}
									});

							if (jiaoshipigai.get(position) == 2) {
								setClickTeacherXg(holder, map, false);
							} else if (jiaoshipigai.get(position) == 1) {
								setClickMyXg(holder);
							} else {
								setNotClickTeacherXg(holder);
							}

							holder.btnMy
									.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											Map<String, Object> map = lxDatas
													.get(position);
											setClickMyXg(holder);

											if (jiaoshipigai.get(position) != 2) {
												Intent intent = new Intent(
														TsXxbDaTiBaoGaoActivity.this,
														ZgtCtglActivity.class);
												intent.putExtra("dtcs", ""
														+ map.get("dtcs"));
												intent.putExtra("zql", ""
														+ map.get("zql"));
												intent.putExtra("zjzccs", ""
														+ map.get("zjzccs"));
												intent.putExtra("sth",
														"" + map.get("sth"));
												intent.putExtra("lxjcjId", lxjcjId);
												intent.putExtra("kmh", kmh);
												intent.putExtra("lxMap",
														(Serializable) map);
												// 取得我们评改的条目是第几个
												intent.putExtra("position", position);
												intent.putExtra("fromHtml", fromHtml);
												intent.putExtra("isTask", isTask);
												intent.putExtra("module", module);
												intent.putExtra("pk", pk);
												// 封装pgfs
												short pgfs = (Short) map.get("pgfs");
												double df = (Double) map.get("df");
												intent.putExtra("fromDatika", fromDatika);
												if(!fromDatika){
													String wjUrl = "" + map.get("wjUrl");
													if (pgfs == 0) {
														// 判断是否作答了
														if(wjUrl.endsWith("null")){
															// 表示未做
															intent.putExtra("state", ZgtCtglActivity.NO_ANSWER);
														}
													} else {
														if (df == 0) {
															intent.putExtra("state", ZgtCtglActivity.WRONG);
														} else {
															intent.putExtra("state", ZgtCtglActivity.RIGHT);
														}
													}
													intent.putExtra("wjUrl", "" + map.get("wjUrl"));
													// 封装我的答案
													intent.putExtra("zdda", "" + map.get("zdda"));
												}else{
													Integer zgtPgjg = null;
													String picPath = null;
													String voicePath = null;
													String zdtDaStr = null;
													if(tsBean != null){
														zdtDaStr = tsBean.getZdtDaStr();
														zgtPgjg = tsBean.getZgtPgjg();
														voicePath = tsBean.getZdtDaVoicePath();
														if (!(tsBean.getZgtDaPicPath() == null
																|| "".equals(tsBean
																		.getZgtDaPicPath()))) {
															picPath = tsBean.getZgtDaPicPath();
														}
													}
													if(zgtPgjg == null){
														//表示未做
														intent.putExtra("state", ZgtCtglActivity.NO_ANSWER);
													}else if(zgtPgjg == 1){
														intent.putExtra("state", ZgtCtglActivity.WRONG);
													}else if(zgtPgjg == 2){
														intent.putExtra("state", ZgtCtglActivity.RIGHT);
													}
											
													if(voicePath != null
														&& !voicePath.isEmpty()){
														intent.putExtra("wjUrl", voicePath);
													}else{
														if(picPath != null
															&& !picPath.isEmpty()){
															intent.putExtra("wjUrl", picPath);
														}else{
															intent.putExtra("wjUrl", "null");
														}
													}
													intent.putExtra("zdda", zdtDaStr);										
												}
												
												startActivityForResult(
														intent, 1);
											}
										}
									});
							holder.btnTeacher
									.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											jiaoshipigai.put(position, (short) 2);
											setClickTeacherXg(holder, map, true);
										}
									});
						} else {
							holder.tvAnswer.setVisibility(View.GONE);
							holder.ivAnswerVoice.setVisibility(View.GONE);
							holder.ivAnswer.setVisibility(View.VISIBLE);
							String picPath = tsBean.getZgtDaPicPath();
							if (!picPath.startsWith("http")) {
								picPath = "file://" + picPath;
							}
							final String popPicPath = picPath;
							DisplayImageOptions options = ViewFactory
									.configImageLoader(R.drawable.ts_xxb_list_item_img_loading);
							// The loading drawable from the options stays in holder.ivAnswer until
							// the image loader replaces it with the picture.
							ZnpcApplication.getImageLoader().displayImage(
									popPicPath, holder.ivAnswer, options);
							holder.ivAnswer
									.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											showPopupWindow(holder.ivAnswer,
													popPicPath);
										}
									});

							if (jiaoshipigai.get(position) == 2) {
								setClickTeacherXg(holder, map, false);
							} else if (jiaoshipigai.get(position) == 1) {
								setClickMyXg(holder);
							} else {
								setNotClickTeacherXg(holder);
							}

							holder.btnMy
									.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											Map<String, Object> map = lxDatas
													.get(position);
											setClickMyXg(holder);

											if (jiaoshipigai.get(position) != 2) {
												Intent intent = new Intent(
														TsXxbDaTiBaoGaoActivity.this,
														ZgtCtglActivity.class);
												intent.putExtra("dtcs", ""
														+ map.get("dtcs"));
												intent.putExtra("zql", ""
														+ map.get("zql"));
												intent.putExtra("zjzccs", ""
														+ map.get("zjzccs"));
												intent.putExtra("sth",
														"" + map.get("sth"));
												intent.putExtra("lxjcjId", lxjcjId);
												intent.putExtra("kmh", kmh);
												intent.putExtra("lxMap",
														(Serializable) map);
												// 取得我们评改的条目是第几个
												intent.putExtra("position", position);
												intent.putExtra("fromHtml", fromHtml);
												intent.putExtra("isTask", isTask);
												intent.putExtra("module", module);
												intent.putExtra("pk", pk);
												// 封装pgfs
												short pgfs = (Short) map.get("pgfs");
												double df = (Double) map.get("df");
												intent.putExtra("fromDatika", fromDatika);
												if(!fromDatika){
													String wjUrl = "" + map.get("wjUrl");
													if (pgfs == 0) {
														// 判断是否作答了
														if(wjUrl.endsWith("null")){
															// 表示未做
															intent.putExtra("state", ZgtCtglActivity.NO_ANSWER);
														}
													} else {
														if (df == 0) {
															intent.putExtra("state", ZgtCtglActivity.WRONG);
														} else {
															intent.putExtra("state", ZgtCtglActivity.RIGHT);
														}
													}
													intent.putExtra("wjUrl", "" + map.get("wjUrl"));
													// 封装我的答案
													intent.putExtra("zdda", "" + map.get("zdda"));
												}else{
													Integer zgtPgjg = null;
													String picPath = null;
													String voicePath = null;
													String zdtDaStr = null;
													if(tsBean != null){
														zdtDaStr = tsBean.getZdtDaStr();
														zgtPgjg = tsBean.getZgtPgjg();
														voicePath = tsBean.getZdtDaVoicePath();
														if (!(tsBean.getZgtDaPicPath() == null
																|| "".equals(tsBean
																		.getZgtDaPicPath()))) {
															picPath = tsBean.getZgtDaPicPath();
														}
													}
													if(zgtPgjg == null){
														//表示未做
														intent.putExtra("state", ZgtCtglActivity.NO_ANSWER);
													}else if(zgtPgjg == 1){
														intent.putExtra("state", ZgtCtglActivity.WRONG);
													}else if(zgtPgjg == 2){
														intent.putExtra("state", ZgtCtglActivity.RIGHT);
													}
											
													if(voicePath != null
														&& !voicePath.isEmpty()){
														intent.putExtra("wjUrl", voicePath);
													}else{
														if(picPath != null
															&& !picPath.isEmpty()){
															intent.putExtra("wjUrl", picPath);
														}else{
															intent.putExtra("wjUrl", "null");
														}
													}
													intent.putExtra("zdda", zdtDaStr);										
												}
												
												startActivityForResult(
														intent, 1);
											}
										}
									});

							holder.btnTeacher
									.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											jiaoshipigai.put(position, (short) 2);
											setClickTeacherXg(holder, map, true);
										}
									});
						}
						// The text colour is set back to dark grey here because the unanswered
						// branch below sets red on the same view.
						holder.tvAnswer.setTextColor(Color
								.parseColor("#333333"));
					} else {
						holder.tvAnswer.setVisibility(View.VISIBLE);
						holder.ivAnswer.setVisibility(View.GONE);
						holder.ivAnswerVoice.setVisibility(View.GONE);

						holder.btnTeacher.setVisibility(View.GONE);
						holder.btnMy.setVisibility(View.GONE);
						holder.tvAnswer.setText("未作答");
						holder.tvAnswer.setTextColor(Color
								.parseColor("#eb7778"));
					}
				} else {
					// 客观题
					KgHolder holder = null;
					if (convertView == null || convertView.getTag(0) == null) {
						convertView = (LinearLayout) View
								.inflate(TsXxbDaTiBaoGaoActivity.this,
										R.layout.ts_dtbg_item_keguan, null);
						holder = new KgHolder();
						holder.tvNum = (TextView) convertView
								.findViewById(R.id.tv_ts_dtbg_item_tmNum);
						holder.tvAnswer = (TextView) convertView
								.findViewById(R.id.tv_ts_dtbg_item_tmAnswer);
						holder.tvAnswerShow = (TextView) convertView
								.findViewById(R.id.tv_ts_dtbg_item_tmAnswerShow);
						convertView.setTag(R.id.zizhuti, convertView);
					} else {
						holder = (KgHolder) convertView.getTag(R.id.zizhuti);
					}

					holder.tvNum.setText((position + 1) + ".");
					// The background is green when the bean's answer is non-empty and equals
					// kgtda, red for a different or empty answer; with no bean or a null answer
					// the text is 空 and the background red. The standard answer line shows kgtda
					// in every case.
					if (tsBean != null && tsBean.getDxtDa() != null) {
						holder.tvAnswer.setText(tsBean.getDxtDa());
						holder.tvAnswerShow.setText("标准答案为：" + kgtda);
						if (tsBean != null && tsBean.getDxtDa() != null
								&& !tsBean.getDxtDa().isEmpty()) {
							if (kgtda.equals(tsBean.getDxtDa())) {
								// 表示正确
								holder.tvAnswer
										.setBackgroundResource(R.drawable.ts_cp_select_green);
							} else {
								holder.tvAnswer
										.setBackgroundResource(R.drawable.ts_cp_select_red);
							}
						} else {
							holder.tvAnswer
									.setBackgroundResource(R.drawable.ts_cp_select_red);
						}
					} else {
						holder.tvAnswer.setText("空");
						holder.tvAnswerShow.setText("标准答案为：" + kgtda);
						holder.tvAnswer
								.setBackgroundResource(R.drawable.ts_cp_select_red);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			return convertView;
		}

		// 设置两个按钮都未点击的状态
		private void setNotClickTeacherXg(final ZzHolder holder) {
			// Resets both buttons to their default labels, enabled, theme-coloured and hollow, for
			// rows with no grading mode.
			holder.btnTeacher.setText("老师批改");
			holder.btnMy.setText("　批改　");
			holder.btnMy.setEnabled(true);
			holder.btnTeacher.setEnabled(true);
			holder.btnMy.setTextColor(getResources().getColor(
					R.color.cus_bg_theme));
			holder.btnTeacher.setTextColor(getResources().getColor(
					R.color.cus_bg_theme));
			holder.btnMy.setBackground(ContextCompat.getDrawable(
					TsXxbDaTiBaoGaoActivity.this,
					R.drawable.button_hollow_style));
			holder.btnTeacher.setBackground(ContextCompat.getDrawable(
					TsXxbDaTiBaoGaoActivity.this,
					R.drawable.button_hollow_style));
		}

		// 设置老师批改按钮被点击了（gotoInternet 为 true 时提交服务器请求老师批改）
		private void setClickTeacherXg(final ZzHolder holder,
				final Map<String, Object> map, boolean gotoInternet) {
			// Puts both buttons in the disabled 等待老师批改 state. With gotoInternet true it also calls
			// XxbLxService.pgLxjMx, whatever fromHtml and isTask are, with score -1 and mode 2;
			// with false it only restyles, as when a row already in mode 2 is rebound.
			holder.btnTeacher.setText("等待老师批改");
			holder.btnMy.setEnabled(false);
			holder.btnTeacher.setEnabled(false);
			holder.btnMy.setTextColor(getResources().getColor(R.color.gray_a));
			holder.btnTeacher.setTextColor(getResources().getColor(
					R.color.gray_a));
			holder.btnMy.setBackground(ContextCompat.getDrawable(
					TsXxbDaTiBaoGaoActivity.this,
					R.drawable.button_un_enabled));

			holder.btnTeacher.setBackground(ContextCompat.getDrawable(
					TsXxbDaTiBaoGaoActivity.this,
					R.drawable.button_un_enabled));
			if (gotoInternet) {
				final String sth = (String) map.get("sth");
				new ProgressExecutor<List<Map<String, Object>>>(
						TsXxbDaTiBaoGaoActivity.this,
						R.drawable.progress_bar_loading) {
					private int callBack;

					@Override
					public List<Map<String, Object>> execute() throws Exception {
						final double d = -1;
						callBack = ClientFactory.createService(XxbLxService.class)
								.pgLxjMx(TsXxbDaTiBaoGaoActivity.lxjcjh, sth, d, (short) 2);
						return null;
					}

					@Override
					public void doException(Exception ex) {
						DialogUtils.showMessageDialog(
								TsXxbDaTiBaoGaoActivity.this, ex.getMessage());
						// On failure the row's mode is restored from its map's pgfs, found by
						// indexOf on the map, and the list is redrawn so the buttons return to the
						// matching state.
						jiaoshipigai.put(lxDatas.indexOf(map), (Short) map.get("pgfs"));
						myAdapter.notifyDataSetChanged();
						super.doException(ex);
					}

					@Override
					public void doResult(List<Map<String, Object>> rsZxlx0) {
						// callBack 0 is treated as failure, the same rule used after self-grading
						// in onActivityResult.
						if (callBack == 0) {
							DialogUtils.showShortToast(
									TsXxbDaTiBaoGaoActivity.this, "批改失败");
							jiaoshipigai.put(lxDatas.indexOf(map), (Short) map.get("pgfs"));
							myAdapter.notifyDataSetChanged();
						} else {
							DialogUtils.showShortToast(
									TsXxbDaTiBaoGaoActivity.this,
									"已提交服务器，请等待老师批改！");
						}
					}
				}.start();
			}
		}

		// 设置“批改”按钮被点击后的状态
		private void setClickMyXg(final ZzHolder holder) {
			// Only the teacher button is disabled; the self-grading button stays enabled, so it
			// can be pressed again to reopen grading.
			holder.btnTeacher.setEnabled(false);
			holder.btnTeacher.setTextColor(getResources().getColor(
					R.color.gray_a));
			holder.btnTeacher.setBackground(ContextCompat.getDrawable(
					TsXxbDaTiBaoGaoActivity.this,
					R.drawable.button_un_enabled));
		}

		/** 主观题的holder */
		private class ZzHolder {
			/**
			 * Holds one subjective row's views: number, text answer, picture and voice icons, and
			 * the two grading buttons.
			 */
			ImageView ivAnswer;
			ImageView ivAnswerVoice;
			TextView tvNum;
			TextView tvAnswer;

			Button btnTeacher;
			Button btnMy;
		}

		/** 客观题的holder */
		private class KgHolder {
			/**
			 * Holds one objective row's number, the given answer and the line showing kgtda.
			 */
			TextView tvNum;
			TextView tvAnswer;
			TextView tvAnswerShow;
		}
	}
}
