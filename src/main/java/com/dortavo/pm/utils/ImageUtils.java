/*
 * Shows user head photos and uploads zs images, running the remote calls through ProgressExecutor
 * and displaying local files through Universal Image Loader. getIcon first looks for a photo
 * already on disk under the icon name kept in PmApplication, and only when none exists fetches the
 * icon, writes its bytes to that path and displays it. displayImage rebuilds one shared static
 * DisplayImageOptions for rounded or plain display on every call. One shared listener fades each
 * URI in only on its first completed load, until clearListener empties that record.
 */
package com.dortavo.pm.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.dortavo.jsxx.imc.bean.IM_Icon;
import com.dortavo.jsxx.imc.service.IMCIconService;
import com.dortavo.pm.R;
import com.dortavo.pm.main.PmApplication;
import com.dortavo.pm.user.service.UserAdUploadFile;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import eb.android.ProgressExecutor;
import eb.android.utils.PictureUtils;
import eb.client.ClientFactory;
import eb.io.IOUtils;
import eb.pub.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class ImageUtils {
	/**
	 * 获取头像
	 * 
	 * @param ctx
	 *            上下文对象
	 * @param userid
	 *            用户ID
	 * @param iv
	 *            ImageView
	 * @param pm
	 *            全局变量
	 */
	public static void getIcon(final ImageLoader imageLoader,
			final Context ctx, final String userid, final ImageView iv,
			final PmApplication pm) {
		try {
			// With no stored icon name the local path cannot be built, so the code goes straight
			// to the remote fetch.
			if (!Utils.isEmpty(pm.getTxName())) {
				// 先根据PM存放的名字判断本地是否有图片
				String path = PictureUtils.getHeadPhotoPath(userid,
						pm.getTxName(), ctx);
				File f = new File(path);
				if (f.exists()) {
					// This cached branch displays through the application-wide loader rather than
					// the imageLoader argument.
					displayImage(PmApplication.getImageLoader(), path, iv, true);
					return;
				}
			}
			// execute makes the remote call; doResult receives its return value and doException
			// any exception it throws.
			ProgressExecutor<IM_Icon> getMyIcon = new ProgressExecutor<IM_Icon>(
					ctx, R.drawable.progress_bar_loading) {
				@Override
				public IM_Icon execute() throws Exception {
					IMCIconService service = ClientFactory
							.createService(IMCIconService.class);
					return service.getMyIcon(userid);
				}

				@Override
				public void doResult(IM_Icon icon) {
					try {
						if (icon != null) {
							// The icon id is stored first so the path built next, and later
							// getIcon calls, resolve to the same file and take the cached branch.
							pm.putTxName(icon.getIconid());
							String paths = PictureUtils.getHeadPhotoPath(userid,
									pm.getTxName(), ctx);
							byte[] b = icon.getImg();
							// With no bytes nothing is written, yet the path is still displayed;
							// if no file exists there, the loader falls back to the user drawable.
							if (b != null) {
							FileOutputStream fos = new FileOutputStream(paths);
							try {
								fos.write(b);
							} finally {
								// Closing in finally releases the file even when write throws;
								// that exception then only reaches the catch below and is printed.
								fos.close();
							}
							}
							displayImage(imageLoader,paths,iv,true);
						}
					} catch (Exception e1) {
						e1.printStackTrace();
					}

				}

				@Override
				public void doException(Exception ex) {
					super.doException(ex);
					ex.printStackTrace();
				}
			};
			getMyIcon.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 上传证书
	 * 
	 * @param ctx
	 *            上下文对象
	 * @param params
	 *            上传参数
	 * @param path
	 *            证书图片路径
	 */
	public static void uploadZs(final ImageLoader imageLoader,
			final Activity ctx, final Map<String, String> params,
			final String path) {
		try {
			String mc = "";
			// mc stays empty when no path is given, and the upload is still sent, with null bytes.
			if (!Utils.isEmpty(path)) {
				File file = new File(path);
				// Only the last path segment is sent as the name, e.g. /sdcard/a/cert.jpg gives
				// cert.jpg.
				mc = file.getName();
			}
			final String mcs = mc;
			ProgressExecutor<IM_Icon> uploadZs = new ProgressExecutor<IM_Icon>(
					ctx, R.drawable.progress_bar_loading) {
				@Override
				public IM_Icon execute() throws Exception {
					UserAdUploadFile service = ClientFactory
							.createService(UserAdUploadFile.class);
					byte[] fileBytes = null;
					if (!Utils.isEmpty(path)) {
						fileBytes = IOUtils.loadFromFile(path);
					}
					return service.uploadMyIcon(mcs, fileBytes, params);
				}

				@Override
				public void doResult(IM_Icon icon) {
					// A non-null icon counts as success and closes the calling screen; null leaves
					// it open with a failure toast.
					if (icon != null) {
						ctx.finish();

					} else {
						Toast.makeText(ctx, "添加证书失败", Toast.LENGTH_SHORT).show();
					}

				}

				@Override
				public void doException(Exception ex) {
					super.doException(ex);
					ex.printStackTrace();
				}
			};
			uploadZs.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * One instance shared by all displayImage calls, so the latest call's isCorner choice is what
	 * it holds.
	 */
	private static DisplayImageOptions options;

	private static void initOptions(boolean isCorner) {
		int drawable = R.drawable.user;
		// Every call ends with freshly built options: true always gives rounded, false always
		// gives plain, whether or not options already existed.
		if (options == null || isCorner) {
			if (isCorner) {
				// RoundedBitmapDisplayer takes a corner radius in pixels; RGB_565 stores two bytes
				// per pixel and drops alpha, using half the memory of ARGB_8888.
				options = new DisplayImageOptions.Builder()
						.showImageOnLoading(drawable)
						.showImageForEmptyUri(drawable).showImageOnFail(drawable)
						.cacheOnDisc(true)
						.considerExifParams(true)
						.displayer(new RoundedBitmapDisplayer(83))
						.bitmapConfig(Bitmap.Config.RGB_565).build();
			} else {
				options = new DisplayImageOptions.Builder()
						.showImageOnLoading(drawable)
						.showImageForEmptyUri(drawable).showImageOnFail(drawable)
						.cacheOnDisc(true).considerExifParams(true)
						.bitmapConfig(Bitmap.Config.RGB_565).build();

			}
		} else {
			if (!isCorner) {
				options = new DisplayImageOptions.Builder()
						.showImageOnLoading(drawable)
						.showImageForEmptyUri(drawable)
						.showImageOnFail(drawable).cacheOnDisc(true)
						.considerExifParams(true)
						.bitmapConfig(Bitmap.Config.RGB_565).build();

			}
		}
	}

	public static void displayImage(ImageLoader imageLoader, String path,
			ImageView imageView, boolean isCorner) {
		initOptions(isCorner);
		String imageUrl = ImageDownloader.Scheme.FILE.wrap(path);
		imageLoader.displayImage(imageUrl, imageView, options,
				animateFirstListener);
	}

	/** 动画监听 */
	public static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		/**
		 * URIs already faded in; it grows by one per distinct URI and is emptied only by
		 * clearListener.
		 */
		static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				// contains is a linear scan of the list; a URI gets the 500 ms fade only on its
				// first successful load.
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}

	private static ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

	/**
	 * After this, every image fades in again on its next display.
	 */
	public static void clearListener() {
		AnimateFirstDisplayListener.displayedImages.clear();
	}
}
