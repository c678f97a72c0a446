/*
 * Builds a text screen from the data a push hands over. onCreate sets up the custom title bar,
 * takes the bundle and fills one TextView. Subclasses change only title() and fields(); both are
 * called after data is set, so they may read it. A serialized push message under "pm" wins;
 * otherwise each non-null value named in fields() becomes one labelled line.
 */
package com.dortavo.yxx.android.hd.tz;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.dortavo.yxx.android.R;
import com.dortavo.yxx.android.application.BaseActivity;
import com.dortavo.yxx.im.entity.YXXPushMessage;

/**
 * A screen a push opens: the title bar and the data handed over in "launchBundle" (or the plain
 * extras): the push's title and text when it carries one ("pm"), else the values of fields().
 */
public class PushScreenActivity extends BaseActivity {

	/**
	 * Never null after onCreate, because a missing bundle becomes an empty one, so subclasses may
	 * read it freely.
	 */
	protected Bundle data;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before the content is set, and the custom title layout
		// can be given only after it.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.push_screen);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.top);
		data = getIntent().hasExtra("launchBundle") ? getIntent().getBundleExtra("launchBundle") : getIntent().getExtras();
		if (data == null) {
			data = new Bundle();
		}
		findViewById(R.id.btn_top_ok).setVisibility(View.GONE);
		findViewById(R.id.ib_top_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		((TextView) findViewById(R.id.tv_top_title)).setText(title());
		StringBuilder text = new StringBuilder();
		YXXPushMessage pm = (YXXPushMessage) data.getSerializable("pm");
		if (pm != null) {
			// A title is followed by a blank line; a null title adds nothing, not even the
			// newlines.
			text.append(pm.getTitle() == null ? "" : pm.getTitle() + "\n\n").append(pm.getNr() == null ? "" : pm.getNr());
		} else {
			String[] fields = fields();
			// Steps by two, so fields() must give key and label in turn and have even length.
			// Example: testh 5 with label 考试号 gives the line 考试号：5.
			for (int i = 0; i < fields.length; i += 2) {
				Object value = data.get(fields[i]);
				if (value != null) {
					text.append(fields[i + 1]).append("：").append(value).append("\n");
				}
			}
		}
		((TextView) findViewById(R.id.tv_push_screen)).setText(text);
	}

	/** The title bar's text. */
	protected String title() {
		return "通知";
	}

	/** Pairs of (key of the data, its label) shown when there is no push message. */
	protected String[] fields() {
		return new String[0];
	}
}
