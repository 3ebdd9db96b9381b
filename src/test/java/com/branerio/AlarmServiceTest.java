/*
 * Robolectric test of the promo alarm. Starting the reader with no server must leave the store
 * hidden and set no alarm. Starting it against a running BookServer must turn the store on and
 * schedule an RTC alarm that starts AlarmService. The test then creates that service from the
 * alarm's intent. It checks the notification the service posts and the activity that notification
 * opens.
 */
package com.branerio;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import bookserver.BookServer;

import com.branerio.activity.MoreBookActivity;
import com.branerio.base.GlobalConfig;
import com.branerio.service.AlarmService;

import org.geometerplus.android.fbreader.FBReader;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AlarmServiceTest {
	@Before
	public void setUp() throws Exception {
		TestApp.reset();
	}

	@Test
	public void readerStartSetsThePromoAlarmOnlyWhenTheStoreIsOffered() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));

		// no server: the store is not offered, no alarm
		TestApp.startReader();
		// The first start asks the server on a thread; joining it makes the assertions below see
		// its outcome rather than race it.
		joinReaderStartThread();
		assertFalse(GlobalConfig.gcShowMoreBook);
		assertNull(alarms.peekNextScheduledAlarm());

		BookServer server = TestApp.startServer();
		try {
			TestApp.startReader();
			// Polls, because the answer arrives on a background thread and both the flag and the
			// alarm must be in place.
			TestApp.waitUntil(() -> GlobalConfig.gcShowMoreBook && alarms.peekNextScheduledAlarm() != null);
		} finally {
			// Stopped in finally so a failed wait doesn't leave the server running.
			server.stop();
		}
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
		assertEquals(AlarmManager.RTC, alarm.getType());
		// The alarm must be set more than half a day ahead.
		assertTrue(alarm.getTriggerAtMs() > System.currentTimeMillis() + AlarmManager.INTERVAL_HALF_DAY);
		assertTrue(shadowOf(alarm.operation).isService());
		Intent start = shadowOf(alarm.operation).getSavedIntent();
		assertEquals(AlarmService.class.getName(), start.getComponent().getClassName());

		Robolectric.buildService(AlarmService.class, start).create();
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// 100001 is the notification id the service posts under.
		Notification promo = shadowOf(nm).getNotification(100001);
		assertEquals("亲：来这里淘更多免费书籍吧~", promo.tickerText.toString());
		assertTrue(shadowOf(promo.contentIntent).isActivity());
		assertEquals(MoreBookActivity.class.getName(),
				shadowOf(promo.contentIntent).getSavedIntent().getComponent().getClassName());
	}

	// Waits for the reader's background question to the server to end.
	private static void joinReaderStartThread() throws InterruptedException {
		// Picks threads whose class is nested in FBReader, found by the '$' in the binary name;
		// other threads are left alone.
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (t.getClass().getName().startsWith(FBReader.class.getName() + "$")) {
				t.join();
			}
		}
	}
}
