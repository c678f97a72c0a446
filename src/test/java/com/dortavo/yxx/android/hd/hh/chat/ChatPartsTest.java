package com.dortavo.yxx.android.hd.hh.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.dortavo.yxx.android.R;
import com.dortavo.yxx.android.hd.hh.chat.tests.ShowImgViewPagerAdapter;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ChatPartsTest {

	@Test
	public void facesMatchTheirTextsAndTurnIntoPictures() {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		String[] all = a.getResources().getStringArray(R.array.default_smiley_texts4);
		assertEquals(Expressions.DEFAULT_SMILEY_RES_IDS4.length, all.length);
		assertEquals(Expressions.DEFAULT_SMILEY_RES_IDS.length, a.getResources().getStringArray(R.array.default_smiley_texts1).length);
		Spanned s = (Spanned) Expressions.replace(a, "好" + all[0] + all[5], all, Expressions.DEFAULT_SMILEY_RES_IDS4);
		assertEquals(2, s.getSpans(0, s.length(), ImageSpan.class).length);
		assertEquals("好[表情]", Expressions.TxtType.translateTxt("好" + all[3]));

		EditText et = new EditText(a);
		et.setText("ab");
		et.setSelection(1);
		new ChatBiaoQingAdapter(a, all, Expressions.DEFAULT_SMILEY_RES_IDS4, et).getView(2, null, null).performClick();
		assertEquals("a" + all[2] + "b", et.getText().toString());
	}

	@Test
	public void fileChooserReturnsTheTappedFile() throws Exception {
		File dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "fc");
		new File(dir, "sub").mkdirs();
		new File(dir, "a.txt").createNewFile();
		ActivityController<FileChooserActivity> c = Robolectric.buildActivity(FileChooserActivity.class,
				new Intent().putExtra("path", dir.getPath())).setup();
		ListView lv = (ListView) c.get().findViewById(R.id.lv_list);
		assertEquals(2, lv.getAdapter().getCount());
		lv.performItemClick(null, 0, 0);
		assertTrue(c.get().isFinishing());
		assertEquals(new File(dir, "a.txt").getAbsolutePath(),
				shadowOf(c.get()).getResultIntent().getStringExtra("file_chooser"));
	}

	@Test
	public void previewSendGivesThePathBack() throws Exception {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		JSONArray pages = new JSONArray().put(new JSONObject().put("path", "/x/p.jpg").put("sequence", 0)
				.put("imgTotal", 1).put("isSign", true).put("w", 100).put("h", 100));
		FrameLayout page = new FrameLayout(a);
		((android.view.View) new ShowImgViewPagerAdapter(a, pages, "/x/p.jpg").instantiateItem(page, 0))
				.findViewById(R.id.btn_showimg_send).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		assertEquals("/x/p.jpg", shadowOf(a).getResultIntent().getStringExtra("path"));
	}
}
