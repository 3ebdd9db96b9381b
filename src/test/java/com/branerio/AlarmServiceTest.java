package com.branerio;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.branerio.activity.MoreBookActivity;
import com.branerio.service.AlarmService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AlarmServiceTest {
	@Before
	public void setUp() throws Exception {
		TestApp.reset();
	}

	@Test
	public void promoNotificationOpensTheStore() {
		Robolectric.buildService(AlarmService.class).create();
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification promo = shadowOf(nm).getNotification(100001);
		assertEquals("亲：来这里淘更多免费书籍吧~", promo.tickerText.toString());
		assertTrue(shadowOf(promo.contentIntent).isActivity());
		assertEquals(MoreBookActivity.class.getName(),
				shadowOf(promo.contentIntent).getSavedIntent().getComponent().getClassName());
	}
}
