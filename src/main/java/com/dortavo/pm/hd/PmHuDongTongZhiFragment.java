/*
 * Builds the notification page. For each push type in TYS it fetches that type's whole push
 * history through IMCService and counts the entries whose status is not 7. It then makes a row
 * whose title and icon come from PmHuDongTongZhiChildAdapter_1, and types with no pushes get no
 * row. A click passes the row's ty and count in a GroupBean to PmHuDongTongZhiChildActivity, and
 * any non-chat IM message reloads the page.
 */
package com.dortavo.pm.hd;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.dortavo.jsxx.imc.android.IMManager;
import com.dortavo.jsxx.imc.android.IMMsg;
import com.dortavo.pm.R;
import com.dortavo.yxx.android.hd.HdPageFragment;
import com.dortavo.yxx.android.hd.tz.GroupBean;

import eb.android.ProgressExecutor;
import eb.dao.BaseRowSet;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 通知页：推送按类别(推送的ty)各占一行，显示未读数；点一行打开该类的通知列表
 */
public class PmHuDongTongZhiFragment extends HdPageFragment {

	/** 推送的ty与其在PmHuDongTongZhiChildAdapter_1.titles/icons中的类别 */
	private static final int[] TYS = { 0, 2, 1, 3, 21, 12, 17, 18, 22, 23, 16 };
	/**
	 * This runs in parallel with TYS: TITLES[i] is the title and icon index for TYS[i]. So ty 17
	 * and ty 18 both show under index 7, and ty 22 and ty 23 both show under index 8.
	 */
	private static final int[] TITLES = { 0, 1, 2, 3, 4, 5, 7, 7, 8, 8, 9 };

	private ListView list;

	public static PmHuDongTongZhiFragment newInstance_2(int position) {
		return at(new PmHuDongTongZhiFragment(), position);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.hd_tz_fragment, container, false);
		list = (ListView) v.findViewById(R.id.lv_hd_tz);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@SuppressWarnings("unchecked")
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Map<String, Object> row = (Map<String, Object>) parent.getItemAtPosition(position);
				GroupBean bean = new GroupBean();
				bean.setTy((Integer) row.get("ty"));
				bean.setNums((Integer) row.get("nums"));
				Intent it = new Intent(getActivity(), PmHuDongTongZhiChildActivity.class);
				it.putExtra("groupbean", bean);
				startActivity(it);
			}
		});
		return v;
	}

	@Override
	protected void load() {
		new ProgressExecutor<List<Map<String, Object>>>(null, 0) {
			@Override
			public List<Map<String, Object>> execute() throws Exception {
				List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
				for (int i = 0; i < TYS.length; i++) {
					// One call is made per type, in TYS order; isUp true, time 0 and
					// Integer.MAX_VALUE ask for every push of that ty.
					BaseRowSet brs = IMManager.imAppProvider.createIMCService()
							.queryPushHistoryByTy(IMManager.getImUrl(), true, 0, Integer.MAX_VALUE, TYS[i]).getData()
							.toBaseRowSet();
					if (brs.getRowCount() == 0) {
						continue;
					}
					int nums = 0;
					while (brs.next()) {
						// Each push whose status is not 7 adds one to the type's count.
						if (brs.getShort("status") != 7) {
							nums++;
						}
					}
					Map<String, Object> row = new HashMap<String, Object>();
					row.put("ty", TYS[i]);
					row.put("nums", nums);
					// nums stays an Integer for the click handler, while num is the badge text,
					// which is empty when the count is zero.
					row.put("num", nums > 0 ? String.valueOf(nums) : "");
					row.put("title", PmHuDongTongZhiChildAdapter_1.titles[TITLES[i]]);
					row.put("icon", PmHuDongTongZhiChildAdapter_1.icons[TITLES[i]]);
					rows.add(row);
				}
				return rows;
			}

			@Override
			public void doResult(List<Map<String, Object>> rows) {
				// The fragment may have left its activity before the result arrives, and binding
				// then would have no context.
				if (getActivity() == null) {
					return;
				}
				SimpleAdapter adapter = new SimpleAdapter(getActivity(), rows, R.layout.hd_tz_item,
						new String[] { "icon", "title", "num" },
						new int[] { R.id.iv_hd_tz_icon, R.id.tv_hd_tz_title, R.id.tv_hd_tz_num });
				adapter.setViewBinder(new SimpleAdapter.ViewBinder() {
					@Override
					public boolean setViewValue(View view, Object data, String text) {
						if (view.getId() == R.id.tv_hd_tz_num) {
							// An empty count hides the badge. Returning false still lets
							// SimpleAdapter set the text itself.
							view.setVisibility("".equals(text) ? View.GONE : View.VISIBLE);
						}
						return false;
					}
				});
				list.setAdapter(adapter);
			}
		}.start();
	}

	@Override
	public boolean onMessageReceive(IMMsg msg) {
		// Chat messages are reported as not handled. Anything else reloads the counts and is
		// reported as handled.
		if (msg.isMessage()) {
			return false;
		}
		load();
		return true;
	}
}
