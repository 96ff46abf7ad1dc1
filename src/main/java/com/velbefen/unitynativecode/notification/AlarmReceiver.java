/*
 * Schedules exact wake-up alarms that later post a notification, and re-arms each alarm when it
 * fires. A caller picks a type code, which maps to one broadcast action, and the label, repeat
 * flag and type travel with it as extras. When the broadcast arrives, onReceive shows the label in
 * a notification. It then schedules the same alarm again, one day later if it repeats daily or one
 * week later otherwise. clearAlarm cancels every known action at once, and the static
 * receiverContext lets rescheduling run when no Unity activity exists.
 */
package com.velbefen.unitynativecode.notification;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;

import com.velbefen.unitynativecode.common.log.Log;
import com.unity3d.player.UnityPlayer;

import java.util.Calendar;

public final class AlarmReceiver extends BroadcastReceiver {
    /**
     * Each action identifies one alarm, and clearAlarm and startAlarm both build their
     * PendingIntents from these, so scheduling and cancelling must use the same strings.
     */
    public static final String ACTION_SEND_TEST = "SUPER_TANK_ACTION_SEND_TEST";
    public static final String ACTION_SEND_BUJI1 = "SUPER_TANK_ACTION_SEND_BUJI1";
    public static final String ACTION_SEND_BUJI2 = "SUPER_TANK_ACTION_SEND_BUJI2";
    public static final String ACTION_SEND_BUJI3 = "SUPER_TANK_ACTION_SEND_BUJI3";
    public static final String ACTION_SEND_ZHUANGJIAMONSTER = "SUPER_TANK_ACTION_SEND_ZHUANGJIAMONSTER";
    public static final String ACTION_SEND_JUNTUANWARTUESDAY1 = "SUPER_TANK_ACTION_SEND_JUNTUANWARTUESDAY1";
    public static final String ACTION_SEND_JUNTUANWARTUESDAY2 = "SUPER_TANK_ACTION_SEND_JUNTUANWARTUESDAY2";
    public static final String ACTION_SEND_JUNTUANWARFRIDAY1 = "SUPER_TANK_ACTION_SEND_JUNTUANWARFRIDAY1";
    public static final String ACTION_SEND_JUNTUANWARFRIDAY2 = "SUPER_TANK_ACTION_SEND_JUNTUANWARFRIDAY2";

    /**
     * Type codes accepted by startAlarm, each mapping to exactly one action above; any other value
     * schedules nothing.
     */
    private static final int NOTIFICATION_TYPE_TEST = 0;
    private static final int NOTIFICATION_TYPE_BUJI1 = 1;
    private static final int NOTIFICATION_TYPE_BUJI2 = 2;
    private static final int NOTIFICATION_TYPE_BUJI3 = 3;
    private static final int NOTIFICATION_TYPE_ZHUANGJIAMONSTER = 11;
    private static final int NOTIFICATION_TYPE_JUNTUANWARTUESDAY1 = 21;
    private static final int NOTIFICATION_TYPE_JUNTUANWARTUESDAY2 = 22;
    private static final int NOTIFICATION_TYPE_JUNTUANWARFRIDAY1 = 23;
    private static final int NOTIFICATION_TYPE_JUNTUANWARFRIDAY2 = 24;

    // Set by onReceive, so a fired alarm is rescheduled even when no Unity activity exists.
    private static Context receiverContext;

    /**
     * Cancelling works because a PendingIntent matches on action and request code, not extras, so
     * an Intent carrying only the action finds the one startAlarm set. It uses the current Unity
     * activity as its context, so one must exist.
     */
    public static void clearAlarm() {
        Log.debug("~~~~~~~~~~~~~~~~~~~~~~~clearAlarm  start~~~~~~~~~~~~~~~~~~~~~~~~");
	Activity activity = UnityPlayer.currentActivity;
	// Every alarm uses request code 0, so the action alone tells the nine PendingIntents apart.
	PendingIntent pendingIntent_test = PendingIntent.getBroadcast(activity, 0, new Intent(ACTION_SEND_TEST), 0);	
        PendingIntent pendingIntent_buji1 = PendingIntent.getBroadcast(activity, 0, new Intent(ACTION_SEND_BUJI1), 0);
        PendingIntent pendingIntent_buji2 = PendingIntent.getBroadcast(activity, 0, new Intent(ACTION_SEND_BUJI2), 0);
        PendingIntent pendingIntent_buji3 = PendingIntent.getBroadcast(activity, 0, new Intent(ACTION_SEND_BUJI3), 0);
        PendingIntent pendingIntent_zhuangjiamonster = PendingIntent.getBroadcast(activity, 0, new Intent(ACTION_SEND_ZHUANGJIAMONSTER), 0);
        PendingIntent pendingIntent_juntuanwartuesday1 = PendingIntent.getBroadcast(activity, 0, new Intent(ACTION_SEND_JUNTUANWARTUESDAY1), 0);
        PendingIntent pendingIntent_juntuanwartuesday2 = PendingIntent.getBroadcast(activity, 0, new Intent(ACTION_SEND_JUNTUANWARTUESDAY2), 0);
        PendingIntent pendingIntent_juntuanwarfriday1 = PendingIntent.getBroadcast(activity, 0, new Intent(ACTION_SEND_JUNTUANWARFRIDAY1), 0);
        PendingIntent pendingIntent_juntuanwarfriday2 = PendingIntent.getBroadcast(activity, 0, new Intent(ACTION_SEND_JUNTUANWARFRIDAY2), 0);
        AlarmManager am = (AlarmManager) activity.getSystemService(Activity.ALARM_SERVICE);
	am.cancel(pendingIntent_test);
        am.cancel(pendingIntent_buji1);
        am.cancel(pendingIntent_buji2);
        am.cancel(pendingIntent_buji3);
        am.cancel(pendingIntent_zhuangjiamonster);
        am.cancel(pendingIntent_juntuanwartuesday1);
        am.cancel(pendingIntent_juntuanwartuesday2);
        am.cancel(pendingIntent_juntuanwarfriday1);
        am.cancel(pendingIntent_juntuanwarfriday2);
	
        Log.debug("~~~~~~~~~~~~~~~~~~~~~~~clearAlarm  end~~~~~~~~~~~~~~~~~~~~~~~~");
    }

    /**
     * delaySeconds is added to the current wall-clock time, so 3600 sets the alarm one hour from
     * now; type must be one of the NOTIFICATION_TYPE codes.
     */
    public static void startAlarm(String desc, int delaySeconds, boolean isRepeatDay, int type) {
        Log.debug("~~~~~~~~~~~~~~~~~~~~~~~startAlarm  start~~~~~~~~~~~~~~~~~~~~~~~~");
        // Prefers the live Unity activity; when the process was started for a broadcast, it falls
        // back to the application context saved by onReceive.
        Context context = UnityPlayer.currentActivity != null ? UnityPlayer.currentActivity : receiverContext;
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        calendar.add(Calendar.SECOND, delaySeconds); // accept seconds
        AlarmManager am = (AlarmManager) context.getSystemService(Activity.ALARM_SERVICE);
	
	
	Intent intent = null;
	// Unknown type codes reach the default branch and return before any alarm is set.
	switch(type){
		case AlarmReceiver.NOTIFICATION_TYPE_TEST:
		{
			intent = new Intent(ACTION_SEND_TEST);
		}
		break;
	        case AlarmReceiver.NOTIFICATION_TYPE_BUJI1:
		{
			intent = new Intent(ACTION_SEND_BUJI1);
		}
		break;
	        case AlarmReceiver.NOTIFICATION_TYPE_BUJI2:
		{
			intent = new Intent(ACTION_SEND_BUJI2);
		}
		break;
	        case AlarmReceiver.NOTIFICATION_TYPE_BUJI3:
		{
			intent = new Intent(ACTION_SEND_BUJI3);
		}
		break;
	        case AlarmReceiver.NOTIFICATION_TYPE_ZHUANGJIAMONSTER:
		{
			intent = new Intent(ACTION_SEND_ZHUANGJIAMONSTER);
		}
		break;
	        case AlarmReceiver.NOTIFICATION_TYPE_JUNTUANWARTUESDAY1:
		{
			intent = new Intent(ACTION_SEND_JUNTUANWARTUESDAY1);
		}
		break;
	        case AlarmReceiver.NOTIFICATION_TYPE_JUNTUANWARTUESDAY2:
		{
			intent = new Intent(ACTION_SEND_JUNTUANWARTUESDAY2);
		}
		break;
	        case AlarmReceiver.NOTIFICATION_TYPE_JUNTUANWARFRIDAY1:
		{
			intent = new Intent(ACTION_SEND_JUNTUANWARFRIDAY1);
		}
		break;
	        case AlarmReceiver.NOTIFICATION_TYPE_JUNTUANWARFRIDAY2:
		{
			intent = new Intent(ACTION_SEND_JUNTUANWARFRIDAY2);
		}
		break; 	        
		default:
		{
			return;
		}
		
	}
	// Lets the broadcast reach the app even when its package is in the stopped state.
	intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        // onReceive reads these extras back to build the notification and to schedule the next
        // alarm.
        intent.putExtra("str_label", desc);
        intent.putExtra("bool_isRepeatDay", isRepeatDay);
        intent.putExtra("int_type", type);
        // Because the request code is 0 and the action is per type, scheduling a type again
        // replaces that type's earlier alarm instead of adding another.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, 0);
	// RTC_WAKEUP wakes the device at the wall-clock time, and setExact asks for delivery at that
	// time, not within a batched window.
	am.setExact(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
        Log.debug("~~~~~~~~~~~~~~~~~~~~~~~startAlarm  end~~~~~~~~~~~~~~~~~~~~~~~~");
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null)
            return;
        String action = intent.getAction();
        String desc = intent.getStringExtra("str_label");
        boolean isRepeatDay = intent.getBooleanExtra("bool_isRepeatDay", false);
	// A missing type extra defaults to 0, the test type.
	int type = intent.getIntExtra("int_type", 0);
        // doNotify catches its own exceptions, so the rescheduling below still runs if the
        // notification fails.
        doNotify(context, desc);
        // Non-daily alarms repeat weekly: 7 * 24 * 60 * 60 = 604800 seconds, while daily ones use
        // 86400.
        int delaySeconds = 7 * 24 * 60 * 60;
        if (isRepeatDay) {
            delaySeconds = 24 * 60 * 60;
        }
        // If the process was started just for this broadcast, no Unity activity exists and the
        // next alarm is set through the receiver's context.
        receiverContext = context.getApplicationContext();
        // Re-arming keeps the same label, repeat flag and type, so the alarm keeps firing until
        // clearAlarm cancels it.
        AlarmReceiver.startAlarm(desc, delaySeconds, isRepeatDay, type);
    }

    private void doNotify(Context context, String desc) {
        Log.debug("~~~~~~~~~~~~~~~~~~~~~~~doNotify  start~~~~~~~~~~~~~~~~~~~~~~~~");
        ApplicationInfo applicationInfo = context.getApplicationInfo();
        if (applicationInfo != null) {
            try {
                // This lookup can throw NameNotFoundException, which the catch below handles by
                // logging and skipping the notification.
                ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(applicationInfo.packageName, PackageManager.GET_META_DATA);
                if (appInfo == null)
                    return;
                String title = context.getPackageManager().getApplicationLabel(appInfo).toString();
                NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                Notification.Builder builder = new Notification.Builder(context);

                // Tapping opens the current Unity activity class, or the app's launch activity when
                // none exists.
                Intent openIntent = UnityPlayer.currentActivity != null ? new Intent(context, UnityPlayer.currentActivity.getClass()) : context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
                // FLAG_UPDATE_CURRENT makes an existing matching PendingIntent take this intent's
                // data instead of being reused unchanged.
                PendingIntent contentIntent = PendingIntent.getActivity(context, 0, openIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                builder.setContentIntent(contentIntent)
                        .setSmallIcon(applicationInfo.icon).setLargeIcon(BitmapFactory.decodeResource(context.getResources(), applicationInfo.icon)).setTicker(title).setWhen(System.currentTimeMillis())
                        .setAutoCancel(true).setContentTitle(title).setContentText(desc);
                Notification notification = builder.build();
                // Overwrites defaults with sound only, so the notification plays the default
                // sound.
                notification.defaults = Notification.DEFAULT_SOUND;
                // Every notification posts under id 1, so a newer one replaces any older one still
                // showing.
                notificationManager.notify(NOTIFICATION_TYPE_BUJI1, notification);
                Log.debug("~~~~~~~~~~~~~~~~~~~~~~~doNotify  end~~~~~~~~~~~~~~~~~~~~~~~~");

            } catch (Exception e) {
                // Any failure while building or posting the notification is logged, and the
                // notification is skipped.
                Log.debug("GetAppName Error!");
            }
        }

    }
}
