/*
 * Checks for and installs app updates. A first ProgressExecutor fetches the server's latest
 * version record through the RPC proxy and compares its versionCode with the installed one. When
 * the server's is newer, a confirm dialog offers the download, and a second ProgressExecutor saves
 * the APK in the external cache directory and opens the package installer on it.
 * onNoUpdateOrCancel runs when there is no update or the user cancels.
 */
package eb.android;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import eb.client.ClientFactory;
import eb.http.HttpClientManager;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;

/**
 * 版本更新：服务端有比已安装的更新的版本时提示下载并安装
 */
public class UpdateManager {

	/** 服务端的版本信息 */
	public interface VersionService {

		/** 应用的最新版本{versionCode, versionName, url}，没有时为null */
		Map<String, Object> getVersion(String packageName);
	}

	/**
	 * Variant with no follow-up action.
	 */
	public static void check(Activity activity, int drawableRes) {
		check(activity, null, drawableRes);
	}

	/**
	 * @param onNoUpdateOrCancel 没有新版本或取消更新时执行，可为null
	 */
	public static void check(final Activity activity, final DialogAction onNoUpdateOrCancel, final int drawableRes) {
		new ProgressExecutor<Map<String, Object>>(activity, drawableRes) {
			public Map<String, Object> execute() throws Exception {
				Map<String, Object> version = ClientFactory.createService(VersionService.class)
						.getVersion(activity.getPackageName());
				int installed = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
				// Only a strictly greater code counts: server 12 against installed 12 gives null
				// and is treated as no update. The Number cast accepts whatever numeric type the
				// deserialized map holds.
				return version != null && ((Number) version.get("versionCode")).intValue() > installed ? version : null;
			}

			public void doResult(final Map<String, Object> version) {
				if (version == null) {
					if (onNoUpdateOrCancel != null) {
						onNoUpdateOrCancel.action();
					}
					return;
				}
				DialogUtils.showConfirmDialog(activity, "版本更新", "发现新版本" + version.get("versionName") + "，是否下载更新？",
						new DialogAction() {
							public boolean action() {
								download(activity, (String) version.get("url"), drawableRes);
								// Returning true closes the confirm dialog while the download runs
								// behind its own progress dialog.
								return true;
							}
						}, onNoUpdateOrCancel);
			}
		}.start();
	}

	private static void download(final Activity activity, final String url, int drawableRes) {
		new ProgressExecutor<File>(activity, drawableRes) {
			public File execute() throws Exception {
				// Null data makes the shared HttpClient send a GET, so the download carries the
				// same session cookies as the RPC calls.
				byte[] apk = HttpClientManager.getInstance().getHttpClient().post(url, null);
				// One fixed file name per package, so each download overwrites the previous one.
				File file = new File(activity.getExternalCacheDir(), activity.getPackageName() + ".apk");
				FileOutputStream out = new FileOutputStream(file);
				try {
					out.write(apk);
				} finally {
					out.close();
				}
				return file;
			}

			public void doResult(File file) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
				// NEW_TASK lets the installer start as its own task.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				activity.startActivity(intent);
			}
		}.start();
	}
}
