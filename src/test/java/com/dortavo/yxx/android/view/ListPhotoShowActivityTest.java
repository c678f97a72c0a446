/*
 * Checks that the photo pager opens on the first of two local PNGs, titles each page with its
 * position out of the total, and closes from the back button. The files are written to the cache
 * dir and passed as file URLs in the launch intent. The test waits for the first page's bitmap to
 * load before it changes pages.
 */
package com.dortavo.yxx.android.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;
import android.widget.TextView;

import com.dortavo.yxx.android.R;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.ServerRule;

@RunWith(RobolectricTestRunner.class)
public class ListPhotoShowActivityTest {

	@Test
	public void answerCardPhotosPageUnderTheirNumber() throws Exception {
		ArrayList<String> photos = new ArrayList<String>();
		for (int i = 1; i <= 2; i++) {
			// Each file is 4x4, so the wait below can recognise a decoded image by its width of 4.
			File f = ServerRule.png(new File(RuntimeEnvironment.getApplication().getCacheDir(), "dtk" + i + ".png"), 4, 4);
			photos.add("file://" + f.getPath());
		}
		ListPhotoShowActivity a = Robolectric.buildActivity(ListPhotoShowActivity.class,
				new Intent().putStringArrayListExtra("imgAllDatas", photos).putExtra("ksh", "stu1")
						.putExtra("kmhh", "01").putExtra("xth", "3").putExtra("testh", 1)).setup().get();
		TextView title = (TextView) a.findViewById(R.id.tv_top_title);
		assertEquals("答题卡1/2", title.getText().toString());
		final ViewPager pager = (ViewPager) a.findViewById(R.id.pic_viewpager);
		// Loading is asynchronous: the pager may have no child yet, or a child without a
		// BitmapDrawable, so the check polls until page 0 holds the 4-pixel-wide bitmap.
		ServerRule.await(new Callable<Boolean>() {
			public Boolean call() {
				Drawable d = pager.getChildCount() == 0 ? null : ((ImageView) pager.getChildAt(0)).getDrawable();
				return d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap().getWidth() == 4;
			}
		});
		// Moving to index 1 must rewrite the title from 1/2 to 2/2 without any further waiting.
		pager.setCurrentItem(1);
		assertEquals("答题卡2/2", title.getText().toString());
		a.findViewById(R.id.ib_top_back).performClick();
		assertTrue(a.isFinishing());
	}
}
