/*
 * Shows the answer card for a practice test and submits the answers. A grid holds one cell per
 * question, grey once it has an answer and red otherwise; tapping a cell returns its position to
 * the calling screen. The submit button works in the background. It first clears any earlier saved
 * details. It then saves one detail per question through the service that `fromHtml` and `isTask`
 * select, and batch-saves error records for wrong objective answers and for unanswered questions.
 * Finally it reports the elapsed time and opens the report screen. It shares state through
 * `TsUtils`: it reads the evaluation activity's `startTime` and handler from `cxxxContexts` and
 * registers itself there.
 */
package com.dortavo.yxx.android.ts;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dortavo.yxx.android.R;
import com.dortavo.znfx.xscx.client.service.XsCtjService;
import com.dortavo.znpc2.admin.ts.model.Ts_xxb;
import com.dortavo.znpc2.student.ts.service.XxbLxService;
import com.dortavo.zntk.stgl.shared.model.Tk_St;
import com.dortavo.znts.tsxl.shared.model.Ts_Ctj;
import com.dortavo.zypt2.lx.service.LxServiceDispatcher;
import com.dortavo.zypt2.zzxx.service.ZzxxService;

import eb.android.DialogUtils;
import eb.android.ProgressExecutor;
import eb.client.ClientFactory;
import eb.io.IOUtils;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

@SuppressLint({ "ResourceAsColor", "NewApi" })
public class TsXxbDaTiKaActivity extends  Activity{
	protected static final String DAANMAP = "daanMap";
	private GridView gv;
	private List<Map<String, Object>> list;
	private Button btnBack;
	private TextView tvUpload, tvTitle,tvTishi;
	// Answers keyed by the question's index in `list`. A missing key means the question was not
	// answered, and the submit loop and the grid both rely on this.
	private Map<Integer, TsXxbCpDaBean> mapDas;
	// `xhTime` arrives as an extra but is recomputed on submit from the evaluation start time to
	// `now`.
	private String lxjcjId,kmh,xhTime;
	// Fallback practice id, used only when `ts_xxb` is null.
	protected String lxjcjh;
	protected static final String TEST = "test";
	// Together these choose the backend: not `fromHtml` uses `XxbLxService`, `fromHtml` without
	// `isTask` saves through `ZzxxService`, and `fromHtml` with `isTask` uses
	// `LxServiceDispatcher`.
	private boolean fromHtml,isTask;
	// `module` and `pk` are passed only to `LxServiceDispatcher` calls, so they matter only when
	// both flags are true.
	private short module;
	private String pk;
	private Ts_xxb ts_xxb;
	// End time of the attempt. `isAllSetNow` makes sure it is captured on the first submit tap
	// only, so a retry after a failed upload keeps the original end time.
	private Date now;
	private boolean isAllSetNow = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ts_datika_activity);
		Intent intent = getIntent();
		// Each map describes one question. The submit code reads `sth`, `kgtda`, `df` (a Double)
		// and `tx` (a Short) from it and writes `pgfs` back into it before the map is forwarded to
		// the report screen.
		list = (List<Map<String, Object>>) intent.getSerializableExtra("list");
		mapDas = (Map<Integer, TsXxbCpDaBean>) intent.getSerializableExtra("mapDas");
		lxjcjId = getIntent().getExtras().getString("lxjcjId");
		lxjcjh = getIntent().getExtras().getString("lxjcjh");
		xhTime = getIntent().getExtras().getString("xhTime");
		kmh = getIntent().getExtras().getString("kmh");
		fromHtml=getIntent().getBooleanExtra("fromHtml", false);
		isTask=getIntent().getBooleanExtra("isTask", false);
		module=getIntent().getShortExtra("module", (short)0);
		pk=getIntent().getExtras().getString("pk");
		// Shared static state. When it is non-null, its `getXxbXs().getLxjcjh()` takes precedence
		// over the `lxjcjh` extra at submit time.
		ts_xxb = TsUtils.tsXxb;
		
		// The views must be looked up before the adapter and listeners use them.
		initView();
		initViewData();
		initListener();
	}

	private void initView() {
		btnBack = (Button) findViewById(R.id.ib_top_back);
		tvUpload = (TextView) findViewById(R.id.tv_ts_ddk_upload);
		tvTitle = (TextView) findViewById(R.id.tv_top_title);
		tvTishi = (TextView) findViewById(R.id.tv_dtk_tishi);
		gv = (GridView) findViewById(R.id.gv_ts_datika);
	}

	private void initViewData() {
		tvTitle.setText("交卷");
		tvTishi.setText("确认交卷吗？");
		gv.setAdapter(new MyGridAdapter());
	}

	private void initListener() {
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		tvUpload.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Runs `execute` off the UI thread, then calls `doResult` on success or
				// `doException` on any thrown exception.
				new ProgressExecutor<Integer>(TsXxbDaTiKaActivity.this, R.drawable.progress_bar_loading) {

					// This field shadows the activity's `lxjcjh`. The value chosen in `execute` is
					// the one that `doResult` later forwards to the report screen.
					String lxjcjh;

					@Override
					public Integer execute() throws Exception {
						// The evaluation activity must still be registered under this key, or the
						// cast and field read fail and the upload goes to `doException`.
						Date startTime = ((TsXxbCePingActivity)TsUtils.cxxxContexts.get("TsXxbCePingActivity")).startTime;
						boolean fileErrorFlag = false;
						if (!isAllSetNow) {
							isAllSetNow = true;
							now = new Date();
						}
						Ts_Ctj ctj = new Ts_Ctj();
						List<Ts_Ctj> ctjList = new ArrayList<Ts_Ctj>();
						//先清空上次练习
						if(ts_xxb!=null)
							lxjcjh = ts_xxb.getXxbXs().getLxjcjh();
						else{
							lxjcjh=TsXxbDaTiKaActivity.this.lxjcjh;
						}
						// Existing details for this practice id are cleared before anything is
						// saved, so a resubmission does not add a second set of rows. In the
						// `fromHtml` non-task case the clear goes through `XxbLxService` while the
						// saves below use `ZzxxService`.
						if(!fromHtml)
							ClientFactory.createService(XxbLxService.class).clearLxjMx(lxjcjh);
						else{
							if(isTask)
								ClientFactory.createService(LxServiceDispatcher.class).clearLxjMx(lxjcjh,module,pk);
							else
								ClientFactory.createService(XxbLxService.class).clearLxjMx(lxjcjh);
						}
						if(fileErrorFlag)
							return 1;
						// The three loops below share one shape and differ only in the service
						// called and the extra `module` and `pk` arguments, so a change to one
						// usually has to be made in all three.
						if (fromHtml) {
							if (!isTask) {
								for (int i = 0; i < list.size(); i++) {
									Map<String, Object> st = list.get(i);
									String sth = (String) st.get("sth");
									// Answered question. `pgfs` is forced to 0 and `df` starts at
									// 0, so only a matching objective answer earns the question's
									// score.
									if (mapDas.containsKey(i)) {
										TsXxbCpDaBean value = mapDas.get(i);
										short pgfs = 0;
										st.put("pgfs", pgfs);
										double df = 0d;
										// `tx` 0 is an objective question. A string match against
										// `kgtda` gives the full `df`; a mismatch gives 0 and
										// queues an error record. `kgtda` must be non-null here.
										if (value.getTx() == 0) {
											String kgtda = (String) st.get("kgtda");
											if (kgtda.equals(value.getDxtDa())) {// 客观题答案与预存答案一致
												df = (Double) st.get("df");
											} else {
												// 客观题答案与预存答案不一致，答案错误，须增加一条错题、记录错误 ）

												ctj = new Ts_Ctj();
												ctj.setKmh(kmh);
												ctj.setSth(sth);
												ctj.setSjtm(sth);
												ctj.setCwjb((short) 4); //难度按4
												ctj.setZwzt((short) 0);
												ctj.setMemo("");
												ctj.setCwlx("");
												ctj.setLyh(lxjcjh);
												ctjList.add(ctj);
											}
											ClientFactory.createService(ZzxxService.class).saveLxjMx(lxjcjh, sth,value.getDxtDa(), df, (short) 0);
										} else {
											// For other types, text takes priority over a voice
											// file, and a voice file over a picture. Voice is sent
											// with kind 2 and picture with kind 1, along with the
											// file bytes. If none is present, no detail is saved
											// for that question.
											if (value.getZdtDaStr() != null && !value.getZdtDaStr().isEmpty()) {// 填空题答案
												ClientFactory.createService(ZzxxService.class).saveLxjMx(lxjcjh, sth, value.getZdtDaStr(), df, (short) 0);
											} else if (value.getZdtDaVoicePath() != null && !value.getZdtDaVoicePath().isEmpty()) {// 填空语音
												ClientFactory.createService(ZzxxService.class).saveLxjMx(lxjcjh, sth, null, df, (short) 0, (short) 2,value.getZdtDaVoicePath(),IOUtils.loadFromFile(value.getZdtDaVoicePath()));
											} else if (value.getZgtDaPicPath() != null && !value.getZgtDaPicPath().isEmpty()) {// 图片
												ClientFactory.createService(ZzxxService.class).saveLxjMx(lxjcjh, sth, null, df, (short) 0,(short) 1,value.getZgtDaPicPath(), IOUtils.loadFromFile(value.getZgtDaPicPath()));
											}
										}
									} else {
										// 未答题 、记录错误 ）
										ctj = new Ts_Ctj();
										ctj.setKmh(kmh);
										ctj.setSth(sth);
										ctj.setSjtm(sth);
										ctj.setCwjb((short) 4); //难度按4
										ctj.setZwzt((short) 0);
										ctj.setMemo("");
										ctj.setCwlx("");
										ctj.setLyh(lxjcjh);
										ctjList.add(ctj);

										Short type = (Short) st.get("tx");
										short pgfs = 0;
										if (!Tk_St.isKgt("" + type))
											pgfs = 1;
										st.put("pgfs", pgfs);
										ClientFactory.createService(ZzxxService.class).saveLxjMx(lxjcjh, sth, "", 0d, pgfs);
									}
								}
							}else {
								for (int i = 0; i < list.size(); i++) {
									Map<String, Object> st = list.get(i);
									String sth = (String) st.get("sth");
									if (mapDas.containsKey(i)) {
										TsXxbCpDaBean value = mapDas.get(i);
										short pgfs = 0;
										st.put("pgfs", pgfs);
										double df = 0d;
										if (value.getTx() == 0) {
											String kgtda = (String) st.get("kgtda");
											if (kgtda.equals(value.getDxtDa())) {// 客观题答案与预存答案一致
												df = (Double) st.get("df");
											} else {
												// 客观题答案与预存答案不一致，答案错误，须增加一条错题、记录错误 ）

												ctj = new Ts_Ctj();
												ctj.setKmh(kmh);
												ctj.setSth(sth);
												ctj.setSjtm(sth);
												ctj.setCwjb((short) 4); //难度按4
												ctj.setZwzt((short) 0);
												ctj.setMemo("");
												ctj.setCwlx("");
												ctj.setLyh(lxjcjh);
												ctjList.add(ctj);
											}
											ClientFactory.createService(LxServiceDispatcher.class).saveLxjMx(lxjcjh, sth,value.getDxtDa(), df, (short) 0,module,pk);
										} else {
											if (value.getZdtDaStr() != null && !value.getZdtDaStr().isEmpty()) {// 填空题答案
												ClientFactory.createService(LxServiceDispatcher.class).saveLxjMx(lxjcjh, sth, value.getZdtDaStr(), df, (short) 0,module,pk);
											} else if (value.getZdtDaVoicePath() != null && !value.getZdtDaVoicePath().isEmpty()) {// 填空语音
												ClientFactory.createService(LxServiceDispatcher.class).saveLxjMx(lxjcjh, sth, null, df, (short) 0, (short) 2,value.getZdtDaVoicePath(),IOUtils.loadFromFile(value.getZdtDaVoicePath()),module,pk);
											} else if (value.getZgtDaPicPath() != null && !value.getZgtDaPicPath().isEmpty()) {// 图片
												ClientFactory.createService(LxServiceDispatcher.class).saveLxjMx(lxjcjh, sth, null, df, (short) 0,(short) 1,value.getZgtDaPicPath(), IOUtils.loadFromFile(value.getZgtDaPicPath()),module,pk);
											}
										}
									} else {
										// 未答题 、记录错误 ）
										ctj = new Ts_Ctj();
										ctj.setKmh(kmh);
										ctj.setSth(sth);
										ctj.setSjtm(sth);
										ctj.setCwjb((short) 4); //难度按4
										ctj.setZwzt((short) 0);
										ctj.setMemo("");
										ctj.setCwlx("");
										ctj.setLyh(lxjcjh);
										ctjList.add(ctj);

										Short type = (Short) st.get("tx");
										short pgfs = 0;
										if (!Tk_St.isKgt("" + type))
											pgfs = 1;
										st.put("pgfs", pgfs);
										ClientFactory.createService(LxServiceDispatcher.class).saveLxjMx(lxjcjh, sth, "", 0d, pgfs,module,pk);
									}
								}
							}
						}else {
												
							for (int i = 0; i < list.size(); i++) {
								Map<String, Object> st = list.get(i);
								String sth = (String) st.get("sth");
								if (mapDas.containsKey(i)) {
									TsXxbCpDaBean value = mapDas.get(i);
									short pgfs = 0;
									st.put("pgfs", pgfs);
									double df = 0d;
									if (value.getTx() == 0) {
										String kgtda = (String) st.get("kgtda");
										if (kgtda.equals(value.getDxtDa())) {// 客观题答案与预存答案一致
											df = (Double) st.get("df");
										} else {
											// 客观题答案与预存答案不一致，答案错误，须增加一条错题、记录错误 ）

											ctj = new Ts_Ctj();
											ctj.setKmh(kmh);
											ctj.setSth(sth);
											ctj.setSjtm(sth);
											ctj.setCwjb((short) 4); //难度按4
											ctj.setZwzt((short) 0);
											ctj.setMemo("");
											ctj.setCwlx("");
											ctj.setLyh(lxjcjh);
											ctjList.add(ctj);
										}
										ClientFactory.createService(XxbLxService.class).saveLxjMx(lxjcjh, sth,value.getDxtDa(), df, (short) 0);
									} else {
										if (value.getZdtDaStr() != null && !value.getZdtDaStr().isEmpty()) {// 填空题答案
											ClientFactory.createService(XxbLxService.class).saveLxjMx(lxjcjh, sth, value.getZdtDaStr(), df, (short) 0);
										} else if (value.getZdtDaVoicePath() != null && !value.getZdtDaVoicePath().isEmpty()) {// 填空语音
											ClientFactory.createService(XxbLxService.class).saveLxjMx(lxjcjh, sth, null, df, (short) 0, (short) 2,value.getZdtDaVoicePath(),IOUtils.loadFromFile(value.getZdtDaVoicePath()));
										} else if (value.getZgtDaPicPath() != null && !value.getZgtDaPicPath().isEmpty()) {// 图片
											ClientFactory.createService(XxbLxService.class).saveLxjMx(lxjcjh, sth, null, df, (short) 0,(short) 1,value.getZgtDaPicPath(), IOUtils.loadFromFile(value.getZgtDaPicPath()));
										}
									}
								} else {
									// 未答题 、记录错误 ）
									ctj = new Ts_Ctj();
									ctj.setKmh(kmh);
									ctj.setSth(sth);
									ctj.setSjtm(sth);
									ctj.setCwjb((short) 4); //难度按4
									ctj.setZwzt((short) 0);
									ctj.setMemo("");
									ctj.setCwlx("");
									ctj.setLyh(lxjcjh);
									ctjList.add(ctj);

									Short type = (Short) st.get("tx");
									short pgfs = 0;
									if (!Tk_St.isKgt("" + type))
										pgfs = 1;
									st.put("pgfs", pgfs);
									ClientFactory.createService(XxbLxService.class).saveLxjMx(lxjcjh, sth, "", 0d, pgfs);
								}
							}
						}
						// The count covers every queued error record, including those from
						// unanswered questions.
						Log.e("push", "客观题错数量：" + ctjList.size());
						// Error records are sent in one batch, and only when at least one exists.
						if (ctjList.size() > 0) {
							ClientFactory.createService(XsCtjService.class).batchSaveLxCt(ctjList);
						}
						// Elapsed time is formatted with hours shown only when nonzero. For
						// example, 3725000 ms gives 1 h, 2 min, 5 s, shown as "1:02:05", and 65000
						// ms gives "01:05". If the end time is before the start time, "00:00" is
						// used.
						Timestamp start=new Timestamp(startTime.getTime());
						Timestamp end=new Timestamp(now.getTime());
						if(start!=null&&end!=null&&end.getTime()>=start.getTime()){
							long diff=end.getTime()-start.getTime();//差值为毫秒
							long hours = diff/1000/60/60;
							long minutes = (diff/1000/60)%60;
							long seconds = (diff/1000)%60;
							xhTime=(hours>0?(hours+":"):"")+(minutes<10?"0":"")+minutes+":"+(seconds<10?"0":"")+seconds;
						}else{
							xhTime="00:00";
						}
						// The submission uses the same start and end times as the elapsed-time
						// calculation, and the service matches the branch used for the saves.
						if(fromHtml){
							if(!isTask){
								ClientFactory.createService(ZzxxService.class).submitLxjCj(lxjcjh, new Timestamp(startTime.getTime()), new Timestamp(now.getTime()));
							}else
								ClientFactory.createService(LxServiceDispatcher.class).submitLxjCj(lxjcjh, new Timestamp(startTime.getTime()), new Timestamp(now.getTime()),module,pk);
						}else
							ClientFactory.createService(XxbLxService.class).submitLxjCj(lxjcjh, new Timestamp(startTime.getTime()), new Timestamp(now.getTime()));
						return 0;
					}

					@Override
					public void doException(Exception ex) {
						// On failure the screen stays open, so the user can tap submit again. That
						// retry clears and resaves everything, reusing the earlier `now`.
						DialogUtils.showShortToast(TsXxbDaTiKaActivity.this, "提交出错，请重新提交或联系管理员");
					}

					@Override
					public void doResult(Integer t) {
						// Continues only when the result is not 1.
						if(t!=1)
						{
							((TsXxbCePingActivity)TsUtils.cxxxContexts.get("TsXxbCePingActivity")).myHandler.removeMessages(1);
							// Registers this activity so that code holding `cxxxContexts` can
							// reach it later.
							TsUtils.cxxxContexts.put("TsXxbDaTiKaActivity", TsXxbDaTiKaActivity.this);
							Intent intent = new Intent(TsXxbDaTiKaActivity.this, TsXxbDaTiBaoGaoActivity.class);
							// Forwards the same extras this screen received, with `list` now
							// carrying `pgfs` values and `xhTime` recomputed. It adds `datika` set
							// to true.
							intent.putExtra("mapDas", (Serializable) mapDas);
							intent.putExtra("list", (Serializable) list);
							intent.putExtra("lxjcjId", lxjcjId);
							intent.putExtra("lxjcjh", lxjcjh);
							intent.putExtra("xhTime", xhTime);
							intent.putExtra("kmh", kmh);
							intent.putExtra("fromHtml", fromHtml);
							intent.putExtra("isTask", isTask);
							intent.putExtra("module", module);
							intent.putExtra("pk", pk);
							intent.putExtra("datika", true);
							startActivity(intent);
							//发送广播
							if(!fromHtml)
							{
								Intent sendIntent = new Intent();
								sendIntent.setAction("com.txx.tsxxb.uoloadsj");
								sendBroadcast(sendIntent);
							}
						}
					}

				}.start();
			}
		});
		gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Returns result code 101 with the tapped index, which matches the key used in
				// `mapDas`, and closes the card.
				Intent in = new Intent();
				in.putExtra("position", position);
				setResult(101, in);
				finish();
			}
		});

	}

	
	// One cell per entry in `list`, labelled with the 1-based question number.
	private class MyGridAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("ViewHolder")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new cell is inflated on every call, and `convertView` is not reused.
			LinearLayout ll = (LinearLayout) View.inflate(TsXxbDaTiKaActivity.this, R.layout.datika_grid_item, null);
			TextView tv = (TextView) ll.findViewById(R.id.tv);
			// With no answer map at all, every cell is drawn as unanswered.
			if (mapDas == null) {
				tv.setTextColor(Color.parseColor("#eb7778"));
				tv.setBackgroundResource(R.drawable.ts_dtk_red);
				tv.setText((position + 1)+"");
			} else {
				TsXxbCpDaBean ba = mapDas.get(position);
				if (ba != null) {
					// Drawing a cell also sets the bean's `sfPg` flag, true for `tx` 0 and false
					// otherwise, so answer beans are changed as a side effect of displaying the
					// grid.
					if (ba.getTx() == 0) {
						mapDas.get(position).setSfPg(true);
					} else {
						mapDas.get(position).setSfPg(false);
					}
					// An objective question counts as answered when `getDxtDa` is non-empty. A
					// `tx` 1 question counts as answered when any of its text, voice path or
					// picture path is non-empty. Any other `tx` keeps the layout's default style.
					if (ba.getTx() == 0) {
						if (ba.getDxtDa() != null && !ba.getDxtDa().isEmpty()) {
							tv.setTextColor(getResources().getColor(R.color.gray));
							tv.setBackgroundResource(R.drawable.ts_dtk_gray);
						} else {
							tv.setTextColor(Color.parseColor("#eb7778"));
							tv.setBackgroundResource(R.drawable.ts_dtk_red);
						}
					} else if (ba.getTx() == 1) {
						if ((ba.getZdtDaStr() != null && !ba.getZdtDaStr().isEmpty()) ||
								(ba.getZdtDaVoicePath() != null 	&& !ba.getZdtDaVoicePath().isEmpty())	||
								(ba.getZgtDaPicPath() != null 		&& !ba.getZgtDaPicPath().isEmpty())) {
							tv.setTextColor(getResources().getColor(R.color.gray));
							tv.setBackgroundResource(R.drawable.ts_dtk_gray);
						} else {
							tv.setTextColor(Color.parseColor("#eb7778"));
							tv.setBackgroundResource(R.drawable.ts_dtk_red);
						}
					}
				}else {
					tv.setTextColor(Color.parseColor("#eb7778"));
					tv.setBackgroundResource(R.drawable.ts_dtk_red);
				}
				tv.setText((position + 1)+"");
			}
			return ll;
		}

	}

	@Override
	public void onBackPressed() {
		// Closes the card without setting a result, so the caller gets no position.
		finish();
		super.onBackPressed();
	}
}
