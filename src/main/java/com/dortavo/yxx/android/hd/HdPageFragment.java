/*
 * Base for the interaction tab pages: subclasses implement load, which runs on every onResume
 * instead of through lazyLoad.
 */
package com.dortavo.yxx.android.hd;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.dortavo.jsxx.imc.android.ReceiveFragment;

/**
 * 互动页的子页(通知、会话、联系人)：带位置参数，每次显示时重取数据
 */
public abstract class HdPageFragment extends ReceiveFragment {

	/**
	 * Returns the same fragment so newInstance can wrap construction; the position is stored under
	 * the key position.
	 */
	protected static <T extends Fragment> T at(T f, int position) {
		Bundle b = new Bundle();
		b.putInt("position", position);
		f.setArguments(b);
		return f;
	}

	@Override
	public void onResume() {
		super.onResume();
		load();
	}

	@Override
	protected void lazyLoad() {
	}

	protected abstract void load();
}
