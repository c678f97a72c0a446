/*
 * Lists, one line per string, the order descriptions the server returns for the logged-in
 * student's id. They are loaded once, when the screen is created.
 */
package com.dortavo.yxx.android.setting;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.dortavo.yxx.android.R;
import com.dortavo.yxx.android.main.LoginUser;
import com.dortavo.yxx.dy.service.DdService;

import eb.android.ProgressExecutor;
import eb.client.ClientFactory;

import java.util.List;

/**
 * The student's orders as the server holds them: plan, amount and whether paid.
 */
public class MyOrderActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The list view is the whole content; it stays empty until doResult sets the adapter.
		final ListView lv = new ListView(this);
		setContentView(lv);
		new ProgressExecutor<List<String>>(this, R.drawable.progress_bar_loading) {
			public List<String> execute() throws Exception {
				// Needs a logged-in student, because getStudent casts the user object.
				return ClientFactory.createService(DdService.class).queryDd(LoginUser.getStudent().getId());
			}

			public void doResult(List<String> list) {
				lv.setAdapter(new ArrayAdapter<String>(MyOrderActivity.this, android.R.layout.simple_list_item_1, list));
			}
		}.start();
	}
}
