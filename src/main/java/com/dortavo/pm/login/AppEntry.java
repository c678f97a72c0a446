/*
 * Decides at launch whether to show the first-run screen or the login screen. On every start it
 * first saves a fixed server URL into AppParam. It then reads a boolean from the private
 * "FirstLogin" preferences: the first launch opens InitAppActivity with type FIRST_TYPE and clears
 * the flag, and every later launch goes straight to MyLoginActivity.
 */
package com.dortavo.pm.login;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.dortavo.pm.R;

import eb.android.AppParam;

public class AppEntry extends Activity {

	public static final String FIRSTLOGIN_KEY = "firstLogin";
	public static String FIRST_TYPE = "firstlogin";
	public static String ABOUT_TYPE = "about";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.auto_login);
		initData();
	}

	protected void initData() {

		SharedPreferences preferences = getSharedPreferences("FirstLogin",
				MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		// The key is written only when absent, so a false stored by an earlier launch is never
		// reset to true.
		if (!preferences.contains(FIRSTLOGIN_KEY)) {
			editor.putBoolean(FIRSTLOGIN_KEY, true);
			editor.commit();
		}
		String url = "http://server1.example:81/planMe_m";
		AppParam.getInstance().setSpecAppUrl(url);
		try {
			AppParam.getInstance().save();
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		if (preferences.getBoolean(FIRSTLOGIN_KEY, true)) {
			Intent intent = new Intent(this, InitAppActivity.class);
			intent.putExtra("type", FIRST_TYPE);
			startActivity(intent);

			// Cleared after the first-run screen starts, so every later launch takes the else
			// branch; finish keeps this entry activity off the back stack.
			editor.putBoolean(FIRSTLOGIN_KEY, false);
			editor.commit();
			finish();
		} else {
			Intent intent = new Intent(this, MyLoginActivity.class);
			startActivity(intent);
			finish();
		}

	}
}
