/*
 * Fragment counterpart of ReceiveActivity: it registers with its host activity while resumed, and
 * the host can mark it hidden through setUiHidden.
 */
package com.dortavo.jsxx.imc.android;

/**
 * 接收IM消息的Fragment：显示期间注册IMReceiver；界面隐藏时收到的消息不回执，由服务通知
 */
public abstract class ReceiveFragment extends BaseFragment implements ReceiveListener {

	private boolean stop = true;
	private boolean uiHidden;
	private boolean destroy;

	@Override
	public void onResume() {
		super.onResume();
		stop = false;
		IMManager.registerListener(getActivity(), this);
	}

	@Override
	public void onPause() {
		stop = true;
		IMManager.unregisterListener(getActivity(), this);
		super.onPause();
	}

	@Override
	public void onDestroy() {
		destroy = true;
		super.onDestroy();
	}

	public void setUiHidden(boolean hidden) {
		uiHidden = hidden;
	}

	public boolean isDestroy() {
		return destroy;
	}

	public boolean isStop() {
		// Paused or hidden both count as stopped; a resumed but hidden tab returns true.
		return stop || uiHidden;
	}
}
