/*
 * Wraps a MobWINAdapter in an AdsMogoLayout whose core listener writes each success, with its ad
 * type, and each failure into calls. Main-looper time is advanced with idleFor to reach the
 * request timeout. The cases show that the adapter reports at most one outcome per request and
 * nothing once finish() has been called.
 */
package com.branerio;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;

import com.adsmogo.adapters.AdsMogoAdapterFactory;
import com.adsmogo.adapters.sdk.MobWINAdapter;
import com.adsmogo.adview.AdsMogoLayout;
import com.adsmogo.controller.listener.AdsMogoCoreListener;
import com.adsmogo.model.obj.Ration;
import com.tencent.exmobwin.banner.TAdView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MobWINAdapterTest {
	private final List<String> calls = new ArrayList<String>();
	private AdsMogoLayout layout;
	private MobWINAdapter adapter;

	@Before
	public void setUp() throws Exception {
		TestApp.reset();
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		layout = new AdsMogoLayout(activity);
		// The listener only records outcomes, so each test asserts on the exact sequence of
		// entries.
		layout.adsMogoCoreListener = new AdsMogoCoreListener() {
			@Override
			public void requestAdSuccess(ViewGroup adView, int adType) {
				calls.add("success " + adType);
			}

			@Override
			public void requestAdFail(ViewGroup adView) {
				calls.add("fail");
			}
		};
		activity.setContentView(layout);
		adapter = new MobWINAdapter(layout, new Ration("mobwin-app-id"));
		// handle() adds the banner view to the layout and starts the request whose timeout the
		// tests run into.
		adapter.handle();
	}

	private void idle30s() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
	}

	@Test
	public void bannerIsAddedAndRequestTimesOut() {
		assertTrue(layout.getChildAt(0) instanceof TAdView);
		// No outcome within 29 seconds; after 30 more the timeout reports a failure.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(29));
		assertTrue(calls.isEmpty());
		idle30s();
		assertEquals(Arrays.asList("fail"), calls);
	}

	@Test
	public void receivedAdIsReportedOnce() {
		// Only the first outcome counts: two successes and a failure yield one "success 53", and
		// the timeout adds nothing.
		adapter.onReceiveAd();
		adapter.onReceiveAd();
		adapter.onReceiveFailed(1);
		idle30s();
		assertEquals(Arrays.asList("success 53"), calls);
	}

	@Test
	public void failedAdIsReported() {
		adapter.onReceiveFailed(10);
		assertEquals(Arrays.asList("fail"), calls);
		// The timeout adds no second failure after the reported one.
		idle30s();
		assertEquals(Arrays.asList("fail"), calls);
	}

	@Test
	public void finishedAdapterReportsNothing() {
		// After finish() neither callbacks nor the timeout reach the listener.
		adapter.finish();
		adapter.onReceiveAd();
		adapter.onReceiveFailed(1);
		idle30s();
		assertTrue(calls.isEmpty());
	}

	@Test
	public void loadedAdapterIsRegisteredAs53() {
		// Loading the adapter class has marked type 53 as available in the factory's map.
		assertEquals(Boolean.TRUE, AdsMogoAdapterFactory.getLoadedMap().get(53));
	}
}
