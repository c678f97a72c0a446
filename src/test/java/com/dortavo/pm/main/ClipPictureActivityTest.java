package com.dortavo.pm.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.dortavo.pm.R;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBitmapFactory;

@RunWith(RobolectricTestRunner.class)
public class ClipPictureActivityTest {

	@Test
	public void okReturnsTheCentreSquareAsJpegAndFile() throws Exception {
		File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "wide.png");
		FileOutputStream out = new FileOutputStream(picture);
		Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		ShadowBitmapFactory.provideWidthAndHeightHints(picture.getAbsolutePath(), 200, 100);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ClipPictureActivity.class)
				.putExtra("path", picture.getAbsolutePath()).putExtra("type", "zhengshuadd");
		Activity activity = Robolectric.buildActivity(ClipPictureActivity.class, intent).setup().get();

		activity.findViewById(R.id.btn_clip_ok).performClick();

		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		Intent result = shadowOf(activity).getResultIntent();
		byte[] data = result.getByteArrayExtra("data");
		Bitmap clip = ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.iv_clip)).getDrawable()).getBitmap();
		assertEquals(100, clip.getWidth());
		assertEquals(100, clip.getHeight());
		assertTrue(new File(result.getStringExtra("path")).length() == data.length);
	}
}
