/*
 * Edits how a wrong-answer record (Ts_Ctj) is classified: error type, error severity, mastery
 * state and memo. Starting values come from intent extras, error-type radio buttons are built from
 * the passed list, and the current values are preselected. Listeners turn the checked button's
 * text back into numeric codes or a Ts_Cwlx. The OK button writes them into ts_ct and returns it
 * with result code 33. onCreate must run initView before initData (which fills edtBeizhu) and
 * initData before initViewData (which reads cwlxs and ts_ct).
 */
package com.dortavo.yxx.android.ts;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dortavo.yxx.android.R;
import com.dortavo.yxx.android.application.BaseActivity;
import com.dortavo.yxx.android.view.FlowRadioGroup;
import com.dortavo.znts.tsxl.shared.model.Ts_Ctj;
import com.dortavo.znts.tsxl.shared.model.Ts_Cwlx;

import java.util.List;

public class TsCtGlActivity extends BaseActivity {
	
	/**
	 * Holds no buttons from the layout; initViewData adds one per Ts_Cwlx.
	 */
	private FlowRadioGroup rgCwlx;
	
	private RadioGroup rgZwqk;
	private RadioButton rbWzw;
	private RadioButton rbYzw;
	private RadioButton rbDjq;
	//侧边栏错误程度
	private FlowRadioGroup rgCwjb;
	private RadioButton rbBx; //不限
	private RadioButton rbQw; //轻微
	private RadioButton rbYb; //一般
	private RadioButton rbYz; //严重
	private RadioButton rbZero;
	private Button       btnOk;
	//备注
	private LinearLayout llBeizhi;
	private EditText edtBeizhu;
	//传递过来的值
	private int      cwjb;
	/**
	 * Mastery code: 0 not mastered, 1 mastered, 2 needs work.
	 */
	private int      zwzt;
	private String   cwlxId;
	/**
	 * Null means no type is chosen, and then OK leaves the record's existing type fields
	 * untouched.
	 */
	private Ts_Cwlx cwlx;
	
	private Ts_Ctj ts_ct;
	
	private List<Ts_Cwlx> cwlxs;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The custom title feature has to be requested before setContentView; the title layout is
		// attached after it.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.cuotiben_xgbs);		
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.cuotiben_title);
		//绑定控件
		initView();
		//标题栏初始化
		initTitle();
		//获取传递过来的数据
		initData();
		//控件数据初始化
		initViewData();
		//监听事件
		initListener();
	}

	private void initTitle() {
		Button btnBack = (Button) findViewById(R.id.btn_ctbxq_back);
		btnBack.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		TextView tvTitle = (TextView) findViewById(R.id.tv_ctbxq_title);
		tvTitle.setText("错题归类");
		Button btnRight = (Button) findViewById(R.id.btn_ctbxq_right);
		btnRight.setVisibility(View.GONE);
	}

	private void initData() {
		//传递过来的数据
		cwjb = getIntent().getExtras().getInt("cwjbPop");
		zwzt = getIntent().getExtras().getInt("zwztPop");
		cwlxId = getIntent().getExtras().getString("cwlxIdPop");
		// Both cwlxs and ts_ct must be present, because initViewData iterates cwlxs and reads
		// ts_ct's memo.
		cwlxs = (List<Ts_Cwlx>)getIntent().getExtras().get("cwlxDatas");
		ts_ct = (Ts_Ctj)getIntent().getExtras().get("ts_ct");
		String bz = getIntent().getStringExtra("bz");
		// This memo is replaced in initViewData whenever ts_ct already has a non-null memo.
		edtBeizhu.setText(bz);
	}

	private void initView() {
		rgCwlx = (FlowRadioGroup) findViewById(R.id.rg_ctb_alert_dialog_cwlx);
		
		rgCwjb = (FlowRadioGroup)findViewById(R.id.rg_ctb_alert_dialog_cwjb);
		rbBx   = (RadioButton) findViewById(R.id.rb_ctb_alert_dialog_cwjb_bx);
		// Hidden, but still checked by initCwjbCheck for code 0 or any unknown code.
		rbBx.setVisibility(View.GONE);
		
		rbQw   = (RadioButton)findViewById(R.id.rb_ctb_alert_dialog_cwjb_qw);
		rbQw.setPadding(40, 20, 40, 20);
		rbYb   = (RadioButton)findViewById(R.id.rb_ctb_alert_dialog_cwjb_yb);
		rbYb.setPadding(40, 20, 40, 20);
		rbYz   = (RadioButton)findViewById(R.id.rb_ctb_alert_dialog_cwjb_yz);
		rbYz.setPadding(40, 20, 40, 20);
		rbZero = (RadioButton)findViewById(R.id.rb_ctb_alert_dialog_cwjb_zero);
		rbZero.setPadding(40, 20, 40, 20);
		
		//掌握情况
		rgZwqk = (RadioGroup)findViewById(R.id.rg_ctb_alert_dialog_zwyf);
		rbWzw  = (RadioButton)findViewById(R.id.rb_ctb_alert_dialog_zwyf_wzw);
		rbWzw.setPadding(40, 20, 40, 20);
		rbYzw  = (RadioButton)findViewById(R.id.rb_ctb_alert_dialog_zwyf_yzw);
		rbYzw.setPadding(40, 20, 40, 20);
		rbDjq = (RadioButton)findViewById(R.id.rb_ctb_alert_dialog_zwyf_djq);
		rbDjq.setPadding(40, 20, 40, 20);
		
		btnOk = (Button)findViewById(R.id.btn_cuotiben_xgbs);
		
		//备注
		llBeizhi = (LinearLayout)findViewById(R.id.ll_bz);
		edtBeizhu = (EditText)findViewById(R.id.edt_beizhu);
		
		llBeizhi.setVisibility(View.VISIBLE);
		
	}
	
	@SuppressLint("NewApi")
	private void initViewData() {
		
		for (Ts_Cwlx lx : cwlxs) {
			//更改RadioButton
			RadioButton radioButton = new RadioButton(this);
			radioButton.setButtonDrawable(android.R.color.transparent);
			// setBackground exists from API 16; older versions use the deprecated
			// setBackgroundDrawable.
			if (Build.VERSION.SDK_INT>=16) {
				radioButton.setBackground(getResources().getDrawable(R.drawable.radiobutton_hollow_bg));
			}else {
				radioButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.radiobutton_hollow_bg));
			}
			radioButton.setText(lx.getMc());
			radioButton.setTextColor(Color.BLACK);
			radioButton.setPadding(40, 20, 40, 20);
			
			rgCwlx.addView(radioButton);
			//设置选中
			if (cwlxId!=null&&!"".equals(cwlxId)) {
				if (cwlxId.equals(lx.getId())) {
					rgCwlx.check(radioButton.getId());
					cwlx = lx;
				}
			}
		}
		//设置不限的radiobutton选中
		if (cwlxId==null||"无".equals(cwlxId)||"".equals(cwlxId)) {
			if (rgCwlx.getChildCount()>0) {
				rgCwlx.getChildAt(0).setClickable(true);
				cwlx = null;
			}
		}
		
		//设置备注的值
		if (ts_ct.getMemo()!=null) {
			edtBeizhu.setText(ts_ct.getMemo());
		}
		
		//初始化
		initCwjbCheck();
		initZwztCheck();
		
	}

	private void initListener() {
		//侧边栏错误程度
		rgCwjb.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Reads the label of the checked child rather than using checkedId; a label
				// matching none of the cases leaves cwjb unchanged.
				String checkStr = "";
				for (int i = 0;i < group.getChildCount();i++) {
					RadioButton rb = (RadioButton)group.getChildAt(i);
					if (rb.isChecked()) {
						checkStr = rb.getText().toString();
					}
				}
				
				if ("不限".equals(checkStr)) {
					cwjb = 0;
				}else if ("轻微".equals(checkStr)) {
					cwjb = 1;
				}else if ("一般".equals(checkStr)) {
					cwjb = 2;
				}else if ("严重".equals(checkStr)) {
					cwjb = 3;
				}else if ("0分".equals(checkStr)) {
					cwjb = 4;
				}
				Log.i("TAG", "cwjb="+cwjb);
			}
		});
		
		//侧边栏掌握情况
		rgZwqk.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {		
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				String checkStr = "";
				for (int i = 0;i < group.getChildCount();i++) {
					RadioButton rb = (RadioButton)group.getChildAt(i);
					if (rb.isChecked()) {
						checkStr = rb.getText().toString();
					}
				}
				
				if ("未掌握".equals(checkStr)) {
					zwzt = 0;
				}else if ("已掌握".equals(checkStr)) {
					zwzt = 1;
				}else if ("待加强".equals(checkStr)) {
					zwzt = 2;
				}
				
			}
		});
		//侧边栏错误类型
		rgCwlx.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				String checkStr = "";
				for (int i = 0;i < group.getChildCount();i++) {
					RadioButton rb = (RadioButton)group.getChildAt(i);
					if (rb.isChecked()) {
						checkStr = rb.getText().toString();
					}
				}
				
				// The first item whose name matches the checked label becomes cwlx. A label of
				// "不限" clears it on the first pass, and no match or an empty list leaves cwlx as
				// it was.
				for (Ts_Cwlx lx : cwlxs) {
					if (checkStr.equals(lx.getMc())) {
						cwlx = lx;
						break;
					} else if ("不限".equals(checkStr)) {
						cwlx = null;
						break;
					}
				}
			}
		});
		
		//确定
		btnOk.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				// Codes are narrowed to short for the record.
				ts_ct.setZwzt((short)zwzt);
				ts_ct.setCwjb((short)cwjb);
				ts_ct.setMemo(edtBeizhu.getText().toString());
				if (cwlx!=null) {
					ts_ct.setCwlx(cwlx.getId());
					ts_ct.setCwlxmc(cwlx.getMc());
				}
				//带上备注
				Intent intent = new Intent();
				intent.putExtra("ts_ct", ts_ct);
				intent.putExtra("bz", edtBeizhu.getText().toString());
				// Result code 33 with the updated record is what the calling activity receives.
				setResult(33, intent);
				finish();
				
				InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
				// The keyboard is hidden from the tapped view's window after finish has been
				// requested.
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			}
		});
	}
	//掌握情况初始化
	public void initZwztCheck() {
		// An unknown code shows "not mastered" but keeps its raw value, so OK saves it unchanged
		// unless the user picks another button. For example, 5 stays 5.
		switch (zwzt) {
		case 0:
			rbWzw.setChecked(true);
			break;
		case 1:
			rbYzw.setChecked(true);
			break;
		case 2:
			rbDjq.setChecked(true);
			break;
		default:
			rbWzw.setChecked(true);
			break;
		}
	}
	//错误程度初始化
	public void initCwjbCheck() {
		// Codes 0 and unknown values check the hidden "any" button; the raw code is kept until the
		// user changes it.
		switch (cwjb) {
		case 1:
			rbQw.setChecked(true);
			break;
		case 2:
			rbYb.setChecked(true);
			break;
		case 3:
			rbYz.setChecked(true);
			break;
		case 4:
			rbZero.setChecked(true);
			break;
		default:
			rbBx.setChecked(true);
			break;
		}
	}

}
