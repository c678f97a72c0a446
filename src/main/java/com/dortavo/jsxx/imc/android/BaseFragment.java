/*
 * Base for fragments that load lazily: setUserVisibleHint records the visibility flag, and when
 * the fragment becomes visible it calls onVisible, which by default runs the subclass's lazyLoad.
 */
package com.dortavo.jsxx.imc.android;

import android.support.v4.app.Fragment;

/**
 * 延迟加载的Fragment：对用户可见时调用onVisible，子类在lazyLoad中加载
 */
public abstract class BaseFragment extends Fragment {

	protected boolean isVisible;

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		isVisible = isVisibleToUser;
		if (isVisibleToUser) {
			onVisible();
		}
	}

	protected void onVisible() {
		lazyLoad();
	}

	protected abstract void lazyLoad();
}
