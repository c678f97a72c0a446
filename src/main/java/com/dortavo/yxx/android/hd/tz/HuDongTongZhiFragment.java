/*
 * Gives the library's notice fragment a newInstance that passes a new instance and its position to
 * the inherited at.
 */
package com.dortavo.yxx.android.hd.tz;

import com.dortavo.pm.hd.PmHuDongTongZhiFragment;

/**
 * 库的互动页中的通知页，即应用的通知页
 */
public class HuDongTongZhiFragment extends PmHuDongTongZhiFragment {

	public static HuDongTongZhiFragment newInstance(int position) {
		return at(new HuDongTongZhiFragment(), position);
	}
}
