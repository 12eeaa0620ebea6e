/*
 * Robolectric tests of the weekly notices: SDKRegistTimeNotice stores notices in mNoticeInfoMap,
 * pausing the activity turns each into an alarm, and resuming or a fresh launch cancels every
 * alarm and clears all notifications. A fired alarm's broadcast to BroadcastReceiverDemo posts a
 * notification that reopens the game. Each test starts from the activity that launch sets up and
 * reads alarms and notifications from the shadow services, so the results come from the real
 * activity code and not from the test.
 */
package com.qk.game.yxjq;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.text.format.DateUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.time.Duration;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NoticeTest {
	private ActivityController<UnityPlayerActivity> controller;
	private UnityPlayerActivity activity;
	private AlarmManager alarms;
	private NotificationManager notifications;

	@Before
	public void launch() {
		// setup runs create, start, resume and visible, so each test begins from a resumed
		// activity with no alarms scheduled.
		controller = Robolectric.buildActivity(UnityPlayerActivity.class).setup();
		activity = controller.get();
		alarms = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
		notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	@After
	public void finishSplash() {
		// SplashUtils is a singleton: the next launch finds it as this one did once the splash ends.
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(6));
	}

	/**
	 * The list is read again after every step, so a cancellation shows up as a shorter list.
	 */
	private List<ScheduledAlarm> scheduled() {
		return shadowOf(alarms).getScheduledAlarms();
	}

	private static Intent broadcastOf(ScheduledAlarm alarm) {
		// The alarm's PendingIntent keeps the intent it was made with, which carries the id and
		// message extras that the receiver reads.
		return shadowOf(alarm.operation).getSavedIntent();
	}

	private static Calendar at(long millis) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(millis);
		return calendar;
	}

	/**
	 * Checks only the local weekday and clock fields of the trigger time, so the date itself may
	 * be any week that falls on that weekday.
	 */
	private static void assertFires(ScheduledAlarm alarm, int week, int hour, int min, int sec) {
		Calendar at = at(alarm.getTriggerAtMs());
		assertEquals(week, at.get(Calendar.DAY_OF_WEEK));
		assertEquals(hour, at.get(Calendar.HOUR_OF_DAY));
		assertEquals(min, at.get(Calendar.MINUTE));
		assertEquals(sec, at.get(Calendar.SECOND));
	}

	/**
	 * Looks the notification up by the id it was posted under and checks that its body text is the
	 * message.
	 */
	private Notification postedNotice(int id, String message) {
		Notification notification = shadowOf(notifications).getNotification(id);
		assertEquals(message, notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		return notification;
	}

	@Test
	public void registeringAnIdAgainOverwritesIt() {
		// The second call under id 1 replaces the first entry, so the one alarm carries the second
		// weekday, time and message.
		activity.SDKRegistTimeNotice(1, Calendar.MONDAY, 8, 0, 0, 0, "old");
		activity.SDKRegistTimeNotice(1, Calendar.FRIDAY, 20, 30, 15, 0, "new");
		assertEquals(1, activity.mNoticeInfoMap.size());

		// Registering alone schedules nothing; pausing turns the map entries into alarms.
		controller.pause();
		assertEquals(1, scheduled().size());
		assertFires(scheduled().get(0), Calendar.FRIDAY, 20, 30, 15);
		assertEquals("new", broadcastOf(scheduled().get(0)).getStringExtra("message"));
	}

	@Test
	public void pauseSchedulesEachNoticeAtItsNextWeekdayAndTime() {
		controller.pause();
		assertTrue(scheduled().isEmpty());
		controller.resume();

		// before and after bracket the pause, so every trigger time must lie from before up to
		// just under a week after after.
		long before = System.currentTimeMillis();
		int today = at(before).get(Calendar.DAY_OF_WEEK);
		// Midnight today has passed and moves a week ahead; 23:59:59 today is still to come.
		activity.SDKRegistTimeNotice(1, today, 0, 0, 0, 0, "past");
		activity.SDKRegistTimeNotice(2, today, 23, 59, 59, 0, "later");
		controller.pause();
		long after = System.currentTimeMillis();

		// Pausing empties the map once its notices are scheduled.
		assertTrue(activity.mNoticeInfoMap.isEmpty());
		assertEquals(2, scheduled().size());
		for (ScheduledAlarm alarm : scheduled()) {
			Intent broadcast = broadcastOf(alarm);
			int id = broadcast.getIntExtra("id", -1);
			assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
			// The repeat interval is one day, even though the first trigger is chosen by weekday.
			assertEquals(DateUtils.DAY_IN_MILLIS, alarm.getIntervalMs());
			assertTrue(alarm.getTriggerAtMs() >= before);
			assertTrue(alarm.getTriggerAtMs() < after + DateUtils.WEEK_IN_MILLIS);
			// Id 1 must fire at 00:00:00 and id 2 at 23:59:59, both on today's weekday.
			assertFires(alarm, today, id == 1 ? 0 : 23, id == 1 ? 0 : 59, id == 1 ? 0 : 59);
			assertEquals(id == 1 ? "past" : "later", broadcast.getStringExtra("message"));
			assertEquals("YXJQ_CLOCK", broadcast.getAction());
			assertEquals(BroadcastReceiverDemo.class.getName(), broadcast.getComponent().getClassName());
		}
	}

	@Test
	public void resumeAndFreshStartCancelEveryScheduledAlarmAndClearNotifications() {
		activity.SDKRegistTimeNotice(1, Calendar.MONDAY, 8, 0, 0, 0, "one");
		activity.SDKRegistTimeNotice(3, Calendar.MONDAY, 9, 0, 0, 0, "three");
		controller.pause();
		assertEquals(2, scheduled().size());
		// Notice 5 is posted directly rather than by an alarm, to show that resuming clears every
		// notification and not only those the alarms posted.
		notifications.notify(5, new Notification.Builder(activity).setSmallIcon(R.drawable.app_icon).build());

		controller.resume();
		assertEquals(0, shadowOf(notifications).size());
		assertTrue(activity.mNoticeInfoMap.isEmpty());
		assertTrue(scheduled().isEmpty());

		// A new launch finds the alarms that an earlier session scheduled.
		activity.SDKRegistTimeNotice(4, Calendar.MONDAY, 8, 0, 0, 0, "four");
		// A full teardown and splash wait, after which the alarm for id 4 is still scheduled.
		controller.pause().stop().destroy();
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(6));
		assertEquals(1, scheduled().size());
		// The new instance never registered id 4, yet its launch leaves no alarm at all.
		Robolectric.buildActivity(UnityPlayerActivity.class).setup();
		assertTrue(scheduled().isEmpty());
	}

	@Test
	public void firedAlarmPostsNoticeThatReopensGame() throws Exception {
		activity.SDKRegistTimeNotice(7, Calendar.MONDAY, 8, 0, 0, 0, "hello");
		controller.pause();
		// Sending the PendingIntent stands in for the alarm firing, and idling the looper delivers
		// the broadcast.
		scheduled().get(0).operation.send();
		shadowOf(getMainLooper()).idle();

		Notification notification = postedNotice(7, "hello");
		assertEquals(activity.getString(R.string.app_name),
				notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("hello", notification.tickerText.toString());
		assertEquals(R.drawable.app_icon, notification.getSmallIcon().getResId());
		Intent open = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(UnityPlayerActivity.class.getName(), open.getComponent().getClassName());
		// Only these two bits are checked, so other flags may also be set.
		int flags = Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP;
		assertEquals(flags, open.getFlags() & flags);

		// The same id replaces the notice; with no id it is posted as 0.
		Intent again = new Intent("YXJQ_CLOCK").setClass(activity, BroadcastReceiverDemo.class);
		// Each copy of again gets its own extras, so the two broadcasts don't share them.
		activity.sendBroadcast(new Intent(again).putExtra("id", 7).putExtra("message", "again"));
		activity.sendBroadcast(new Intent(again).putExtra("message", "no id"));
		shadowOf(getMainLooper()).idle();
		// Two notifications in all: id 7 was replaced in place and id 0 is new.
		assertEquals(2, shadowOf(notifications).size());
		postedNotice(7, "again");
		postedNotice(0, "no id");
	}
}
