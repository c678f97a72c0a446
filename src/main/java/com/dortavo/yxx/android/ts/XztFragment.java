/*
 * Renders one objective question as a WebView filled with the question HTML fetched by sth, with
 * letter checkboxes below it. Every change to a box recomputes the chosen letters. They are
 * reported, with the page position, to the hosting activity, which must be a TsXxbCePingActivity.
 * Arguments come only through newInstance.
 */
package com.dortavo.yxx.android.ts;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.dortavo.yxx.android.R;
import com.dortavo.yxx.android.utils.AppMethod;
import com.dortavo.znts.zxlx.client.service.Ts_ZxlxService;

import eb.android.ProgressExecutor;
import eb.client.ClientFactory;

import java.util.HashMap;
import java.util.Map;

/**
 * An objective question page: the question, and its options (one for tx 1 and 3, several for tx
 * 2); each choice is reported to TsXxbCePingActivity.setTmDa as the letters chosen.
 */
public class XztFragment extends Fragment {

	/**
	 * Belongs to each fragment. For tx 3 only the first two boxes are created, so the rest stay
	 * null and every loop checks for null.
	 */
	private final CheckBox[] options = new CheckBox[4];

	public static XztFragment newInstance(int pos, Map<String, Object> item, String lxjcjId, boolean isZmt) {
		XztFragment f = new XztFragment();
		Bundle b = new Bundle();
		b.putInt("pos", pos);
		// Copied into a HashMap so the item can be put in the Bundle as Serializable.
		b.putSerializable("item", new HashMap<String, Object>(item));
		b.putBoolean("isZmt", isZmt);
		f.setArguments(b);
		return f;
	}

	@SuppressWarnings("unchecked")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final Map<String, Object> item = (Map<String, Object>) getArguments().getSerializable("item");
		// Compared as text. A missing tx reads as "null" and gets four single-choice boxes.
		final String tx = item.get("tx") + "";
		LinearLayout ll = new LinearLayout(getActivity());
		ll.setOrientation(LinearLayout.VERTICAL);
		final WebView wv = new WebView(getActivity());
		wv.setId(R.id.webview_tm);
		ll.addView(wv);
		CompoundButton.OnCheckedChangeListener l = new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton button, boolean checked) {
				// Unchecking the others fires this listener again for each, so one tap may report
				// several times; the last report holds the final state. Example: with A checked,
				// tapping C reports C, and clearing A reports C again.
				if (checked && !"2".equals(tx)) {
					for (CheckBox o : options) {
						if (o != null && o != button) {
							o.setChecked(false);
						}
					}
				}
				String da = "";
				for (CheckBox o : options) {
					da += o != null && o.isChecked() ? o.getText() : "";
				}
				TsXxbCpDaBean bean = new TsXxbCpDaBean();
				bean.setTx(0);
				bean.setDxtDa(da);
				bean.setSfzmt(getArguments().getBoolean("isZmt"));
				((TsXxbCePingActivity) getActivity()).setTmDa(getArguments().getInt("pos"), bean);
			}
		};
		for (int i = 0; i < ("3".equals(tx) ? 2 : 4); i++) {
			options[i] = new CheckBox(getActivity());
			options[i].setText(String.valueOf((char) ('A' + i)));
			options[i].setOnCheckedChangeListener(l);
			ll.addView(options[i]);
		}
		new ProgressExecutor<String>(getActivity(), R.drawable.progress_bar_loading) {
			public String execute() throws Exception {
				return AppMethod.replaceHtmlImageURL(ClientFactory.createService(Ts_ZxlxService.class).getStHtml(item.get("sth") + ""));
			}

			public void doResult(String html) {
				// A null answer still shows the 题目: prefix alone.
				wv.loadDataWithBaseURL("", "题目:" + (html == null ? "" : html), "text/html", "utf-8", "");
			}
		}.start();
		return ll;
	}
}
