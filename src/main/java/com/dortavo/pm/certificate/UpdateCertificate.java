/*
 * Edits or deletes one existing certificate record, chosen by the "iconid" intent extra. On
 * creation it finds the views, then fetches the record through the UserAdUploadFile service and
 * fills the name, achievement, month and attachment fields, plus the remark field for type code
 * 110099. Choosing a certificate type or an image starts a child activity, and its result comes
 * back through onActivityResult. Gallery and camera images both pass through ClipPictureActivity,
 * and the path it returns is what save uploads. Save and delete each set the application's refresh
 * flag before talking to the server.
 */
package com.dortavo.pm.certificate;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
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
import com.dortavo.pm.user.service.UserAdUploadFile;
import com.dortavo.pm.utils.BaseActivity;
import com.dortavo.pm.utils.ImageUtils;
import com.dortavo.pm.xs.model.Xszs;

import eb.android.AppParam;
import eb.android.DialogUtils;
import eb.android.ProgressExecutor;
import eb.client.ClientFactory;
import eb.pub.Utils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class UpdateCertificate extends BaseActivity {
	private Button btnCertificateName, btnChooseDate, btnDelete;
	private EditText etAchievement;
	private EditText etOther;
	private ImageView ibtnChooseFile;
	private Button btnCertificate;
	private TextView tvZsName;
	private TextView tvTitle;
	private Button btnSave;
	private PmApplication pm;
	private boolean isRefreshTx = true;
	private String userId = "";
	private byte[] picByte = null;
	private String iconId = ""; // 证书id

	/**
	 * Holds the camera output file path between launching the camera and its result, because the
	 * path is only read again later in onActivityResult.
	 */
	private String fn = ""; // 拍照路径
	/**
	 * Set first from the loaded record and replaced whenever the type chooser returns; save
	 * refuses to run while it is empty.
	 */
	private String selectedZsCode; // 证书的code
	/**
	 * Path of the clipped image returned by ClipPictureActivity; it stays null until an image is
	 * clipped on this screen, and save passes it to ImageUtils.uploadZs as is.
	 */
	private String path;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_certificate_layout);
		pm = (PmApplication) getApplication();
		// initView must run before initData and initListener, since the fetched record's doResult
		// writes into these view fields and the listeners attach to them.
		initView();
		initData();
		initListener();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private void initView() {
		btnCertificateName = (Button) findViewById(R.id.btn_certificate_name);
		btnChooseDate = (Button) findViewById(R.id.btn_certificate_date);
		btnDelete = (Button) findViewById(R.id.btn_delete);
		// The screen uses add_certificate_layout, so the edit-only delete button and attachment
		// label are switched visible here.
		btnDelete.setVisibility(View.VISIBLE);
		etAchievement = (EditText) findViewById(R.id.et_certificate_achievement);
		etOther = (EditText) findViewById(R.id.et_other);
		ibtnChooseFile = (ImageView) findViewById(R.id.ibtn_certificate_fj);
		tvZsName = (TextView) findViewById(R.id.tv_zsname);
		tvZsName.setVisibility(View.VISIBLE);
		btnCertificate = (Button) findViewById(R.id.btn_certificate_fj);
		tvTitle = (TextView) findViewById(R.id.tv_top_title);
		tvTitle.setText("编辑证书");
		btnSave = (Button) findViewById(R.id.btn_top_ok);
		btnSave.setVisibility(View.VISIBLE);
	}

	private void initData() {
		try {
			userId = AppParam.getInstance().getRememberAccount();
			// getExtras() returns null when the intent has no extras; the resulting exception is
			// caught below, and the screen then stays empty without a loaded record.
			iconId = getIntent().getExtras().getString("iconid");
			getZsById(iconId);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 根据iconid获取证书信息
	private void getZsById(final String iconId) {
		ProgressExecutor<Map<String, Object>> getZs = new ProgressExecutor<Map<String, Object>>(
				this, R.drawable.progress_bar_loading) {
			@Override
			public Map<String, Object> execute() throws Exception {
				UserAdUploadFile service = ClientFactory
						.createService(UserAdUploadFile.class);
				// The returned map carries a "code" entry and, on success, an Xszs under "result".
				return service.getZsById(iconId);
			}

			@Override
			public void doResult(Map<String, Object> result) {
				// Code "0" means the record was found; any other code closes the screen at once.
				if (result.get("code").toString().equals("0")) {
					Xszs xszs = (Xszs) result.get("result");
					String zsName = xszs.getZsmc();
					String cj = xszs.getCj();
					String fj = xszs.getFj();
					String hdsj = xszs.getHdsj();
					selectedZsCode = xszs.getZsmccode();
					btnCertificateName.setText(zsName);
					etAchievement.setText(cj);
					btnChooseDate.setText(hdsj);
					// The attachment file name is shown on its own line under the "附件：" prefix.
					tvZsName.setText("附件：\n" + fj);

					// Only type 110099 uses the free-text remark field, so the stored remark is
					// shown for it and the field is hidden for every other type.
					if (selectedZsCode.equals("110099")) {
						etOther.setVisibility(View.VISIBLE);
						etOther.setText(xszs.getRemark());
					} else {
						etOther.setVisibility(View.GONE);
					}
				} else {
					finish();
				}

			}
		};
		getZs.start();
	}

	private void initListener() {
		btnCertificateName.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(UpdateCertificate.this, ChooseCertificate.class);
				// The chooser's answer arrives in onActivityResult under AddCertificate.CHOOSE,
				// where the name, code and remark visibility are updated.
				startActivityForResult(intent, AddCertificate.CHOOSE);
			}
		});

		btnChooseDate.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showMonPicker();
			}
		});

		ibtnChooseFile.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The image view and the attachment button both open the same source chooser.
				choosePic();
			}
		});

		btnCertificate.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				choosePic();
			}
		});

		btnSave.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String hdsj = btnChooseDate.getText().toString();
				String cj = etAchievement.getText().toString();
				String remark = etOther.getText().toString();

				// The month text is whatever the button shows, set either by the load or by the
				// month picker, so a loaded record passes this check without being re-picked.
				if (Utils.isEmpty(selectedZsCode) || Utils.isEmpty(cj)
						|| Utils.isEmpty(hdsj)) {
					Toast.makeText(UpdateCertificate.this.getBaseContext(),
							"请完善证书信息", Toast.LENGTH_SHORT).show();
				} else {
					// Type 110099 also needs a non-empty remark before anything is sent.
					if (selectedZsCode.equals("110099") && Utils.isEmpty(remark)) {
						Toast.makeText(UpdateCertificate.this.getBaseContext(),
								"请完善证书信息", Toast.LENGTH_SHORT).show();
					} else {
						// The flag is set before the upload starts, so it stays set even if the
						// upload later fails.
						pm.setRefresh(true);
						// 上传证书信息和图片资源
						Map<String, String> paramMap = new HashMap<String, String>();
						paramMap.put("oper", "2");
						paramMap.put("zsmc", selectedZsCode);
						paramMap.put("hdsj", hdsj);
						paramMap.put("cj", cj);
						// The existing iconid goes with the form values; remark is always sent,
						// even for types whose remark field is hidden.
						paramMap.put("iconid", iconId);
						paramMap.put("remark", remark);
						ImageUtils.uploadZs(PmApplication.getImageLoader(),
								UpdateCertificate.this, paramMap, path);
					}
				}
			}
		});

		btnDelete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The flag is set before the request, so it stays set even when deletion fails.
				pm.setRefresh(true);
				deleteZs(iconId);
			}
		});
	}

	// 根据iconid删除证书
	private void deleteZs(final String iconId) {
		ProgressExecutor<Map<String, Object>> deleteZs = new ProgressExecutor<Map<String, Object>>(
				this, R.drawable.progress_bar_loading) {
			@Override
			public Map<String, Object> execute() throws Exception {
				UserAdUploadFile service = ClientFactory
						.createService(UserAdUploadFile.class);
				return service.deleteZs(iconId);
			}

			@Override
			public void doResult(Map<String, Object> map) {
				// On success the screen closes after the toast; on failure it stays open so the
				// user can try again.
				if (map.get("code").toString().equals("0")) {
					Toast.makeText(UpdateCertificate.this.getBaseContext(),
							"删除证书成功", Toast.LENGTH_SHORT).show();
					finish();
				} else {
					Toast.makeText(UpdateCertificate.this.getBaseContext(),
							"删除证书失败", Toast.LENGTH_SHORT).show();
				}
			}
		};
		deleteZs.start();
	}

	private void choosePic() {
		// Item index selects the switch case: 0 opens the gallery with request code 1, 1 opens the
		// camera with request code 0, and 2 cancels.
		String[] m_Items = new String[] { "图库", "拍照", "取消" };
		final AlertDialog.Builder listDialog = new AlertDialog.Builder(this);
		listDialog.setItems(m_Items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case 0:
					Intent picintent = new Intent(Intent.ACTION_PICK,
							MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
					UpdateCertificate.this.startActivityForResult(picintent, 1);
					break;
				case 1:
					Intent intent = new Intent(
							MediaStore.ACTION_IMAGE_CAPTURE);
					try {
						// The camera writes its full-size image to the file at fn; any exception
						// while getting the path or launching is shown as a long toast instead of
						// being thrown.
						fn = pm.getImagePath();
						intent.putExtra(MediaStore.EXTRA_OUTPUT,
								Uri.fromFile(new File(fn)));
						intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0.3);
						UpdateCertificate.this
								.startActivityForResult(intent, 0);
					} catch (Exception e) {
						DialogUtils
								.showLongToast(getBaseContext(), "异常：" + e);
					}
					break;
				case 2:
					listDialog.create().dismiss();
					break;
				}
			}
		});
		listDialog.create().show();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		try {
			if (requestCode == 0) {// 拍照获取
				if (resultCode == RESULT_OK) {
					// The captured file at fn goes to the clip screen, not straight to the form.
					skipToShowImg(fn);
				}
			} else if (requestCode == 1) {// 图库选择获取
				if (resultCode == RESULT_OK && null != data) {
					Uri uri = data.getData();
					// The gallery URI is turned into a file path by reading the MediaStore DATA
					// column from the first row of the query.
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
			} else if (requestCode == AddCertificate.CHOOSE_PIC) {
				isRefreshTx = false;

				picByte = data.getByteArrayExtra("data");

				// Only this path is displayed and later uploaded; the returned bytes are kept in
				// picByte.
				path = data.getStringExtra("path");

				ibtnChooseFile.setVisibility(View.VISIBLE);
				ImageUtils.displayImage(PmApplication.getImageLoader(), path,
						ibtnChooseFile, false);
			} else if (requestCode == AddCertificate.CHOOSE) {
				String selectedName = data.getStringExtra("name");
				// The code drives remark visibility in the same way as in the loaded record, but
				// the remark text is left as it was.
				selectedZsCode = data.getStringExtra("zscode");
				btnCertificateName.setText(selectedName);

				if (selectedZsCode.equals("110099")) {
					etOther.setVisibility(View.VISIBLE);
				} else {
					etOther.setVisibility(View.GONE);
				}
			}
		} catch (Exception e) {
			// Exceptions from any branch are printed and swallowed, so a failed result leaves the
			// activity running.
			e.printStackTrace();
		}
	}

	private void skipToShowImg(String path) {
		Intent intent = new Intent();
		intent.putExtra("path", path);
		intent.putExtra("type", "zhengshumodify");
		intent.setClass(this, ClipPictureActivity.class);
		// Both image sources end here, so every attachment is clipped first and returns under
		// AddCertificate.CHOOSE_PIC.
		this.startActivityForResult(intent, AddCertificate.CHOOSE_PIC);
	}

	public void showMonPicker() {
		// Seeded with the current time, so the picker opens on this year and month; onDateSet then
		// changes this same instance.
		final Calendar localCalendar = Calendar.getInstance();
		new UpdateCertificate.MonPickerDialog(this,
				new DatePickerDialog.OnDateSetListener() {
					public void onDateSet(DatePicker view,
							int year, int monthOfYear,
							int dayOfMonth) {
						// The day is set to 1 first, so a month shorter than today's day does not
						// roll over. The result is shown as yyyy-MM, so monthOfYear 2 shows as month 03.
						localCalendar.set(Calendar.DATE, 1);
						localCalendar.set(Calendar.YEAR, year);
						localCalendar.set(Calendar.MONTH, monthOfYear);
						SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM");
						String dateStr = sdf.format(localCalendar.getTime());
						btnChooseDate.setText(dateStr);
					}
				}, localCalendar.get(Calendar.YEAR), localCalendar
						.get(Calendar.MONTH), localCalendar
						.get(Calendar.DATE)).show();
	}

	/**
	 * DatePickerDialog variant for picking only a year and month, with a title that follows the
	 * current selection.
	 */
	@SuppressLint("NewApi")
	public class MonPickerDialog extends DatePickerDialog {

		public MonPickerDialog(Context context,
				DatePickerDialog.OnDateSetListener callBack, int year,
				int monthOfYear, int dayOfMonth) {
			super(context, callBack, year, monthOfYear, dayOfMonth);
			// 设置标题
			setTitle(new StringBuilder().append(year).append("年").append(
					monthOfYear + 1).append("月").toString());

			// 隐藏“天”的选择器，只选择年月
			ViewGroup rootViewGroup = (ViewGroup) this.getDatePicker().getChildAt(0);
			// Reaches the day field by position in the platform DatePicker's view tree: the third
			// child of the first child of the picker's first child is hidden.
			ViewGroup childViewGroup = (ViewGroup) rootViewGroup.getChildAt(0);
			childViewGroup.getChildAt(2).setVisibility(View.GONE);
		}

		@Override
		public void onDateChanged(DatePicker view, int year, int month, int day) {
			super.onDateChanged(view, year, month, day);
			// Rebuilt on every change; month is 0-based, so a month value of 0 shows as 1月.
			setTitle(new StringBuilder().append(year).append("年").append(
					month + 1).append("月").toString());
		}

	}
}
