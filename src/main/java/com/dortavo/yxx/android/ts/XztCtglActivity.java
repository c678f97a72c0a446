/*
 * Shows one practice question's wrong-answer classification (error level, error type, note and
 * mastery state) beside the question and explanation HTML, and saves that classification. onCreate
 * reads the intent extras, binds the views, then starts a load that fetches the error types, the
 * stored record and the two HTML fragments; doResult fills the views. The edit icon opens
 * TsCtGlActivity with the current values. A return with result code 33 shows the returned record
 * and saves it at once. The fields ts_ct, ts_ct_id and cwlxDatas are shared by the load, the
 * editor launch and the save.
 */
package com.dortavo.yxx.android.ts;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dortavo.yxx.android.R;
import com.dortavo.yxx.android.main.LoginUser;
import com.dortavo.yxx.android.main.MyLoginUser;
import com.dortavo.yxx.android.utils.AppMethod;
import com.dortavo.yxx.android.view.SFWebView;
import com.dortavo.znfx.xscx.client.service.XsCtjService;
import com.dortavo.znts.tsxl.shared.model.Ts_Ctj;
import com.dortavo.znts.tsxl.shared.model.Ts_Cwlx;
import com.dortavo.znts.zxlx.client.service.Ts_ZxlxService;

import eb.android.DialogUtils;
import eb.android.ProgressExecutor;
import eb.client.ClientFactory;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class XztCtglActivity extends Activity{
	/**
	 * Starts with only kmh set; it is replaced by the loaded record, by a fresh default record, or
	 * by the record the editor returns.
	 */
	private Ts_Ctj ts_ct = new Ts_Ctj();
	private String kmh;
	private String ksh;
	private String myDa;
	private String ts_ct_id;
	private boolean noSave = false;
	private Map<String, Object> lxMap;
	private String dtcs;
	private String zql;
	private List<Ts_Cwlx> cwlxDatas;
	private LinearLayout llLoadError;
	private TextView tvBzda;
	private TextView tvMyDa;
	private TextView tvDtrs;
	private TextView tvCwjb;
	private TextView tvLx;
	private TextView tvBz;
	private TextView tvZhangwozhuangtai;
	private SFWebView sfWebViewTm;
	private SFWebView sfWebViewDajx;
	private String zjzccs;
	/**
	 * When true the classification section is hidden in initData.
	 */
	private boolean state=false;
    private boolean fromHtml=false;
    private boolean isTask=false;
    /**
     * Used as the saved source category only when both fromHtml and isTask are true.
     */
    private short module;
    private String pk;
    private TextView tvTitle;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ts_gl_select_item);
		// Order matters: initView formats dtcs, zql and myDa read here, and initViewData needs
		// lxMap and the bound views.
		initData();
		initView();
		initViewData();
		initListener();
	}
	private void initData() {
		// The intent must carry extras including lxMap, whose "sth" is the question id and "kgtda"
		// the standard answer.
		lxMap = (Map<String, Object>) getIntent().getExtras().get("lxMap");
		// ksh comes from the parent's chosen student or from the logged-in student; for any other
		// user it stays null.
		if(LoginUser.isParent()){
			ksh = AppMethod.getStudent(MyLoginUser.getParent(), this).getId();
		}else if(LoginUser.isStudent()){
			ksh = LoginUser.getStudent().getId();
		}
		kmh = getIntent().getStringExtra("kmh");
		myDa = getIntent().getStringExtra("myDa");
		ts_ct.setKmh(kmh);
        
        fromHtml = getIntent().getBooleanExtra("fromHtml", false);
        isTask = getIntent().getBooleanExtra("isTask", false);
        module = getIntent().getShortExtra("module", (short)0);
        pk=getIntent().getExtras().getString("pk");
        
		dtcs = getIntent().getExtras().getString("dtcs");
		zql = getIntent().getExtras().getString("zql");
		zjzccs = getIntent().getExtras().getString("zjzccs");
		state = getIntent().getBooleanExtra("state",false);
		if(state){
			findViewById(R.id.ll_ts_cp_select_guilei).setVisibility(View.GONE);
		}else{
			noSave = true;
			findViewById(R.id.ll_ts_cp_select_guilei).setVisibility(View.VISIBLE);
		}
	}
	private void initView() {
		tvBzda =(TextView) findViewById(R.id.tv_bzda);
		tvTitle = (TextView) findViewById(R.id.tv_top_title);
		sfWebViewTm = (SFWebView) findViewById(R.id.webview_tm);
		sfWebViewDajx = (SFWebView) findViewById(R.id.webview_dajx);
		llLoadError = (LinearLayout) findViewById(R.id.ll_ts_gl_select_loaderror);
		tvCwjb = (TextView) findViewById(R.id.tv_ts_cp_select_cuowujibie);
		tvLx = (TextView) findViewById(R.id.tv_ts_cp_select_cuowuleixing);
		tvBz = (TextView) findViewById(R.id.tv_ts_cp_select_beizhu);
		tvZhangwozhuangtai = (TextView) findViewById(R.id.tv_ts_cp_select_zhangwozhuangtai);
		tvMyDa =(TextView) findViewById(R.id.tv_my_da);
		tvDtrs = (TextView) findViewById(R.id.tv_ts_cp_select_dtrs);
		// zql must parse as a double, e.g. dtcs "12" and zql "0.75" give "12人做过本题，他们的平均正确率是75.0%".
		tvDtrs.setText(dtcs + "人做过本题，他们的平均正确率是"+ (Double.valueOf(zql).doubleValue()*100) +"%");
		
		// Both a missing extra and the literal text "null" are shown as an empty answer.
		if(myDa!=null&&!myDa.equals("null")){
			tvMyDa.setText("我的答案:"+myDa);
        }else{
        	tvMyDa.setText("我的答案:空");
        }
		findViewById(R.id.top).setVisibility(View.VISIBLE);
		findViewById(R.id.btn_top_ok).setVisibility(View.GONE);
	}


	
	private void initViewData() {
		tvBzda.setText("标准答案："+lxMap.get("kgtda"));
		tvTitle.setText("错题归类");
		// execute makes the service calls and returns the question and explanation HTML; doResult
		// receives that array, or doException receives the failure.
		ProgressExecutor<String[]> peZxlxtm = new ProgressExecutor<String[]>(this,R.drawable.progress_bar_loading) {//获取错误类型、错题记录及题目和解析的html
			@Override
			public String[] execute() throws Exception {
				// cwlxDatas and ts_ct are assigned here and read later in doResult, gotoGl and
				// saveCt.
				cwlxDatas = ClientFactory.createService(XsCtjService.class).queryCwlx(kmh,ksh);
				String sjtm = lxMap.get("sth")+"";
                // The practice id comes from the static lxjcjh of TsXxbDaTiBaoGaoActivity; a null
                // result means no stored record exists.
                ts_ct = ClientFactory.createService(XsCtjService.class).getLxCj(ksh,TsXxbDaTiBaoGaoActivity.lxjcjh,sjtm);
				
				// Index 0 holds the question HTML and index 1 the explanation HTML.
				String[] urls = ClientFactory.createService(Ts_ZxlxService.class).getStAndJxHtml(sjtm);
				urls[0]=AppMethod.replaceHtmlImageURL(urls[0]);
				urls[1]=AppMethod.replaceHtmlImageURL(urls[1]);
				return urls;
			}

			@Override
			public void doException(Exception ex) {
				// Reveals the retry area; tapping it reruns the whole load.
				llLoadError.setVisibility(View.VISIBLE);
				super.doException(ex);
			}
			
			@Override
			public void doResult(String[] t) {
				if(ts_ct!=null){
					ts_ct_id = ts_ct.getId();
					float zwzt = ts_ct.getZwzt();
					String beizhu = ts_ct.getMemo();
					// The record holds only the error type id, so the display name is taken from
					// the first type with the same id.
					for(Ts_Cwlx cwlx :cwlxDatas){
						if(ts_ct.getCwlx()!=null&&cwlx.getId().equals(ts_ct.getCwlx())){
							ts_ct.setCwlxmc(cwlx.getMc());
							break;
						}
					}
					setCuoTiGuiLei(ts_ct.getCwjb(), ts_ct.getCwlxmc(), beizhu,zwzt);
					// Set after setCuoTiGuiLei, which sets noSave to true, so a loaded record ends
					// with noSave false.
					noSave = false;
				}else{
					// Without a stored record, a default is built with level 4 and mastery 0 but
					// no error type, so saveCt rejects it until the editor supplies a type.
					ts_ct = new Ts_Ctj();
					ts_ct.setKmh(kmh);
					ts_ct.setKsh(ksh);
					ts_ct.setCwjb((short)4);
					ts_ct.setZwzt((short)0);
				}
				
				
				String tm = "";
				// A null fragment becomes empty, so only the "题目:" prefix is shown.
				if(t[0]!=null){
					tm=t[0];
				}
				sfWebViewTm.loadDataWithBaseURL("", "题目:"+tm, "text/html", "utf-8", "");
				sfWebViewTm.setClickable(true);
				sfWebViewTm.setLongClickable(true);
				sfWebViewTm.getSettings().setSupportZoom(false);
				sfWebViewTm.getSettings().setBuiltInZoomControls(false);
				
				String jx = "";
				if(t[1]!=null){
					jx=t[1];
				}
				sfWebViewDajx.loadDataWithBaseURL("", "解析:"+jx, "text/html", "utf-8", "");
				sfWebViewDajx.setClickable(true);
				sfWebViewDajx.setLongClickable(true);
				sfWebViewDajx.getSettings().setSupportZoom(false);
				sfWebViewDajx.getSettings().setBuiltInZoomControls(false);
			}
			
		};
		peZxlxtm.start();
		
	}
	private void initListener() {
		llLoadError.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				llLoadError.setVisibility(View.GONE);
				initViewData();
			}
		});
		ImageView ivBianji = (ImageView) findViewById(R.id.iv_ts_cp_select_button_bianji);
		ivBianji.setOnClickListener(new View.OnClickListener() {//编辑错题归类
			
			@Override
			public void onClick(View v) {
				gotoGl();
			}
		});
		
		// The save button stays hidden; saving happens in onActivityResult after the editor
		// returns.
		findViewById(R.id.btn_ts_cp_select_button_baocun).setVisibility(View.GONE);
		findViewById(R.id.btn_ts_cp_select_button_baocun).setOnClickListener(new View.OnClickListener() {//保存错题归类
			
			@Override
			public void onClick(View v) {
				//发送到服务器
				saveCt();
			}
		});
		findViewById(R.id.ib_top_back).setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                if (state) {
                    finish();
                } else if (noSave) {
                    finish();
                } else {
                    finish();
                }
            }
        });
	}
	
	private void gotoGl() {
		// Blocks the editor until both the record and a non-empty error type list are available.
		if(ts_ct==null){
			DialogUtils.showShortToast(XztCtglActivity.this,"错题归类实体类网络请求失败，请联系管理员");
		}else if(cwlxDatas==null||cwlxDatas.isEmpty()){
			DialogUtils.showShortToast(XztCtglActivity.this,"错误类型网络请求失败，请联系管理员");
		}else{
			if(ts_ct!=null&&cwlxDatas!=null&&!cwlxDatas.isEmpty()){
				int cwjbPop=0;
				int zwztPop=0;
				String cwlxIdPop="";
				if(ts_ct!=null){
					cwjbPop = ts_ct.getCwjb();
					zwztPop = ts_ct.getZwzt();
					// May be null when the record has no error type yet.
					cwlxIdPop = ts_ct.getCwlx();
				}
				Intent intent = new Intent(XztCtglActivity.this,TsCtGlActivity.class);
				intent.putExtra("cwjbPop", cwjbPop);
				intent.putExtra("zwztPop", zwztPop);
				intent.putExtra("cwlxIdPop", cwlxIdPop);
				intent.putExtra("cwlxDatas",(Serializable)cwlxDatas);
				intent.putExtra("ts_ct", ts_ct);
				intent.putExtra("bz",tvBz.getText().toString()+"");
				// onActivityResult checks only the result code, not this request code.
				startActivityForResult(intent, 11012);
			}
		}
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 33 with data counts as a finished edit.
		if(resultCode==33&&data!=null){
			ts_ct = (Ts_Ctj) data.getExtras().get("ts_ct");
			final String beizhu = data.getStringExtra("bz");
			// The display uses cwlxmc from the returned record directly, and the note arrives
			// separately as "bz".
			float zwzt = ts_ct.getZwzt();
			setCuoTiGuiLei(ts_ct.getCwjb(),ts_ct.getCwlxmc(),beizhu,zwzt);//设置错题归类
			// Saves immediately, so an edit reaches the server without a separate save step.
			saveCt();
		}
	}
	
	public void setCuoTiGuiLei(short jibie,String leixing,String beizhu,float zwzt){//根据错题归类设置界面显示
		// Levels 1 to 4 map to fixed labels; any other value leaves the previous text unchanged.
		if(jibie==1){
			tvCwjb.setText("轻微");
		}
		else if(jibie==2){
			tvCwjb.setText("一般");
		}else if(jibie==3){
			tvCwjb.setText("严重");
		}else if(jibie==4){
			tvCwjb.setText("0分");
		}
		tvLx.setText(leixing);
		tvBz.setText(beizhu);
		// Mastery values 0, 1 and 2 map to labels; other values leave the text unchanged.
		if(zwzt==0){
			tvZhangwozhuangtai.setText("未掌握");
		}else if(zwzt==1){
			tvZhangwozhuangtai.setText("已掌握");
		}else if(zwzt==2){
			tvZhangwozhuangtai.setText("待加强");
		}
		noSave = true;
	}
	private void saveCt() {
		// A level outside 1 to 4, or a missing error type, stops the save with a toast and no
		// request.
		if(ts_ct.getCwjb()<1||ts_ct.getCwjb()>4){
			DialogUtils.showShortToast(XztCtglActivity.this,"错误级别为空");
		}else if(ts_ct.getCwlx()==null||ts_ct.getCwlx().isEmpty()){
			DialogUtils.showShortToast(XztCtglActivity.this,"错误类型为空");
		}else{
			ProgressExecutor<String> saveCt = new ProgressExecutor<String>(this, false,R.drawable.progress_bar_loading) {
				
				@Override
				public String execute() throws Exception {
					
					// A new Ts_Ctj is sent rather than ts_ct; the question id fills both sth and
					// sjtm, and the note comes from the displayed text.
					String th = (String) lxMap.get("sth");
					String bz = tvBz.getText().toString();
					Ts_Ctj ctj = new Ts_Ctj();
					ctj.setKsh(ksh);
					ctj.setKmh(ts_ct.getKmh());
					ctj.setSth(th);
					ctj.setSjtm(th);
					// A known id is passed on; otherwise the id is left unset.
					if(ts_ct_id!=null&&!ts_ct.getId().isEmpty()){
						ctj.setId(ts_ct_id);
					}
					ctj.setCwjb(ts_ct.getCwjb());
					ctj.setZwzt(ts_ct.getZwzt());
					ctj.setMemo(bz);
					ctj.setCwlx(ts_ct.getCwlx());
					ctj.setLyh(TsXxbDaTiBaoGaoActivity.lxjcjh);
					// Source category: with fromHtml and isTask true and module 3, the value 3 is
					// sent; every other combination sends 1.
					if(fromHtml){
                        if(isTask){
                            ctj.setLylb(module);
                        }else{
                            ctj.setLylb((short)1);
                        }
                    }else{
                        ctj.setLylb((short)1);//练习记录来源类别
                    }
					return ClientFactory.createService(XsCtjService.class).saveLxCt(ctj);
				}
				
				@Override
				public void doException(Exception ex) {
					DialogUtils.showShortToast(XztCtglActivity.this, "保存失败！");
					// A failed save sets noSave back to true.
					noSave = true;
					super.doException(ex);
				}
				
				@Override
				public void doResult(String id) {
					// The returned id is stored in both places, so the next save carries it.
					ts_ct.setId(id);
					ts_ct_id = id;
					DialogUtils.showShortToast(XztCtglActivity.this,"保存成功！");
				}
			};
			saveCt.start();
		}
		
	}
	@Override
	public void onBackPressed() {
	    // Each branch closes the screen, whatever the values of state and noSave.
	    if (state) {
            finish();
        } else if (noSave) {
            finish();
        } else {
            finish();
        }
	}
}
