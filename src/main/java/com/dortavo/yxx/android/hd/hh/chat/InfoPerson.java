/*
 * Shows a friend's name and mobile number and offers a button to chat with them.
 */
package com.dortavo.yxx.android.hd.hh.chat;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dortavo.jsxx.imc.bean.IM_Friend;
import com.dortavo.yxx.android.R;
import com.dortavo.yxx.android.hd.hh.chat.tests.ChatMsgEntity;

/**
 * 联系人信息：姓名和电话；"发消息"在当前聊天(current_chat)中回到聊天，否则打开与其的聊天
 */
public class InfoPerson extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.info_person);
		final IM_Friend friend = (IM_Friend) getIntent().getSerializableExtra("friend");
		// Any other type value, or none, counts as not current.
		final boolean current = "current_chat".equals(getIntent().getStringExtra("type"));
		Button btnChat = (Button) findViewById(R.id.btn_info_chat);
		// Without a friend the button is hidden and the name fields are left unset.
		if (friend == null) {
			btnChat.setVisibility(View.GONE);
			return;
		}
		((TextView) findViewById(R.id.tv_info_name)).setText(friend.getXm());
		((TextView) findViewById(R.id.tv_info_mobile)).setText(friend.getMobile());
		btnChat.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// When opened from the current chat, finishing is enough to land back in it;
				// otherwise a new ChatActivity is started for this friend before finishing.
				if (!current) {
					Intent intent = new Intent().setClassName(InfoPerson.this,
							"com.dortavo.yxx.android.hd.hh.chat.tests.ChatActivity");
					intent.putExtra("huihuatype", ChatMsgEntity.HUIHUA_TYPE_GR);
					intent.putExtra("friend", friend);
					startActivity(intent);
				}
				finish();
			}
		});
	}
}
