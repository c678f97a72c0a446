/*
 * Fetches one question set by a fixed id from ZzxxService on a ProgressExecutor, then does one of
 * two things. If the set has no questions it shows a toast and closes. Otherwise it opens
 * TsXxbCePingActivity with the question list, the set's "lxjcjh" value and fixed extras, and
 * closes itself.
 */
package com.dortavo.yxx.android.ts;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.dortavo.yxx.android.R;
import com.dortavo.zypt2.zzxx.service.ZzxxService;

import eb.android.DialogUtils;
import eb.android.ProgressExecutor;
import eb.client.ClientFactory;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class TestActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		ProgressExecutor<List<Map<String, Object>>> peZxlxData = new ProgressExecutor<List<Map<String, Object>>>(TestActivity.this, R.drawable.progress_bar_loading) {
			// Written by execute and read by doResult, so the second value from the service
			// response reaches the result step.
			private String lxjcjh;
			
			@Override
			public List<Map<String, Object>> execute() throws Exception {

				// The response map carries both "lxjcjh" and the question list under "stList";
				// both casts are unchecked.
				Map<String, Object> sjAll = ClientFactory.createService(ZzxxService.class).getLxjByLxj("0220160809001090",null);
				lxjcjh = (String) sjAll.get("lxjcjh");
				return (List<Map<String, Object>>) sjAll.get("stList");
			}

			@Override
			public void doException(Exception ex) {
				// On any failure the message is shown and the activity closes without launching
				// anything.
				DialogUtils.showMessageDialog(TestActivity.this, ex.getMessage());
				TestActivity.this.finish();
				super.doException(ex);
			}

			public void doResult(List<Map<String, Object>> rsZxlx0) {

				// A null list and an empty list both count as having no questions.
				if (rsZxlx0 == null || rsZxlx0.size() == 0) {
					DialogUtils.showShortToast(TestActivity.this, "该学习包没有评测题目");
					TestActivity.this.finish();
				} else {
					if (rsZxlx0 == null || rsZxlx0.isEmpty()) {
						DialogUtils.showShortToast(TestActivity.this, "该学习包没有评测题目");
						TestActivity.this.finish();
					} else {
						Intent intent = new Intent(TestActivity.this,TsXxbCePingActivity.class);
						intent.putExtra("kmh", "01");
						intent.putExtra("lxjcjh", lxjcjh);
						// The cast makes the list a Serializable extra; a returned list type that
						// is not Serializable fails here with ClassCastException.
						intent.putExtra("lxdata", (Serializable)rsZxlx0);
						intent.putExtra("lxjcjId", "0420140811000004");
						intent.putExtra("fromHtml", true);
						startActivity(intent);
						TestActivity.this.finish();
					}
				}

			}

		};

		// Loading starts as soon as the activity is created; this activity sets no layout of its
		// own.
		peZxlxData.start();

		super.onCreate(savedInstanceState);
	}

}
