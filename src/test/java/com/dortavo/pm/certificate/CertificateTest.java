/*
 * Drives the certificate screens against the test server of ServerRule. The tests add a
 * certificate with a camera picture, choose from the category lists, and change and then delete a
 * certificate with a gallery picture. Each test starts logged in as stu1 and acts on widgets.
 * Robolectric does not run child activities, so for every choose, camera, gallery and clip step
 * the test builds the next activity from the recorded intent and hands its result back with
 * receiveResult. Results are checked in the server's seed data once the screen is finishing.
 */
package com.dortavo.pm.certificate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dortavo.pm.R;
import com.dortavo.pm.main.ClipPictureActivity;
import com.dortavo.pm.main.PmApplication;

import eb.entity.ConstantEntity;

import java.io.File;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.ServerRule;

@RunWith(RobolectricTestRunner.class)
public class CertificateTest {

	@Rule
	public ServerRule rule = new ServerRule();

	@Before
	public void setUp() throws Exception {
		ServerRule.loginApp("stu1", "111111");
	}

	/**
	 * Holds once the activity has called finish, which the tests use as the sign that a save or a
	 * delete is complete.
	 */
	private static Callable<Boolean> finishing(final Activity a) {
		return new Callable<Boolean>() {
			public Boolean call() {
				return a.isFinishing();
			}
		};
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	@Test
	public void addWithCameraPicture() throws Exception {
		final AddCertificate add = Robolectric.buildActivity(AddCertificate.class, new Intent()).setup().get();
		// Saving the empty form only shows the incomplete-data toast.
		add.findViewById(R.id.btn_top_ok).performClick();
		assertEquals("请完善证书信息", ShadowToast.getTextOfLatestToast());

		add.findViewById(R.id.btn_certificate_name).performClick();
		// The name button starts ChooseCertificate for a result, and the test builds that activity
		// from the recorded intent.
		Intent choose = shadowOf(add).getNextStartedActivityForResult().intent;
		final ChooseCertificate cc = Robolectric.buildActivity(ChooseCertificate.class, choose).setup().get();
		final ListView right = (ListView) cc.findViewById(R.id.lv_Right);
		// The right list gets its adapter only after the catalogue has loaded from the server.
		ServerRule.await(new Callable<Boolean>() {
			public Boolean call() {
				return right.getAdapter() != null;
			}
		});
		// With the seeded catalogue there are 3 groups on the left and 7 items on the right.
		assertEquals(7, right.getAdapter().getCount());
		assertEquals(3, ((ListView) cc.findViewById(R.id.lv_left)).getAdapter().getCount());
		// populateItems lays out the list's child views, so getChildAt(2) exists for the click.
		shadowOf(right).populateItems();
		right.performItemClick(right.getChildAt(2), 2, 2);
		cc.findViewById(R.id.btn_top_ok).performClick();
		// Hands ChooseCertificate's result back to AddCertificate, as returning from it would.
		shadowOf(add).receiveResult(choose, shadowOf(cc).getResultCode(), shadowOf(cc).getResultIntent());
		assertEquals("其他外语证书", text(add, R.id.btn_certificate_name));

		add.findViewById(R.id.btn_certificate_date).performClick();
		DatePickerDialog month = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// The picker's month is zero-based, so month 5 is shown as 06.
		month.updateDate(2017, 5, 1);
		month.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Drains the main looper before the date text is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("2017-06", text(add, R.id.btn_certificate_date));
		type(add, R.id.et_certificate_achievement, "优秀");
		add.findViewById(R.id.btn_top_ok).performClick();
		// Saving is still refused while et_other is empty. Typing into it is what lets the later
		// save through.
		assertEquals("请完善证书信息", ShadowToast.getTextOfLatestToast());
		type(add, R.id.et_other, "日语N2");

		add.findViewById(R.id.ibtn_certificate_fj).performClick();
		AlertDialog pick = ShadowAlertDialog.getLatestAlertDialog();
		// Item 1 of the attachment dialog starts the camera for a result.
		shadowOf(pick).clickOnItem(1);
		Intent camera = shadowOf(add).getNextStartedActivityForResult().intent;
		// The camera would write where EXTRA_OUTPUT points. The test writes a 200×100 PNG there
		// itself, then returns RESULT_OK with no data.
		File fn = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		ServerRule.png(fn, 200, 100);
		shadowOf(add).receiveResult(camera, Activity.RESULT_OK, null);
		clip(add);
		fn.delete(); // the camera's file sits in a fixed storage path, which outlives a test

		add.findViewById(R.id.btn_top_ok).performClick();
		ServerRule.await(finishing(add));
		JSONArray all = rule.server.data.seed.getJSONArray("certificates");
		// The new certificate is appended as the last entry of the seed's certificates.
		JSONObject zs = all.getJSONObject(all.length() - 1);
		// The chosen item is stored by its code, 110099, together with the date, cj and remark
		// from the form.
		assertEquals("110099 2017-06 优秀 日语N2", zs.getString("zsmccode") + " " + zs.getString("hdsj") + " "
				+ zs.getString("cj") + " " + zs.getString("remark"));
		assertTrue(zs.getString("img").length() > 0);
	}

	/** Opens the certificate choice and waits until both lists are built. */
	private static ChooseCertificate choose() throws Exception {
		// Built with an empty intent. await polls until the right list has its adapter.
		final ChooseCertificate cc = Robolectric.buildActivity(ChooseCertificate.class, new Intent()).setup().get();
		ServerRule.await(() -> ((ListView) cc.findViewById(R.id.lv_Right)).getAdapter() != null);
		return cc;
	}

	@Test
	public void chooseLeavesOutEmptyAndFailedCategories() throws Exception {
		JSONArray groups = rule.server.data.seed.getJSONArray("certificateCatalogue");
		// Emptying group 1 removes it from the left list, so 2 groups remain.
		groups.getJSONObject(1).put("items", new JSONArray());
		ChooseCertificate cc = choose();
		ListView left = (ListView) cc.findViewById(R.id.lv_left), right = (ListView) cc.findViewById(R.id.lv_Right);
		assertEquals(2, left.getAdapter().getCount());
		assertEquals("技能", ((ConstantEntity) left.getAdapter().getItem(1)).getMc());
		// Clicking the second remaining group, 技能, moves the right list's selection to position 3.
		left.performItemClick(null, 1, 1);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(3, right.getSelectedItemPosition());

		// A non-zero code on group 2 makes it fail. A toast is shown, that group's items are left
		// out, and 3 items remain.
		groups.getJSONObject(2).put("code", 1);
		cc = choose();
		assertEquals("获取证书失败", ShadowToast.getTextOfLatestToast());
		assertEquals(3, ((ListView) cc.findViewById(R.id.lv_Right)).getAdapter().getCount());
		// With group 0 emptied as well, no items are left and the right list is empty.
		groups.getJSONObject(0).put("items", new JSONArray());
		cc = choose();
		assertEquals(0, ((ListView) cc.findViewById(R.id.lv_Right)).getAdapter().getCount());
	}

	@Test
	public void openChangeWithGalleryPictureAndDelete() throws Exception {
		// iconid selects the certificate to edit, and zs1 is in the seed.
		Intent open = new Intent().putExtra("iconid", "zs1");
		UpdateCertificate upd = Robolectric.buildActivity(UpdateCertificate.class, open).setup().get();
		final TextView achievement = (TextView) upd.findViewById(R.id.et_certificate_achievement);
		// Waits until the loaded record has filled the achievement field.
		ServerRule.await(new Callable<Boolean>() {
			public Boolean call() {
				return achievement.length() > 0;
			}
		});
		assertEquals("大学英语四级 2016-06 560 附件：\nzs1.png", text(upd, R.id.btn_certificate_name) + " "
				+ text(upd, R.id.btn_certificate_date) + " " + achievement.getText() + " " + text(upd, R.id.tv_zsname));
		type(upd, R.id.et_certificate_achievement, "610");

		// Inserts a gallery entry and reads back the file path MediaStore gave it. The test then
		// writes the image where the pick result will point.
		ContentValues row = new ContentValues();
		row.put(MediaStore.Images.Media.DISPLAY_NAME, "g.png");
		row.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
		Uri uri = upd.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
		Cursor c = upd.getContentResolver().query(uri, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
		c.moveToFirst();
		File picture = new File(c.getString(0));
		c.close();
		ServerRule.png(picture, 200, 100);
		upd.findViewById(R.id.btn_certificate_fj).performClick();
		// Item 0 of the attachment dialog starts an ACTION_PICK for a gallery image.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent gallery = shadowOf(upd).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, gallery.getAction());
		shadowOf(upd).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(uri));
		clip(upd);
		upd.findViewById(R.id.btn_top_ok).performClick();
		ServerRule.await(finishing(upd));
		JSONObject zs = rule.server.data.seed.getJSONArray("certificates").getJSONObject(0);
		assertEquals("610", zs.getString("cj"));
		// The stored attachment name ends in .jpg, although the picked file is a PNG.
		assertTrue(zs.getString("fj").endsWith(".jpg"));

		// A fresh screen on the same certificate, this time to delete it.
		upd = Robolectric.buildActivity(UpdateCertificate.class, open).setup().get();
		upd.findViewById(R.id.btn_delete).performClick();
		ServerRule.await(finishing(upd));
		assertEquals("删除证书成功", ShadowToast.getTextOfLatestToast());
		// zs1 was the only certificate in the seed, so the list is empty after the delete.
		assertEquals(0, rule.server.data.seed.getJSONArray("certificates").length());
	}

	/** The picture goes through ClipPictureActivity, whose OK hands the clipped file back. */
	private static void clip(Activity caller) {
		// The caller starts ClipPictureActivity for a result once the picture has come back.
		Intent clip = shadowOf(caller).getNextStartedActivityForResult().intent;
		Activity ca = Robolectric.buildActivity(ClipPictureActivity.class, clip).setup().get();
		ca.findViewById(R.id.btn_clip_ok).performClick();
		// The clipper's result is read right after the OK click and handed back to the caller.
		shadowOf(caller).receiveResult(clip, shadowOf(ca).getResultCode(), shadowOf(ca).getResultIntent());
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
