/*
 * Lets the user add a certificate by filling a form and uploading it with a picture through
 * ImageUtils.uploadZs. The certificate name and code come back from ChooseCertificate, and the
 * month comes from MonPickerDialog. The picture is taken from the gallery or the camera and then
 * passed to ClipPictureActivity, whose returned path becomes the upload file. onActivityResult
 * tells these flows apart by request code: 0 is the camera, 1 the gallery, CHOOSE_PIC the clipper
 * and CHOOSE the name picker.
 */
package com.dortavo.pm.certificate;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dortavo.pm.R;
import com.dortavo.pm.main.ClipPictureActivity;
import com.dortavo.pm.main.PmApplication;
import com.dortavo.pm.utils.BaseActivity;
import com.dortavo.pm.utils.ImageUtils;

import eb.android.AppParam;
import eb.android.DialogUtils;
import eb.pub.Utils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/**
 * 添加证书
 */
public class AddCertificate extends BaseActivity {
	private TextView tvTitle;
	private ImageView ibtnChooseFile;
	private Button btnSave, btnCertificateName, btnChooseDate,btnCertificate;
	private EditText etAchievement,etOther;


	/**
	 * Request codes for the name picker and the clipper; they must stay distinct from the literal
	 * 0 and 1 used for the camera and gallery, or onActivityResult would send results down the
	 * wrong branch.
	 */
	public static final int CHOOSE = 250, CHOOSE_PIC = 249;
	/**
	 * Clipped image path returned by ClipPictureActivity and sent with the upload; it stays null
	 * until a picture has been clipped.
	 */
	private String path;
	private boolean isRefreshTx = true;
	private PmApplication pm;
	/**
	 * selectedZsCode is null until ChooseCertificate returns, which is why the save check tests it
	 * with Utils.isEmpty before calling equals on it.
	 */
	private String userId = "",selectedZsCode;
	/**
	 * Camera output file, chosen when the camera is launched and read back in the request-0
	 * result, because that result is handled from this field rather than from the returned Intent.
	 */
	private String fn = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_certificate_layout);
		pm = (PmApplication) getApplication();
		initView();
		initData();
		initListener();
	}

	/**
	 * Runs initData again each time the screen returns to the front, for example after a picker
	 * closes, so the remembered account is re-read.
	 */
	protected void onResume() {
		super.onResume();
		initData();
	}

	private void initView() {
		btnCertificateName = (Button) findViewById(R.id.btn_certificate_name);
		btnChooseDate = (Button) findViewById(R.id.btn_certificate_date);
		etAchievement = (EditText) findViewById(R.id.et_certificate_achievement);
		ibtnChooseFile = (ImageView) findViewById(R.id.ibtn_certificate_fj);
		btnCertificate = (Button) findViewById(R.id.btn_certificate_fj);
		etOther = (EditText) findViewById(R.id.et_other);
		tvTitle = (TextView) findViewById(R.id.tv_top_title);
		tvTitle.setText("添加证书");
		btnSave = (Button) findViewById(R.id.btn_top_ok);
		btnSave.setVisibility(View.VISIBLE);


	}

	/**
	 * Any exception is printed and swallowed, so userId keeps its previous value.
	 */
	private void initData() {
		try {
			userId = AppParam.getInstance().getRememberAccount();
			if (isRefreshTx) {
				isRefreshTx = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void initListener() {
		btnCertificateName.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent i = new Intent();
				i.setClass(AddCertificate.this, ChooseCertificate.class);
				startActivityForResult(i, CHOOSE);

			}
		});

		btnChooseDate.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				showMonPicker();

			}
		});

		ibtnChooseFile.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				choosePic();

			}
		});

		btnCertificate.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				choosePic();
			}
		});

		btnSave.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				
				String hdsj = btnChooseDate.getText().toString();
				String cj = etAchievement.getText().toString();
				String remark = etOther.getText().toString();
				// Name code, achievement and month are all required; this null-safe check must
				// come before the equals call below.
				if (Utils.isEmpty(selectedZsCode)|| Utils.isEmpty(cj)||Utils.isEmpty(hdsj)) {
					Toast.makeText(getBaseContext(), "请完善证书信息", Toast.LENGTH_SHORT)
					.show();
					return;}
				// For code 110099 the remark field is shown and also becomes mandatory.
				if (selectedZsCode.equals("110099")&&Utils.isEmpty(remark)) {
					Toast.makeText(getBaseContext(), "请完善证书信息", Toast.LENGTH_SHORT)
					.show();
					return;
				}else {
					// The refresh flag is set before the upload starts, whatever the upload's
					// outcome.
					pm.setRefresh( true);
				Map<String, String> paramMap = new HashMap<String, String>();
				paramMap.put("oper", "1");
				paramMap.put("zsmc", selectedZsCode);
				paramMap.put("hdsj", hdsj);
				paramMap.put("cj", cj);
				paramMap.put("remark", remark);
			    ImageUtils.uploadZs(PmApplication.getImageLoader(),
			    		AddCertificate.this, paramMap, path);
				}
			}
		});
	}

	private void choosePic() {
		// The item indices 0, 1 and 2 are the switch cases below, so reordering the array changes
		// what each item does.
		final String[] m_Items = { "图库", "拍照", "取消" };
		final android.app.AlertDialog.Builder listDialog = new android.app.AlertDialog.Builder(
				this);

		listDialog.setItems(m_Items, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case 0:
					Intent picintent = new Intent(
							"android.intent.action.PICK",
							android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
					startActivityForResult(picintent, 1);

					break;
				case 1:
					// The camera writes its picture to fn through EXTRA_OUTPUT and reports back
					// under request code 0.
					Intent intent = new Intent(
							MediaStore.ACTION_IMAGE_CAPTURE);
					try {
						fn = pm.getImagePath();
						intent.putExtra(MediaStore.EXTRA_OUTPUT,
								Uri.fromFile(new File(fn)));
						intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0.3);

						// 采用ForResult打开
						startActivityForResult(intent, 0);
					} catch (Exception e) {
						DialogUtils.showLongToast(getBaseContext(), "异常：" + e);
					}

					break;
				case 2:

					// Builds a second dialog only to dismiss it; the list dialog that was tapped
					// closes itself after an item click.
					listDialog.create().dismiss();
					break;
				}
			}
		});
		listDialog.create().show();

	}

	/**
	 * Camera and gallery results both lead to skipToShowImg, and only the clipper's result sets
	 * path. Any exception is printed and leaves the state unchanged.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		try {
			if (requestCode == 0) {
				if (resultCode == RESULT_OK) {
					skipToShowImg(fn);
				}
			} else if (requestCode == 1) {
				if (resultCode == RESULT_OK) {

					if (data != null) {
						Uri uri = data.getData();
						// Turns the gallery's content URI into a file path by querying its
						// MediaStore DATA column.
						String[] filePathColumn = { MediaStore.Images.Media.DATA };
						Cursor cursor = getBaseContext().getContentResolver()
								.query(uri, filePathColumn, null, null, null);
						cursor.moveToFirst();
						int columnIndex = cursor
								.getColumnIndex(filePathColumn[0]);
						String picturePath = cursor.getString(columnIndex);
						cursor.close();
						skipToShowImg(picturePath);
					}
				}
			}else if (requestCode == CHOOSE_PIC) {
				isRefreshTx = false;
				// The clip result is used only when it carries a "path" extra.
				if (data.hasExtra("path")) {
					path = data.getStringExtra("path");
					ibtnChooseFile.setVisibility(View.VISIBLE);
					ImageUtils.displayImage(PmApplication.getImageLoader(),
							path, ibtnChooseFile, false);
				}
			} else  if (requestCode==CHOOSE) {
				 // This branch does not check resultCode; ChooseCertificate returns CHOOSE as its
				 // result code together with the name and zscode extras.
				 String selectedName = data.getStringExtra("name");
				 selectedZsCode = data.getStringExtra("zscode");
				 
				btnCertificateName.setText(selectedName);
				if (selectedZsCode.equals("110099")) {
					etOther.setVisibility(View.VISIBLE);
				}else{
					etOther.setVisibility(View.GONE);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The parameter shadows the field path, which is set only from the clipper's result. The
	 * "zhengshuadd" type tag goes to ClipPictureActivity with the image.
	 */
	private void skipToShowImg(String path) {
		Intent intent = new Intent();
		intent.putExtra("path", path);
		intent.putExtra("type", "zhengshuadd");
		intent.setClass(this, ClipPictureActivity.class);
		startActivityForResult(intent, CHOOSE_PIC);
	}
		
	// 显示月份选择器
  public void showMonPicker(){
	  // The day is set to 1 before year and month are replaced, so a month shorter than today's day
	  // of month does not roll over. Months are 0-based, so monthOfYear 4 formats as "-05" under yyyy-MM.
	  final Calendar localCalendar = Calendar.getInstance();
	  MonPickerDialog dialog = new MonPickerDialog(this, 
	    new OnDateSetListener() {
	       public void onDateSet(DatePicker view, int year, int monthOfYear,
	         int dayOfMonth) {
	      localCalendar.set(Calendar.DAY_OF_MONTH, 1);
	      localCalendar.set(Calendar.YEAR, year);
	      localCalendar.set(Calendar.MONTH, monthOfYear);
	      SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM");
	      String dateStr = sdf.format(localCalendar.getTime());
	      btnChooseDate.setText(dateStr);
	     }
	    }
	    , localCalendar.get(Calendar.YEAR),
	    localCalendar.get(Calendar.MONTH), 
	    localCalendar.get(Calendar.DAY_OF_MONTH)
	  );
	  dialog.show();
 }
  
  //去掉月份选择器的日的显示，增加对日期显示的修改。
  @SuppressLint("NewApi")
@SuppressWarnings("deprecation")
public class MonPickerDialog extends DatePickerDialog {
	   
	  /**
	   * Shows the title as year年month月, adding 1 because months are 0-based; for example
	   * monthOfYear 4 gives "…年5月".
	   */
	  public MonPickerDialog(Context context, OnDateSetListener callBack,
	    int year, int monthOfYear, int dayOfMonth) {     
	   super(context, callBack, year, monthOfYear, dayOfMonth);
	   setTitle("" + year + "年" + (monthOfYear + 1) + "月");
	   // Walks into the picker's internal view tree and hides the third child of its first nested
	   // layout, so this depends on the platform's DatePicker layout.
	   ViewGroup rootView = (ViewGroup) getDatePicker().getChildAt(0);
	   ViewGroup childView = (ViewGroup) rootView.getChildAt(0);
	   childView.getChildAt(2).setVisibility(View.GONE);
	   
	  }
	  
	  /**
	   * Keeps the title in step with the year and month each time the picker changes.
	   */
	  public void onDateChanged(DatePicker view, int year, int month, int day) {	 
		   super.onDateChanged(view, year, month, day);
		   setTitle("" + year + "年" + (month + 1) + "月");
		  }
	 		  
}
   @Override
protected void onDestroy() {
	super.onDestroy();
}

@Override
protected void onPause() {
	super.onPause();
}


}
