/*
 * Checks that a boot-completed broadcast makes the application start TestService.
 */
package com.dortavo.yxx.android.application;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TestReceiverTest {

	@Test
	public void bootStartsTestService() {
		Application app = RuntimeEnvironment.getApplication();
		// Cleared first, so the next started service can only be one started by the broadcast.
		shadowOf(app).clearStartedServices();
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		// The broadcast reaches its receiver through the main looper, so it is idled before the
		// check.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(TestService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
	}
}
