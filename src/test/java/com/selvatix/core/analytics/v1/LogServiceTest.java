/*
 * Checks that analytics logs reach the local market server through LogService, run under
 * Robolectric. An event sent with the realtime policy is posted after a single service start. A
 * batch-policy event waits until endSendLog causes the next start. The service is built once, and
 * each start intent the app queues is taken from the shadow application and passed to
 * onStartCommand by hand, with rising start ids. Each post is parsed as JSON, and its first log is
 * compared field by field with the bean.
 */
package com.selvatix.core.analytics.v1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.selvatix.core.analytics.v1.domain.AnalyticsPolicy;
import com.selvatix.core.analytics.v1.statistics.InstallLogBean;
import com.selvatix.core.analytics.v1.statistics.StatisticsUtils;
import com.selvatix.tv.market.Host;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LogServiceTest {

	@Test
	public void realtimeEventIsPostedAtOnceAndBatchEventsAtTheEnd() throws Exception {
		List<String> posts = Host.server().posts();
		Application app = RuntimeEnvironment.getApplication();
		LogService service = Robolectric.buildService(LogService.class).create().get();

		StatisticsUtils.sendLog(app, bean(1012, 1), AnalyticsPolicy.REALTIME);
		service.onStartCommand(shadowOf(app).getNextStartedService(), 0, 1);
		// Waits up to 10 s, pumping the main looper, for exactly one post.
		assertTrue(Host.pumpUntil(() -> posts.size() == 1, 10000));
		JsonObject body = JsonParser.parseString(posts.get(0)).getAsJsonObject();
		assertEquals(app.getPackageName(), body.get("appkey").getAsString());
		JsonObject log = body.getAsJsonArray("logs").get(0).getAsJsonObject();
		assertEquals("60001", log.get("number").getAsString());
		assertEquals(1012, log.get("eventid").getAsInt());
		assertEquals(1, log.get("code").getAsInt());
		assertEquals("Dragon", log.get("title").getAsString());
		assertEquals("com.demo.dragon", log.get("packagename").getAsString());
		assertEquals(18, log.get("versioncode").getAsInt());
		assertEquals("/sdcard/d.gpk", log.get("path").getAsString());

		StatisticsUtils.sendLog(app, bean(1013, 1006), AnalyticsPolicy.BATCH_LAUNCH_STOP);
		service.onStartCommand(shadowOf(app).getNextStartedService(), 0, 2);
		// After a second of pumping, the count is still one, so the batch event was held back and
		// not merely slow.
		Host.pump(1000);
		assertEquals(1, posts.size());
		StatisticsUtils.endSendLog(app);
		service.onStartCommand(shadowOf(app).getNextStartedService(), 0, 3);
		assertTrue(Host.pumpUntil(() -> posts.size() == 2, 10000));
		log = JsonParser.parseString(posts.get(1)).getAsJsonObject().getAsJsonArray("logs").get(0).getAsJsonObject();
		assertEquals(1013, log.get("eventid").getAsInt());
		assertEquals(1006, log.get("code").getAsInt());
	}

	/**
	 * Every field except eventid and code is fixed, so the two posts differ only in those two;
	 * versionname is set but never checked.
	 */
	private static InstallLogBean bean(int event, int code) {
		InstallLogBean b = new InstallLogBean("60001");
		b.setEventid(event);
		b.setCode(code);
		b.setTitle("Dragon");
		b.setPackagename("com.demo.dragon");
		b.setVersionname("1.8");
		b.setVersioncode(18);
		b.setPath("/sdcard/d.gpk");
		return b;
	}
}
