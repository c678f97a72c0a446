/*
 * Shows the recent-session list from IMCPlanmeService and opens a chat when a row is tapped. load
 * fetches sessions on a background ProgressExecutor, then hands them to the adapter. Incoming IM
 * messages bump the unread count on the cached friend or group and trigger load again. openChat is
 * shared with the contacts page to start ChatActivity with either a friend or a group.
 */
package com.dortavo.yxx.android.hd.hh;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dortavo.jsxx.imc.bean.IM_Friend;
import com.dortavo.jsxx.imc.bean.IM_Qun;
import com.dortavo.jsxx.imp.bean.IMMsg;
import com.dortavo.pm.hd.service.IMCPlanmeService;
import com.dortavo.yxx.android.R;
import com.dortavo.yxx.android.cache.IMFriendCache;
import com.dortavo.yxx.android.cache.IMQunAndDiscusCache;
import com.dortavo.yxx.android.hd.HdPageFragment;
import com.dortavo.yxx.android.hd.hh.chat.tests.ChatActivity;
import com.dortavo.yxx.android.hd.hh.chat.tests.ChatMsgEntity;

import eb.android.ProgressExecutor;
import eb.client.ClientFactory;

import java.util.List;

/**
 * 会话页：服务端的最近会话(每个会话的最后一条消息)，新消息到达时记未读并刷新；点一行进入聊天
 */
public class HuDongHuihuaFragment extends HdPageFragment {

	private HuDongHuihuaAdapter adapter;

	public static HuDongHuihuaFragment newInstance(int position) {
		return at(new HuDongHuihuaFragment(), position);
	}

	/** 打开与好友(ty 0)或群/讨论组的聊天 */
	public static void openChat(Activity activity, IM_Friend friend, IM_Qun qun) {
		// A non-null friend selects the one-to-one type, otherwise the group type; both friend and
		// im_Qun extras are put even when one is null.
		Bundle b = new Bundle();
		b.putInt(ChatActivity.HUIHUA_TYPE, friend != null ? ChatMsgEntity.HUIHUA_TYPE_GR : ChatMsgEntity.HUIHUA_TYPE_QUNZU);
		b.putSerializable("friend", friend);
		b.putSerializable("im_Qun", qun);
		b.putBoolean("isMain", false);
		Intent it = new Intent(activity, ChatActivity.class);
		it.putExtra(ChatActivity.EXTRA_BUNDLE, b);
		activity.startActivity(it);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.hd_hh_fragment, container, false);
		ListView list = (ListView) v.findViewById(R.id.lv_hd_hh);
		// Starts with no data; rows arrive through adapter.notify once load finishes.
		adapter = new HuDongHuihuaAdapter(getActivity(), null);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				IMMsg s = (IMMsg) parent.getItemAtPosition(position);
				// ty 0 marks a one-to-one session; any other value is looked up as a group, both
				// by the session's friendid.
				if (s.getTy() == 0) {
					openChat(getActivity(), IMFriendCache.cache.getFriend(s.getFriendid()), null);
				} else {
					openChat(getActivity(), null, IMQunAndDiscusCache.cache.getQun(s.getFriendid()));
				}
			}
		});
		return v;
	}

	@Override
	protected void load() {
		new ProgressExecutor<List<IMMsg>>(null, 0) {
			@Override
			public List<IMMsg> execute() throws Exception {
				// The service call runs inside execute, off the UI thread; doResult then delivers
				// the list to the adapter on completion.
				List<IMMsg> v = ClientFactory.createService(IMCPlanmeService.class).listSession(null, 50);
				// 行中的名字取自缓存，先在后台取好
				IMFriendCache.cache.keys();
				IMQunAndDiscusCache.cache.keys();
				return v;
			}

			@Override
			public void doResult(List<IMMsg> result) {
				adapter.notify(result);
			}
		}.start();
	}

	@Override
	public boolean onMessageReceive(com.dortavo.jsxx.imc.android.IMMsg msg) {
		// Non-chat messages return false without touching counts or reloading.
		if (!msg.isMessage()) {
			return false;
		}
		String session = com.dortavo.jsxx.imc.android.IMMsg.getReceiveId(msg.getFrom());
		// The unread count lives on the cached IM_Qun or IM_Friend object, so a sender missing
		// from the cache is skipped.
		if (msg.isQunMessage()) {
			IM_Qun q = IMQunAndDiscusCache.cache.getQun(session);
			if (q != null) {
				q.setNewMsgNum(q.getNewMsgNum() + 1);
			}
		} else {
			IM_Friend f = IMFriendCache.cache.getFriend(session);
			if (f != null) {
				f.setNewMsgNum(f.getNewMsgNum() + 1);
			}
		}
		// Reloads the whole list so the session with the new message is refreshed; returns true
		// once the message is handled.
		load();
		return true;
	}
}
