/*
 * Screen for one user's single profile video: it records a new take, previews a stored or picked
 * file, uploads it, downloads the server copy or deletes it. On start, a background check asks the
 * server whether a video exists. That check picks add or update mode, may trigger a download, and
 * sets the preview and button labels. The local video directory and the application's temp and
 * saved file names are shared between all handlers. Recording, gallery picking and download all
 * rewrite them, and save reads the file they point to.
 */
package com.dortavo.pm.video;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.dortavo.jsxx.imc.bean.IM_Icon;
import com.dortavo.pm.R;
import com.dortavo.pm.main.PmApplication;
import com.dortavo.pm.user.service.UserAdUploadFile;
import com.dortavo.pm.utils.BaseActivity;
import com.dortavo.pm.utils.URLUtils;
import com.dortavo.pm.utils.UriUntils;
import com.dortavo.pm.utils.VideoUtils;

import eb.android.AndroidUtils;
import eb.android.AppParam;
import eb.android.DialogAction;
import eb.android.DialogUtils;
import eb.android.ProgressExecutor;
import eb.client.ClientFactory;
import eb.io.IOUtils;
import eb.pub.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class MovieActivity extends BaseActivity {

	/**
	 * Request code that onActivityResult answers by importing a picked video.
	 */
	public static final int VIDEO = 222;
	/**
	 *重新录制
	 */
	public static final String TYPE_CXLZ = "restart";
	/**
	 *开始录制
	 */
	public static final String TYPE_KSLZ="start";
	/**
	 * 新增
	 */
	public static final String TYPE_ADD = "1";
	/**
	 * 更新
	 */
	public static final String TYPE_UPDATE = "2";
	private Button mShootBtn;
	private MovieRecorderView mRecorderView;
	private PmApplication pm;
	/**
	 * Server icon id of the stored video. It is filled by hasVideo and sent as iconid when
	 * updating.
	 */
	private String videoID = "";
	/**
	 * Sent to the server as the oper parameter on save: add when the server has no video, update
	 * when it has one.
	 */
	private String addorupdate = TYPE_ADD;
	private String type = "";
	/**
	 * True while a new take has not been uploaded. back() asks for confirmation while it is set.
	 */
	private boolean isRecording = false;
	/**
	 * Runs finishActivity through this Handler when the recorder reports a long enough take.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			finishActivity();
		};
	};
	private Button btnSave;
	private TextView tvTitle;
	private Button btnDelete;
	private String userId;
	private boolean isPlay = false;
	private Button btnBack;
	/**
	 * Cleared by onSaveInstanceState and set again by onResume. While it is false, finishActivity
	 * does nothing.
	 */
	private boolean isFinish = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		pm = (PmApplication) getApplication();
		setContentView(R.layout.movierecorder_main);
		initView();
		hasVideo();
		initListener();
	}

	private void initView() {

		mShootBtn = (Button) findViewById(R.id.shoot_button);
		tvTitle=(TextView) findViewById(R.id.tv_top_title);
		tvTitle.setText("视频");
		btnSave = (Button) findViewById(R.id.btn_top_ok);
		btnSave.setVisibility(View.VISIBLE);
		btnDelete = (Button) findViewById(R.id.btn_delete);
		btnBack = (Button) findViewById(R.id.ib_top_back);
		mRecorderView = (MovieRecorderView) findViewById(R.id.movieRecorderView);
		try {
			userId = AppParam.getInstance().getRememberAccount();
			// Starts the temp name at the saved name, so save and preview use the stored file
			// until a new take or pick replaces it.
			pm.setTempFileName(pm.getSPName());
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void initListener() {
		mShootBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				try {
					// Each take gets a millisecond-timestamp name inside the user's video
					// directory, for example 1700000000000.mp4. The name becomes the temp name
					// that save and preview read.
					final String path = PmApplication
							.getVideoPath(userId);
					final String fileName = String
							.valueOf(System.currentTimeMillis()) + ".mp4";
					final String fPath = path + File.separator
							+ fileName;
					pm.setTempFileName(fileName);
					mShootBtn.setText("正在录制...");
					mRecorderView
							.record(new MovieRecorderView.OnRecordFinishListener() {
								@Override
								public void onRecordFinish() {
									// Both flags are set before the length check.
									isRecording = true;
									isPlay = true;
									// A count above 1 hands off to finishActivity. A count of 0 or
									// 1 deletes the recorded file, stops the recorder on the path
									// and shows a toast.
									if (mRecorderView.getTimeCount() > 1)
										handler.sendEmptyMessage(1);
									else {
										if (mRecorderView.getmRecordFile() != null)
											mRecorderView.getmRecordFile()
													.delete();// 删除录制时间过短的录像
										mRecorderView.stop(fPath);
										Toast.makeText(MovieActivity.this,
												"视频录制时间太短",
												Toast.LENGTH_SHORT).show();
									}
								}
							}, fPath);
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});
		btnSave.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				final Dialog d = URLUtils.createLoadingDialog(
						MovieActivity.this, "保存中...");
				d.show();
				final File f = new File(PmApplication
						.getVideoPath(userId)
						+ File.separator
						+ pm.getTempFileName());
				try {
					// The whole file is loaded into memory for the upload. A read failure closes
					// the loading dialog and shows a toast.
					byte[] b = IOUtils.loadFromFile(f.getAbsolutePath());
					Map<String, String> paramMap = new HashMap<String, String>();
					paramMap.put("oper", addorupdate);
					// iconid is sent only in update mode, using the id returned by hasVideo.
					if (addorupdate.equals(TYPE_UPDATE))
						paramMap.put("iconid", videoID);
					uploadVideo(f.getName(), b, paramMap, d);
				} catch (IOException e) {
					d.dismiss();
					e.printStackTrace();
					Toast.makeText(getBaseContext(), "保存视频失败",
							Toast.LENGTH_SHORT).show();
				}
			}
		});
		btnDelete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				deleteVideo(videoID);
			}

		});
		btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				back();
			}
		});
		mRecorderView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Tapping the preview plays the file named by the current temp name.
				String path = PmApplication.getVideoPath(userId);
				path = path + File.separator + pm.getTempFileName();
				mRecorderView
						.clickPay(
								new MovieRecorderView.OnRecordFinishListener() {

									@Override
									public void onRecordFinish() {

									}
								}, path, true);

			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case MovieActivity.VIDEO:
				try {
					Uri uri = data.getData();
					String filePath = "";
					// A content URI is resolved through the MediaStore DATA column of its first
					// row. Other schemes go through UriUntils.
					if (uri.getScheme().toString().equals("content")) {
						Cursor cursor = getContentResolver().query(uri, null,
								null, null, null);
						if (cursor != null && cursor.moveToNext()) {
							filePath = cursor.getString(cursor
									.getColumnIndex(MediaStore.Images.Media.DATA));
							cursor.close();
						}
					} else {
						filePath = UriUntils.getImageAbsolutePath(this, uri);
					}
					File file = new File(filePath);
					String path = PmApplication.getVideoPath(userId);
					// Clears the video directory before the copy. deleteDir stops at an entry
					// named like the picked file.
					deleteDir(new File(path), filePath);
					// The thumbnail is taken from the source path, not from the copy.
					Bitmap bitmap = VideoUtils.createVideoThumbnail(filePath);
					if (file.exists()) {
						// The picked video is written into the video directory (made again after the
						// clearing above) under its own name, which becomes the temp name, so save
						// and preview use it.
						byte[] b = IOUtils.loadFromFile(filePath);
						FileOutputStream fos = new FileOutputStream(new File(PmApplication.getVideoPath(userId), file.getName()));
						fos.write(b);
						fos.close();
						pm.setTempFileName(file.getName());
						this.initVideo(filePath, bitmap, true);
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				break;
			}
		}

	}

	private void hasVideo() {
		ProgressExecutor<Map<String, Object>> hasVideo = new ProgressExecutor<Map<String, Object>>(
				this, R.drawable.progress_bar_loading) {

			@Override
			public Map<String, Object> execute() throws Exception {
				UserAdUploadFile service = ClientFactory
						.createService(UserAdUploadFile.class);
				return service.hasVideo();
			}

			@Override
			public void doResult(Map<String, Object> result) {
				// Picks the local file to compare with the server. With no saved name, the first
				// entry of the video directory is used, for example dir/123.mp4. Otherwise
				// dir/savedName is used. With no saved name and an empty directory, the directory
				// itself is used.
				String fn = pm.getSPName();
				if (Utils.isEmpty(fn)) {
					fn = PmApplication.getVideoPath(userId);
					File curFile = new File(fn);
					String[] allFile = curFile.list();
					if (allFile.length > 0)
						fn += File.separator + allFile[0];
				} else
					fn = PmApplication.getVideoPath(userId)
							+ File.separator + fn;
				final File f = new File(fn);
				// A code of 0 is treated as success. The result entry then holds the server's
				// IM_Icon, or null when no video is stored.
				if (result.get("code").toString().equals("0")) {
					IM_Icon icons = (IM_Icon) result.get("result");
					if (icons == null)
						addorupdate = TYPE_ADD;
					else {
						addorupdate = TYPE_UPDATE;
						videoID = icons.getIconid();
						String fileName = icons.getMc();						
						// A download starts when the local candidate is a directory, is missing,
						// or has a name other than the server's mc.
						if (f.isDirectory() || !f.exists()
								|| !fileName.equals(f.getName()))
							downloadVideos();
					}
				} else {
					if (type.equals(TYPE_CXLZ))
						Toast.makeText(getBaseContext(), "视频还未保存到服务器",
								Toast.LENGTH_SHORT).show();
				}
				// The preview state depends only on the local file. The download above updates the
				// screen itself when it finishes.
				if (f.exists() && !f.isDirectory()) {
					type=TYPE_CXLZ;
					Bitmap bm = VideoUtils.createVideoThumbnail(fn);
					mShootBtn.setText("重新录制");
					initVideo(f.getAbsolutePath(), bm, false);
				} else {
					type=TYPE_KSLZ;
					BitmapDrawable bd = (BitmapDrawable) getResources()
							.getDrawable(
									R.drawable.ts_xxb_list_item_img_loading);
					Bitmap bm = bd.getBitmap();
					mRecorderView.setImg(bm);
					mShootBtn.setText("开始录制");
					btnDelete.setVisibility(View.GONE);
				}
			}

		};
		hasVideo.start();
	}

	private void downloadVideos() {
		btnDelete.setVisibility(View.GONE);
		// Off wifi, the download waits for the user to confirm in a dialog.
		if (!AndroidUtils.isWifiNetwork(getBaseContext())) {
			DialogUtils.showConfirmDialog(MovieActivity.this, "下载", "当前网络不是wifi,确定要下载视频吗?",
					new DialogAction() {
						@Override
						public boolean action() {
							downloadVideo();
							return false;
						}
					});
		} else {
			downloadVideo();
		}

	}

	private void downloadVideo() {
		ProgressExecutor<IM_Icon> downloadVideo = new ProgressExecutor<IM_Icon>(
				this, R.drawable.progress_bar_loading) {

			@Override
			public IM_Icon execute() throws Exception {
				UserAdUploadFile service = ClientFactory
						.createService(UserAdUploadFile.class);
				return service.getMyVideo();
			}

			@Override
			public void doResult(IM_Icon result) {
				if (result != null) {
					byte[] b = result.getImg();
					if (null != b) {
						String path = PmApplication
								.getVideoPath(userId);
						File f2 = new File(path);
						// Rejects a server-supplied name that does not resolve inside the video
						// directory before anything is deleted or written.
						if (!isInDirectory(f2, new File(path + File.separator
								+ result.getMc()))) {
							Toast.makeText(getBaseContext(), "下载视频失败",
									Toast.LENGTH_SHORT).show();
							return;
						}
						// The directory is emptied and recreated, so after the write it holds only
						// the downloaded file. Its name is saved for the next start.
						PmApplication.deleteDir(f2);
						PmApplication.makeRootDirectory(path);
						path = path + File.separator + result.getMc();
						pm.putSpName(result.getMc());
						try {
							FileOutputStream fos = new FileOutputStream(path);
							fos.write(b);
							fos.close();
							type = TYPE_CXLZ;
							Bitmap bm = VideoUtils.createVideoThumbnail(path);
							mShootBtn.setText("重新录制");
							btnDelete.setVisibility(View.VISIBLE);
							initVideo(path, bm, true);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				} else {
					Toast.makeText(getBaseContext(), "下载视频失败",
							Toast.LENGTH_SHORT).show();
				}
			}

		};
		downloadVideo.start();
	}

	private void deleteVideo(final String videoId) {
		ProgressExecutor<Map<String, Object>> deleteVideo = new ProgressExecutor<Map<String, Object>>(
				this, R.drawable.progress_bar_loading) {

			@Override
			public Map<String, Object> execute() throws Exception {
				UserAdUploadFile service = ClientFactory
						.createService(UserAdUploadFile.class);
				return service.deleteMyVideo();
			}

			@Override
			public void doResult(Map<String, Object> result) {
				// On success, the local directory and saved name are cleared and the screen
				// returns to its start-recording state.
				if (result.get("code").toString().equals("0")) {
					File f=new File(PmApplication.getVideoPath(userId));
					PmApplication.deleteDir(f);
					type=TYPE_KSLZ;
					BitmapDrawable bd = (BitmapDrawable) getResources()
							.getDrawable(
									R.drawable.ts_xxb_list_item_img_loading);
					Bitmap bm = bd.getBitmap();
					mRecorderView.setImg(bm);
					mShootBtn.setText("开始录制");
					btnDelete.setVisibility(View.GONE);
					pm.putSpName("");				
					Toast.makeText(getBaseContext(), "删除视频成功",
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(getBaseContext(), "删除视频失败",
							Toast.LENGTH_SHORT).show();
				}
			}

		};
		deleteVideo.start();
	}

	private void uploadVideo(final String fileName, final byte[] bytes,
			final Map<String, String> params, final Dialog d) {
		ProgressExecutor<IM_Icon> upload = new ProgressExecutor<IM_Icon>(this,
				R.drawable.progress_bar_loading) {

			@Override
			public IM_Icon execute() throws Exception {
				UserAdUploadFile service = ClientFactory
						.createService(UserAdUploadFile.class);
				return service.uploadMyVideo(fileName, bytes, params);
			}

			@Override
			public void doResult(IM_Icon result) {
				// The refresh flag is set whatever the upload result.
				pm.setRefresh(true);
				d.dismiss();
				if (result != null) {
					isRecording = false;
					btnDelete.setVisibility(View.VISIBLE);
					// Saving the uploaded name lets the next hasVideo find the file locally.
					pm.putSpName(fileName);
					String path = PmApplication
							.getVideoPath(userId);
					// Prunes the video directory while sparing the uploaded file, under
					// deleteDir's rules.
					deleteDir(new File(path), path + File.separator + fileName);
					Toast.makeText(getBaseContext(), "保存视频成功",
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(getBaseContext(), "保存视频失败",
							Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void doException(Exception ex) {
				d.dismiss();
				// Closes the loading dialog first, then the base handler processes the exception.
				super.doException(ex);
			}
		};
		upload.start();
	}

	private static boolean isInDirectory(File dir, File file) {
		try {
			String base = dir.getCanonicalPath();
			String target = file.getCanonicalPath();
			// A separator is appended so only true children match. With base /x/video,
			// /x/video/a.mp4 passes, but /x/videoX/a.mp4 and a name like ../a.mp4 (canonical
			// /x/a.mp4) fail. An IOException counts as outside.
			return target.startsWith(base.endsWith(File.separator) ? base
					: base + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Deletes a directory tree depth-first and returns true only if everything was removed. When a
	 * top-level entry has the same name as filePath's last part, the walk stops there and returns
	 * false. For example, with children a.mp4, b.mp4, c.mp4 and keep b.mp4, only a.mp4 is deleted
	 * and the directory stays. Nested levels are given an empty keep name. A plain file is just
	 * deleted.
	 */
	public static boolean deleteDir(File dir, String filePath) {
		if (dir.isDirectory()) {
			String[] children = dir.list();
			File f = new File(filePath);
			for (int i = 0; i < children.length; i++) {
				if (children[i].equals(f.getName()))
					return false;
				boolean success = deleteDir(new File(dir, children[i]), "");
				if (!success) {
					return false;
				}
			}
		}
		// 目录此时为空，可以删除
		return dir.delete();
	}

	/**
	 * Shows the image on the recorder view and binds it to the video path with a no-op finish
	 * listener. isStart is passed through unchanged.
	 */
	public void initVideo(String mVideoPath, Bitmap bm, boolean isStart) {
		mRecorderView.setImg(bm, new MovieRecorderView.OnRecordFinishListener() {
			@Override
			public void onRecordFinish() {
			}
		}, mVideoPath, isStart);
	}

	@Override
	public void onResume() {
		super.onResume();
		isFinish = true;
	};

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Blocks finishActivity until onResume. Meanwhile the preview is refreshed and the
		// recorder stopped on the temp file here.
		isFinish = false;
		String path = PmApplication.getVideoPath(userId);
		String fileName = pm.getTempFileName();
		if (!Utils.isEmpty(fileName)) {
			path = path + File.separator + fileName;
			Bitmap bitmap = VideoUtils.createVideoThumbnail(path);
			mRecorderView.setImg(bitmap);
			mRecorderView.stop(path);
		}

	}

	@Override
	public void onPause() {
		super.onPause();
	};

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		back();
	}

	private void finishActivity() {
		// Skipped while isFinish is false. Otherwise it relabels the button, thumbnails the
		// current temp file and stops the recorder on it. Both the back button and the system back
		// key go through back().
		if (isFinish){
			mShootBtn.setText("重新录制");
		String path = PmApplication.getVideoPath(userId);
		String fileName = pm.getTempFileName();
		if (!Utils.isEmpty(fileName)) {
			path = path + File.separator + fileName;
			Bitmap bitmap = VideoUtils.createVideoThumbnail(path);
			mRecorderView.setImg(bitmap);
			mRecorderView.stop(path);
		}}
	}
	private void back() {
		// With an unsaved take, the first dialog action finishes the screen and the second only
		// closes the dialog.
		if (isRecording) {
			DialogUtils.showConfirmDialog(MovieActivity.this, "保存", "新录制的视频还未保存，是否退出？",
					new DialogAction() {
						@Override
						public boolean action() {
							finish();
							return false;
						}
					}, new DialogAction() {
						@Override
						public boolean action() {
							return false;
						}
					});
		} else
			finish();
	}

	public interface OnShootCompletionListener {
		void OnShootFailure();

		void OnShootSuccess(String path, int time);
	}
}
