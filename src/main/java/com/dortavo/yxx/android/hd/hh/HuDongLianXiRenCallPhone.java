/*
 * Lists the numbers passed in phonelist and, on a tap, opens either the SMS composer or the dialer
 * for that number, then closes itself.
 */
package com.dortavo.yxx.android.hd.hh;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dortavo.yxx.android.R;

/**
 * 联系人有几个号码时选一个：有sms_body时发短信，否则拨号
 */
public class HuDongLianXiRenCallPhone extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chat_list);
		final String[] phones = getIntent().getStringArrayExtra("phonelist");
		// The mode depends only on whether the sms_body extra is present, not on its value.
		final boolean sms = getIntent().hasExtra("sms_body");
		((TextView) findViewById(R.id.tv_list_title)).setText(sms ? "选择发短信的号码" : "选择拨打的号码");
		ListView lv = (ListView) findViewById(R.id.lv_list);
		lv.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, phones));
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent;
				if (sms) {
					// smsto: opens a compose screen with the text carried over in sms_body; tel:
					// with ACTION_DIAL only fills in the dialer and does not place the call.
					intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + phones[position]));
					intent.putExtra("sms_body", getIntent().getStringExtra("sms_body"));
				} else {
					intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phones[position]));
				}
				startActivity(intent);
				// finish removes the chooser, so Back from the SMS or dial screen does not return
				// to it.
				finish();
			}
		});
	}
}
