/*
 * Robolectric tests of the calls the engine makes into DGKitActivity: keeping the screen on,
 * opening the browser, finding installed games, local notifications, banner placement and rewarded
 * video. Each test launches through Host, which also brings up the surface. Tests drain the main
 * looper with Host.idle before asserting, because the effects are expected only once queued UI
 * tasks have run. What the activity passes on to the engine is read back with Host.engineLog.
 */
package com.zalmevan.dgkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;

// What the engine asks of the activity.
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
public class EngineCallsTest
{
	@Test
	public void disableScreenSaverKeepsTheScreenOnOrLetsItSleep() throws Exception
	{
		DGKitActivity activity = Host.launch().get();

		activity.disableScreenSaver(true);
		Host.idle();
		// Keep-screen-on is checked on the game view, id 1.
		assertTrue(activity.findViewById(1).getKeepScreenOn());

		activity.disableScreenSaver(false);
		Host.idle();
		assertFalse(activity.findViewById(1).getKeepScreenOn());
	}

	@Test
	public void openUrlOpensTheBrowser() throws Exception
	{
		DGKitActivity activity = Host.launch().get();

		activity.openUrl("http://mobile.gamestudio.example/more");

		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals(Uri.parse("http://mobile.gamestudio.example/more"), intent.getData());
	}

	@Test
	public void hasGameInstalledLooksForTheStudiosPackage() throws Exception
	{
		DGKitActivity activity = Host.launch().get();
		PackageInfo other = new PackageInfo();
		other.packageName = "com.zalmevan.other";
		other.applicationInfo = new ApplicationInfo();
		other.applicationInfo.packageName = other.packageName;
		shadowOf(activity.getPackageManager()).installPackage(other);

		// The installed package is com.zalmevan.other, but only the short name is passed, so the
		// test expects the name to be matched under the com.zalmevan prefix.
		assertTrue(activity.HasGameInstalled("other"));
		assertFalse(activity.HasGameInstalled("missing"));
	}

	@Test
	public void localNotificationFiresAndIsCancelled() throws Exception
	{
		DGKitActivity activity = Host.launch().get();
		ShadowAlarmManager alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));

		// Five minutes ahead is 5 * 60 * 1000 = 300000 ms. The 5000 ms tolerance below covers the
		// time that passes between this line and the call.
		long nExpected = System.currentTimeMillis() + 5 * 60 * 1000;
		activity.LocalNotification_Set(5, "message");

		ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
		assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
		assertTrue(Math.abs(alarm.getTriggerAtMs() - nExpected) < 5000);

		// Sending the PendingIntent delivers the broadcast to AlarmNotification, and idle lets the
		// receiver run. The notification is then looked up under id 0, with the app name as its
		// title.
		alarm.operation.send();
		Host.idle();
		Notification notification = shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0);
		assertEquals("DGKit", notification.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("message", notification.extras.getString(Notification.EXTRA_TEXT));

		activity.LocalNotification_Set(5, "second");
		// DeleteAll must cancel every pending alarm, including the one set after the first alarm
		// fired.
		activity.LocalNotification_DeleteAll();
		assertTrue(alarms.getScheduledAlarms().isEmpty());
	}

	@Test
	public void localNotificationSlotsWrapAround() throws Exception
	{
		DGKitActivity activity = Host.launch().get();
		ShadowAlarmManager alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));

		// The loop runs NOTIFICATIONS_MAX_COUNT + 1 times, one more than there are slots. The test
		// expects the count to stay capped and "message 0" to be gone, overwritten by the last
		// one.
		for (int i = 0; i <= DGKitActivity.NOTIFICATIONS_MAX_COUNT; i++)
		{
			activity.LocalNotification_Set(i + 1, "message " + i);
		}

		List<ShadowAlarmManager.ScheduledAlarm> scheduled = alarms.getScheduledAlarms();
		assertEquals(DGKitActivity.NOTIFICATIONS_MAX_COUNT, scheduled.size());
		for (ShadowAlarmManager.ScheduledAlarm alarm : scheduled)
		{
			Intent intent = shadowOf(alarm.operation).getSavedIntent();
			assertFalse("message 0".equals(intent.getStringExtra("themessage")));
		}
	}

	@Test
	public void receivedBannerShowsWhereTheEnginePutsIt() throws Exception
	{
		DGKitActivity activity = Host.launch().get();

		activity.requestBanner(1, "unit");
		// After only two queued tasks, the test expects the banner to be attached to DGLayout but
		// still hidden. The full idle below must make it visible, so its received status arrives
		// in a later task.
		shadowOf(Looper.getMainLooper()).runOneTask();
		shadowOf(Looper.getMainLooper()).runOneTask();
		View banner = activity.findViewById(2);
		assertTrue(banner.getParent() instanceof DGLayout);
		assertEquals(View.GONE, banner.getVisibility());

		activity.setBannerPos(100, 20, true);
		Host.idle();
		assertEquals(View.VISIBLE, banner.getVisibility());
		// The banner measures 320 x 50 here. Placed at (100, 20), its right edge is 100 + 320 =
		// 420 and its bottom is 20 + 50 = 70.
		assertEquals(Arrays.asList(100, 20, 420, 70), Arrays.asList(banner.getLeft(), banner.getTop(), banner.getRight(), banner.getBottom()));

		activity.setBannerPos(400, 0, false);
		Host.idle();
		// Right-aligned at 400, the x becomes the right edge, so the left edge is 400 - 320 = 80.
		assertEquals(400, banner.getRight());
	}

	@Test
	public void newBannerReplacesTheOldAtItsSize() throws Exception
	{
		DGKitActivity activity = Host.launch().get();
		DGLayout layout = (DGLayout) activity.findViewById(1).getParent();

		activity.requestBanner(1, "unit");
		Host.idle();
		activity.requestBanner(2, "unit");
		Host.idle();

		// A second request must replace the first banner, not add to it: there are still only the
		// game view and one banner. Type 2 is expected to give a banner 468 px wide.
		assertEquals(2, layout.getChildCount());
		assertEquals(468, activity.findViewById(2).getWidth());
	}

	@Test
	public void failedOrPausedBannerIsRemoved() throws Exception
	{
		ActivityController<DGKitActivity> controller = Host.launch();
		DGKitActivity activity = controller.get();

		// An empty unit id must leave no banner at all; pausing must remove a banner that was
		// received.
		activity.requestBanner(1, "");
		Host.idle();
		assertNull(activity.findViewById(2));

		activity.requestBanner(1, "unit");
		Host.idle();
		controller.pause();
		assertNull(activity.findViewById(2));
	}

	@Test
	public void rewardedVideoReachesTheEngine() throws Exception
	{
		ActivityController<DGKitActivity> controller = Host.launch();
		DGKitActivity activity = controller.get();
		activity.adcolonyConfigure("app", "zone");
		Host.idle();
		// Configuring is expected to report the zone as available to the engine.
		assertTrue(Host.engineLog(activity).contains("NativeOnAdColonyAdAvailabilityChange(true, zone)"));

		activity.adcolonyShowVideo();
		Host.idle();
		List<String> log = Host.engineLog(activity);
		// The last three lines must be exactly start, reward granted, then attempt finished, in
		// that order.
		assertEquals(Arrays.asList("NativeOnAdColonyAdStarted()", "NativeOnAdColonyV4VCReward(true)", "NativeOnAdColonyAdAttemptFinished()"),
				log.subList(log.size() - 3, log.size()));
	}

	@Test
	public void pausedAdColonyPlaysNothingAndIsConfiguredOnce() throws Exception
	{
		ActivityController<DGKitActivity> controller = Host.launch();
		DGKitActivity activity = controller.get();

		activity.adcolonyConfigure("app", "zone");
		Host.idle();
		controller.pause();
		// While paused, the second configure must add nothing to the log, and a show request must
		// only report that the attempt finished.
		activity.adcolonyConfigure("other app", "other zone");
		activity.adcolonyShowVideo();
		Host.idle();
		List<String> log = Host.engineLog(activity);
		assertEquals(Arrays.asList("NativeOnPause()", "NativeOnAdColonyAdAttemptFinished()"), log.subList(log.size() - 2, log.size()));

		controller.resume();
		activity.adcolonyShowVideo();
		Host.idle();
		// After resume, a video starts again.
		assertTrue(Host.engineLog(activity).contains("NativeOnAdColonyAdStarted()"));
	}
}
