/*
 * Fetches the logged-in student's packs once on creation and shows them through TsListMyAdapter. A
 * tapped pack's detail opens through TsUtils.gotoTsDetail.
 */
package com.dortavo.yxx.android.ts;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dortavo.yxx.android.R;
import com.dortavo.yxx.android.main.LoginUser;
import com.dortavo.znpc2.admin.ts.model.Ts_xxb;
import com.dortavo.znpc2.student.ts.service.XsXxbService;

import eb.android.ProgressExecutor;
import eb.client.ClientFactory;

import java.util.List;

/**
 * The learning packs tab: every pack, each opening its detail.
 */
public class TsTabActivity_3 extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final ListView lv = new ListView(this);
		setContentView(lv);
		final TsListMyAdapter adapter = new TsListMyAdapter(this);
		lv.setAdapter(adapter);
		new ProgressExecutor<List<Ts_xxb>>(this, R.drawable.progress_bar_loading) {
			@SuppressWarnings("unchecked")
			public List<Ts_xxb> execute() throws Exception {
				// The service answers a map, and only its list entry is used, cast to packs. The
				// other arguments are fixed as written.
				return (List<Ts_xxb>) ClientFactory.createService(XsXxbService.class)
						.queryXxbList(LoginUser.getStudent().getId(), 0, null, null, null, null, 1, 100)
						.get("list");
			}

			public void doResult(final List<Ts_xxb> list) {
				adapter.notifyDate(list);
				// Set only after loading, so taps before then do nothing. The same list feeds the
				// adapter, so positions match.
				lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						// finish is null, so this tab stays open under the detail.
						TsUtils.gotoTsDetail(TsTabActivity_3.this, list.get(position), null);
					}
				});
			}
		}.start();
	}
}
