/*
 * Checks AlarmReceiver's scheduling against Robolectric's alarm and notification shadows. Each
 * test builds a fresh activity and sets it as UnityPlayer.currentActivity, then schedules alarms
 * by type. Where needed it fires one and runs the main looper so the receiver posts its
 * notification and sets the next alarm. alarmAfter finds an alarm by its intent action and bounds
 * its trigger time by clock readings taken around the scheduling.
 */
package com.velbefen.unitynativecode.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class AlarmReceiverTest {
    private Activity activity;
    private ShadowAlarmManager alarms;

    @Before
    public void startUnityActivity() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        UnityPlayer.currentActivity = activity;
        alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
    }

    private static String actionOf(ScheduledAlarm alarm) {
        return shadowOf(alarm.operation).getSavedIntent().getAction();
    }

    /** Returns the pending alarm for the action, after asserting it is set delaySeconds after a moment in [before, now]. */
    private ScheduledAlarm alarmAfter(String action, long before, int delaySeconds) {
        long after = System.currentTimeMillis();
        for (ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            if (actionOf(alarm).equals(action)) {
                // The trigger was computed at some moment between before and after, so it lies in
                // [before + delay, after + delay]; for 90 seconds each bound moves by 90,000 ms.
                assertTrue(alarm.getTriggerAtMs() >= before + delaySeconds * 1000L);
                assertTrue(alarm.getTriggerAtMs() <= after + delaySeconds * 1000L);
                return alarm;
            }
        }
        // Reached when no scheduled alarm carries the action, as for a type that set nothing.
        throw new AssertionError("no alarm for " + action);
    }

    @Test
    public void startAlarmSchedulesExactWakeupForTheTypesAction() {
        long before = System.currentTimeMillis();
        AlarmReceiver.startAlarm("Monster is back", 90, true, 11);
        // Type 4 sets no alarm, which the size check of 1 proves.
        AlarmReceiver.startAlarm("No such type", 90, true, 4);
        assertEquals(1, alarms.getScheduledAlarms().size());
        ScheduledAlarm alarm = alarmAfter(AlarmReceiver.ACTION_SEND_ZHUANGJIAMONSTER, before, 90);
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        // WINDOW_EXACT means the alarm was set for an exact time rather than a batched window.
        assertEquals(ShadowAlarmManager.WINDOW_EXACT, alarm.getWindowLengthMs());
    }

    @Test
    public void clearAlarmCancelsEveryType() {
        for (int type : new int[] {0, 1, 2, 3, 11, 21, 22, 23, 24}) {
            AlarmReceiver.startAlarm("desc", 60, false, type);
        }
        // Nine calls yield nine alarms, so no type's alarm replaced another's.
        assertEquals(9, alarms.getScheduledAlarms().size());
        AlarmReceiver.clearAlarm();
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }

    @Test
    public void firedAlarmNotifiesAndSetsTheNextOneADayOrAWeekLater() {
        NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        AlarmReceiver.startAlarm("Energy is full", 1, true, 1);
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        // Read after firing but before the looper runs, so the next alarm, set while the receiver
        // runs, falls inside alarmAfter's window.
        long before = System.currentTimeMillis();
        ShadowLooper.idleMainLooper();
        Notification notification = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("Game", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Energy is full", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        int icon = activity.getApplicationInfo().icon;
        // A non-zero icon keeps the next check from passing just because both values are 0.
        assertNotEquals(0, icon);
        assertEquals(icon, notification.icon);
        // Type 1 is set again 86,400 s (one day) after firing, while type 23 below is set 604,800
        // s (one week) later.
        alarmAfter(AlarmReceiver.ACTION_SEND_BUJI1, before, 24 * 60 * 60);

        AlarmReceiver.startAlarm("War on Friday", 1, false, 23);
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        before = System.currentTimeMillis();
        ShadowLooper.idleMainLooper();
        alarmAfter(AlarmReceiver.ACTION_SEND_JUNTUANWARFRIDAY1, before, 7 * 24 * 60 * 60);
    }

    @Test
    public void alarmFiredWithNoUnityActivityStillNotifiesAndReschedules() {
        // The host app's launcher activity, which the killed process no longer has running.
        ComponentName launcher = new ComponentName(activity, Activity.class);
        // The MAIN/LAUNCHER filter makes the activity the package's launch target, which the
        // notification must open when no Unity activity is left.
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(launcher, filter);
        AlarmReceiver.startAlarm("Energy is full", 1, false, 2);
        // Cleared only after scheduling, so startAlarm had an activity while the receiver runs
        // with none.
        UnityPlayer.currentActivity = null;
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        long before = System.currentTimeMillis();
        ShadowLooper.idleMainLooper();
        NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(notifications).getAllNotifications().get(0);
        // The notification's tap intent targets the launcher found through the package manager,
        // and type 2 is still set again a week later.
        assertEquals(launcher, shadowOf(notification.contentIntent).getSavedIntent().getComponent());
        alarmAfter(AlarmReceiver.ACTION_SEND_BUJI2, before, 7 * 24 * 60 * 60);
    }
}
