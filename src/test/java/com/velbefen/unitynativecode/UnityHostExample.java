/*
 * Drives the native side the way the Unity host would, printing each step instead of asserting: it
 * logs, schedules three alarms, fires one so its notification and follow-up alarm appear, clears
 * all alarms and shows an error toast. The activity built first is both
 * UnityPlayer.currentActivity and the source of the alarm and notification services, so it is set
 * before any static call. The result to read is the System.out output, including each line
 * UnitySendMessage prints.
 */
package com.velbefen.unitynativecode;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.unity3d.player.UnityPlayer;
import com.velbefen.unitynativecode.common.log.Log;
import com.velbefen.unitynativecode.notification.AlarmReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Date;

/**
 * Plays Unity's part: its player activity sets currentActivity, its scripts call the static
 * methods, and Android (here Robolectric) delivers the alarms. Run: mvn -B test -Dtest=UnityHostExample
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {
    private static void printAlarms(ShadowAlarmManager alarms) {
        for (ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            // The saved intent's action tells which type the alarm belongs to, and the trigger
            // time prints as a date to compare with the "now" line.
            System.out.println("  alarm " + shadowOf(alarm.operation).getSavedIntent().getAction()
                    + " at " + new Date(alarm.getTriggerAtMs()));
        }
    }

    @Test
    public void run() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Set before the first static call, as Unity's player would, since the static methods run
        // with no context passed in.
        UnityPlayer.currentActivity = activity;
        ShadowAlarmManager alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));

        System.out.println("== Log.info");
        Log.info("Unity host started");

        System.out.println("== startAlarm: daily type 1, weekly type 21, type 7 with no case");
        AlarmReceiver.startAlarm("Energy is full", 60, true, 1);
        AlarmReceiver.startAlarm("War begins", 120, false, 21);
        // printAlarms below shows which of these three calls actually scheduled something.
        AlarmReceiver.startAlarm("Never set", 30, true, 7);
        System.out.println("now " + new Date());
        printAlarms(alarms);

        System.out.println("== the next alarm fires");
        // Firing only delivers the pending intent; the receiver's notification and its next alarm
        // appear once idleMainLooper runs the queued work.
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        ShadowLooper.idleMainLooper();
        NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification notification : shadowOf(notifications).getAllNotifications()) {
            System.out.println("  notification \"" + notification.extras.getCharSequence(Notification.EXTRA_TITLE)
                    + "\": \"" + notification.extras.getCharSequence(Notification.EXTRA_TEXT) + "\"");
        }
        printAlarms(alarms);

        System.out.println("== clearAlarm");
        AlarmReceiver.clearAlarm();
        // Expected to print 0, since clearAlarm cancels the alarm of every type.
        System.out.println("  alarms left: " + alarms.getScheduledAlarms().size());

        System.out.println("== Log.ShowErrorMessage");
        Log.ShowErrorMessage(activity, "Could not reach the server");
        // The toast is recorded only after the queued main-looper work runs.
        ShadowLooper.idleMainLooper();
        System.out.println("  toast: " + ShadowToast.getTextOfLatestToast());
    }
}
