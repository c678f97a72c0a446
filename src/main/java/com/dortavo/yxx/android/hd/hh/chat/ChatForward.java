/*
 * Lets the user pick a friend or group to forward a file or image to, then opens ChatActivity with
 * that target and the forwarded type and path. Names and targets are built together on a
 * background ProgressExecutor: friends in cache group order first, then groups and discussion
 * groups, so one list position indexes both lists.
 */
package com.dortavo.yxx.android.hd.hh.chat;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dortavo.jsxx.imc.bean.IM_Friend;
import com.dortavo.jsxx.imc.bean.IM_Group;
import com.dortavo.jsxx.imc.bean.IM_Qun;
import com.dortavo.yxx.android.R;
import com.dortavo.yxx.android.cache.IMFriendCache;
import com.dortavo.yxx.android.cache.IMQunAndDiscusCache;
import com.dortavo.yxx.android.hd.hh.chat.tests.ChatActivity;
import com.dortavo.yxx.android.hd.hh.chat.tests.ChatMsgEntity;

import eb.android.ProgressExecutor;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 转发图片或文件：选好友或群，打开与其的聊天，聊天页按position 22、type和forwardPath发送
 */
public class ChatForward extends Activity {

	/**
	 * Parallel to the displayed names and filled only inside execute; rows can be clicked only
	 * after doResult has set the adapter, so it is complete by then.
	 */
	private final List<Serializable> targets = new ArrayList<Serializable>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chat_list);
		((TextView) findViewById(R.id.tv_list_title)).setText("选择转发对象");
		final ListView lv = (ListView) findViewById(R.id.lv_list);
		new ProgressExecutor<List<String>>(this, R.drawable.progress_bar_loading) {
			@Override
			public List<String> execute() throws Exception {
				List<String> names = new ArrayList<String>();
				for (IM_Group g : IMFriendCache.cache.values()) {
					for (IM_Friend f : g.listFriend()) {
						targets.add(f);
						names.add(f.getXm());
					}
				}
				for (IM_Qun q : IMQunAndDiscusCache.cache.values()) {
					targets.add(q);
					names.add(q.getMc());
				}
				return names;
			}

			@Override
			public void doResult(List<String> names) {
				lv.setAdapter(new ArrayAdapter<String>(ChatForward.this, android.R.layout.simple_list_item_1, names));
			}
		}.start();
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Serializable target = targets.get(position);
				Intent intent = new Intent().setClassName(ChatForward.this,
						"com.dortavo.yxx.android.hd.hh.chat.tests.ChatActivity");
				// Anything that is not an IM_Friend is treated as a group, matching the two kinds
				// added in execute.
				if (target instanceof IM_Friend) {
					intent.putExtra("huihuatype", ChatMsgEntity.HUIHUA_TYPE_GR);
					intent.putExtra("friend", target);
				} else {
					intent.putExtra("huihuatype", ChatMsgEntity.HUIHUA_TYPE_QUNZU);
					intent.putExtra("im_Qun", target);
				}
				// The position ChatActivity.POS together with the type and forwardPath extras is
				// what the chat screen reads to send the forwarded item; forwardPath is copied
				// from this activity's path extra.
				intent.putExtra("position", ChatActivity.POS);
				intent.putExtra("type", getIntent().getStringExtra("type"));
				intent.putExtra("forwardPath", getIntent().getStringExtra("path"));
				startActivity(intent);
				// finish keeps the picker out of the back stack once the chat opens.
				finish();
			}
		});
	}
}
