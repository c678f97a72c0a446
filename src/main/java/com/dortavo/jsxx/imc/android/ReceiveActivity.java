/*
 * Activity base that registers itself as a ReceiveListener from onResume to onPause; it reports
 * stopped while not resumed and destroyed after onDestroy.
 */
package com.dortavo.jsxx.imc.android;

import android.app.Activity;

/**
 * 接收IM消息的Activity：显示期间注册IMReceiver
 */
public abstract class ReceiveActivity extends Activity implements ReceiveListener {

	/**
	 * Starts true, so a screen that has not yet resumed counts as stopped.
	 */
	private boolean stop = true;
	private boolean destroy;

	@Override
	protected void onResume() {
		super.onResume();
		stop = false;
		IMManager.registerListener(this, this);
	}

	@Override
	protected void onPause() {
		stop = true;
		IMManager.unregisterListener(this, this);
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		destroy = true;
		super.onDestroy();
	}

	public boolean isDestroy() {
		return destroy;
	}

	public boolean isStop() {
		return stop;
	}
}
