package com.dortavo.yxx.android.xy.xt;

import android.widget.TextView;

import com.dortavo.yxx.android.R;
import com.dortavo.yxx.android.application.ZnpcApplication;
import com.dortavo.yxx.android.hd.tz.PushScreenActivity;
import com.dortavo.znfx.xscx.shared.model.DataKmZf;

/**
 * 小题分析 of a score push: the provider fetches the subject total onto the application (getKmzf).
 */
public class XiaotiMainFragmentActivity extends PushScreenActivity {

	@Override
	protected void onResume() {
		super.onResume();
		DataKmZf kmzf = ((ZnpcApplication) getApplication()).getKmzf();
		if (kmzf != null) {
			((TextView) findViewById(R.id.tv_push_screen)).setText("总分：" + kmzf.getZf());
		}
	}

	@Override
	protected String title() {
		return "小题分析";
	}
}
