/*
 * Keeps static shared state for the pack screens. Two name-keyed maps hold open activities, which
 * finishCxxx and finishJxxx close as a group. tsXxb holds the pack last passed to gotoTsDetail.
 */
package com.dortavo.yxx.android.ts;

import android.app.Activity;
import android.content.Intent;

import com.dortavo.znpc2.admin.ts.model.Ts_xxb;

import java.util.HashMap;
import java.util.Map;

/**
 * The open test screens (cxxx: a test and its answer card; jxxx: the pack screens under it), the
 * pack in hand, and the way to a pack's detail: bought packs open the paid screen.
 */
public class TsUtils {

	public static Map<String, Activity> cxxxContexts = new HashMap<String, Activity>();
	public static Map<String, Activity> jxxxContexts = new HashMap<String, Activity>();
	public static Ts_xxb tsXxb;

	/** Bought = the server sent the student's purchase record (getXxbXs) with the pack. */
	public static void gotoTsDetail(Activity activity, Ts_xxb xxb, Boolean finish) {
		tsXxb = xxb;
		// A pack with a purchase record opens TsXxbDetailPayOffActivity, and any other opens
		// TsXxbDetailActivity. The pack goes under two extra keys.
		Intent i = new Intent(activity, xxb.getXxbXs() != null ? TsXxbDetailPayOffActivity.class
				: TsXxbDetailActivity.class);
		i.putExtra("xxb", xxb);
		i.putExtra("ts_xxb_detail", xxb);
		activity.startActivity(i);
		// A null finish counts as false.
		if (finish != null && finish) {
			activity.finish();
		}
	}

	public static void finishCxxx() {
		finish(cxxxContexts);
	}

	public static void finishJxxx() {
		finish(jxxxContexts);
	}

	private static void finish(Map<String, Activity> contexts) {
		for (Activity a : contexts.values()) {
			a.finish();
		}
		// Clearing after finishing drops the references, so closed screens are not finished again.
		contexts.clear();
	}
}
