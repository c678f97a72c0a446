/*
 * Lists the member names of the IM_Qun passed under im_Qun, with the group name and member count
 * as the title.
 */
package com.dortavo.yxx.android.hd.hh.chat;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dortavo.jsxx.imc.bean.IM_Qun;
import com.dortavo.jsxx.imc.bean.IM_Qun_Member;
import com.dortavo.yxx.android.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 群成员
 */
public class QunZuChengyuanActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chat_list);
		// The extra must be present; only its member list may be null.
		IM_Qun qun = (IM_Qun) getIntent().getSerializableExtra("im_Qun");
		List<String> names = new ArrayList<String>();
		// A null member list counts as zero members, e.g. a group named A shows the title A(0).
		if (qun.getMember() != null) {
			for (IM_Qun_Member m : qun.getMember()) {
				names.add(m.getXm());
			}
		}
		((TextView) findViewById(R.id.tv_list_title)).setText(qun.getMc() + "(" + names.size() + ")");
		((ListView) findViewById(R.id.lv_list)).setAdapter(
				new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
	}
}
