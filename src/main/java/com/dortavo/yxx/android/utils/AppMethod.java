/*
 * Gathers app-wide helpers: returning to the login screen, screen size, settings kept in the
 * private SharedPreferences file named by SP, the saved camera file path, today's date, and
 * rewriting image addresses in HTML. Every settings getter opens the same file through sp and
 * falls back to its own default when a key is absent, so any code that writes these settings must
 * use SP as the file name for the values to be seen here.
 */
package com.dortavo.yxx.android.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.DisplayMetrics;

import com.dortavo.znpc.userParam.shared.model.Parent;
import com.dortavo.znpc.userParam.shared.model.Student;

import eb.android.AndroidUtils;
import eb.android.user.Login;
import eb.client.ParamProviderFactory;

import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 公用方法；设置（铃声、震动、当前孩子、自动下载、拍照路径）存于SharedPreferences "znpc_sp"
 */
public class AppMethod {
	public static final String SP = "znpc_sp";
	/**
	 * Group 1 runs from <img up to and including the equals sign and any opening quote. Group 2 is
	 * the address itself, which ends at a quote, whitespace or >.
	 */
	private static final Pattern IMG_SRC = Pattern.compile("(<img[^>]*?\\ssrc\\s*=\\s*[\"']?)([^\"'\\s>]+)",
			Pattern.CASE_INSENSITIVE);

	private static SharedPreferences sp(Context ctx) {
		return ctx.getSharedPreferences(SP, Context.MODE_PRIVATE);
	}

	/** 注销，回到登录界面 */
	public static void exit(Activity activity, Class<?> loginClass) {
		// Logout runs before the login screen starts, so that screen never sees the old session.
		// CLEAR_TOP removes any activities above an existing login instance, and finish closes the
		// caller.
		Login.logout();
		Intent it = new Intent(activity, loginClass);
		it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		activity.startActivity(it);
		activity.finish();
	}

	/** [0]屏幕宽，[1]屏幕高（像素） */
	public static int[] getWidthandHeight(Activity activity) {
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		return new int[] { dm.widthPixels, dm.heightPixels };
	}

	/** 家长当前选的孩子：[0]姓名，[1]id；未选时为"" */
	public static String[] getChildPreference(Context ctx) {
		SharedPreferences p = sp(ctx);
		return new String[] { p.getString("childName", ""), p.getString("childId", "") };
	}

	/** 家长当前选的孩子，未选或找不到时为第一个 */
	public static Student getStudent(Parent parent, Context ctx) {
		List<Student> students = parent.getStudents();
		// An unset preference gives an empty id that matches no student, so the loop falls through
		// to the first student. The parent must have at least one student, or get(0) throws.
		String id = getChildPreference(ctx)[1];
		for (Student s : students) {
			if (s.getId().equals(id)) {
				return s;
			}
		}
		return students.get(0);
	}

	/** 新消息响铃："1"开，"0"关 */
	public static String getRingStatus(Context ctx) {
		return sp(ctx).getString("ring", "1");
	}

	/** 新消息震动："1"开，"0"关 */
	public static String getSharkStatus(Context ctx) {
		return sp(ctx).getString("shark", "1");
	}

	/** 聊天中的图片、语音、文件是否自动下载："true"/"false" */
	public static String getImgStatus(Context ctx) {
		return sp(ctx).getString("img", "true");
	}

	public static String getVoiceStatus(Context ctx) {
		return sp(ctx).getString("voice", "true");
	}

	public static String getFileStatus(Context ctx) {
		return sp(ctx).getString("file", "false");
	}

	/** 拍照文件路径：给出时记下（相机返回时进程可能已重建），为空时取记下的 */
	public static String getCameraPath(Context ctx, String path) {
		if (path != null && path.length() > 0) {
			// commit writes synchronously, so the path is on disk before the camera starts, even
			// if the process is killed and recreated while the camera runs.
			sp(ctx).edit().putString("cameraPath", path).commit();
			return path;
		}
		return sp(ctx).getString("cameraPath", "");
	}

	public static boolean isWifiActive(Context ctx) {
		return AndroidUtils.isWifiNetwork(ctx);
	}

	public static String getDateString() {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
	}

	/** html中相对的图片地址换成应用服务器上的完整地址 */
	public static String replaceHtmlImageURL(String html) {
		if (html == null) {
			return null;
		}
		Matcher m = IMG_SRC.matcher(html);
		StringBuffer sb = new StringBuffer();
		while (m.find()) {
			String src = m.group(2);
			try {
				// The base ends in a slash, so a relative src is appended to the app URL rather
				// than replacing its last segment. An absolute src stays as it is, and one
				// starting with a slash resolves from the host root. If the URL is malformed, the
				// original src is kept.
				src = new URL(new URL(ParamProviderFactory.getParamProvider().getAppURL() + "/"), src).toString();
			} catch (Exception e) {
				// 保留原地址
			}
			// quoteReplacement stops a $ or backslash in the address from being read as a group
			// reference.
			m.appendReplacement(sb, Matcher.quoteReplacement(m.group(1) + src));
		}
		m.appendTail(sb);
		return sb.toString();
	}
}
