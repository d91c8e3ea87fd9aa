/*
 * Exercises the reminder path end to end. A boot broadcast makes the app start its service, the
 * service schedules a repeating alarm, and firing that alarm through the shadow AlarmManager posts
 * notifications. appInFront fakes the importance of the app's own process, and posted gathers the
 * ticker texts of all posted notifications in sorted order. alarmGoesOff depends on boot having
 * run first, since the alarm exists only after the service starts.
 */
package th.co.fenmeren.bestbefore;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Process;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import th.co.fenmeren.bestbefore.activity.ListItemActivity;
import th.co.fenmeren.bestbefore.activity.SplashScreen;
import th.co.fenmeren.bestbefore.content.ExpireFood;
import th.co.fenmeren.bestbefore.content.FoodItem;
import th.co.fenmeren.bestbefore.notification.BestBeforeService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 15 and 16: the daily alarm, its reminders and the service that sets it. */
public class ReminderTest extends AppTest {

    private AlarmManager alarms() {
        return (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
    }

    private NotificationManager notifications() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** Boots the device: StartUpReceiver starts the service, which sets the daily alarm. */
    private ServiceController<BestBeforeService> boot() {
        // The looper is idled so the broadcast reaches its receiver and the service start is
        // recorded. The service is then built from that recorded intent and run through onCreate
        // and onStartCommand with flags 0 and start id 1.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        ShadowLooper.idleMainLooper();
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(BestBeforeService.class.getName(), start.getComponent().getClassName());
        return Robolectric.buildService(BestBeforeService.class, start).create().startCommand(0, 1);
    }

    /**
     * Replaces the process list with one entry for this pid. Foreground importance stands for the
     * app being in front, and service importance stands for it being in the background.
     */
    private void appInFront(boolean front) {
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(
                app.getPackageName(), Process.myPid(), null);
        process.importance = front ? ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                : ActivityManager.RunningAppProcessInfo.IMPORTANCE_SERVICE;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setProcesses(Collections.singletonList(process));
    }

    /**
     * Fires the next scheduled alarm and idles the looper, so the receiver's work has finished
     * before the test asserts.
     */
    private void alarmGoesOff() {
        ShadowAlarmManager shadow = shadowOf(alarms());
        shadow.fireAlarm(shadow.peekNextScheduledAlarm());
        ShadowLooper.idleMainLooper();
    }

    /**
     * Ticker text identifies each notification, and sorting removes any dependence on posting
     * order or notification ids.
     */
    private List<String> posted() {
        List<String> texts = new ArrayList<String>();
        for (Notification notification : shadowOf(notifications()).getAllNotifications()) {
            texts.add(notification.tickerText.toString());
        }
        Collections.sort(texts);
        return texts;
    }

    @Test
    public void bootSetsTheDailyTenOClockAlarmAndTheStopBroadcastCancelsIt() {
        ServiceController<BestBeforeService> service = boot();
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms()).peekNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.getTriggerAtMs());
        assertEquals(10, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(0, at.get(Calendar.MINUTE));

        app.sendBroadcast(new Intent(BestBeforeService.ACTION));
        ShadowLooper.idleMainLooper();
        assertEquals(1, shadowOf(alarms()).getScheduledAlarms().size());

        app.sendBroadcast(new Intent(BestBeforeService.ACTION).putExtra("RQS", BestBeforeService.RQS_STOP_SERVICE));
        ShadowLooper.idleMainLooper();
        assertTrue(shadowOf(alarms()).getScheduledAlarms().isEmpty());
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }

    @Test
    public void alarmRemindsOncePerThresholdOfAlertedPendingItemsOnlyWhileTheAppIsNotInFront() throws Exception {
        // Pending items at 0, 1, 2, 3, 5, 7 and 30 days, plus a done item and Oil with its alert
        // switched off. Only the 0, 1, 2, 3, 7 and 30 day items are expected to post, so 5 days is
        // not a reminder point. The empty name becomes "Your item" and 1 day stays singular.
        storeItems("", 0, false, "Milk", 1, false, "Egg", 2, false, "Ham", 3, false, "Jam", 5, false,
                "Tea", 7, false, "Rice", 30, false, "Done", 3, true, "Oil", 2, false);
        // getAll is looked up by item id, so this fetches id 8, Oil, the ninth stored item;
        // setFoodItem stores the alert change.
        FoodItem oil = ExpireFood.getInstance().getAll().get(8);
        oil.setAlert(false);
        ExpireFood.getInstance().setFoodItem(oil);
        boot();
        appInFront(true);
        alarmGoesOff();
        // Nothing is posted while the app is in front.
        assertTrue(posted().isEmpty());

        appInFront(false);
        alarmGoesOff();
        assertEquals(List.of("Egg will be expired 2 days.", "Ham will be expired 3 days.",
                "Milk will be expired 1 day.", "Rice will be expired 30 days.",
                "Tea will be expired 7 days.", "Your item will be expired today."), posted());
        // The notification posted under id 1 is Milk's, and its content intent must open the
        // splash screen.
        Notification milk = shadowOf(notifications()).getNotification(1);
        Intent opens = shadowOf(milk.contentIntent).getSavedIntent();
        assertEquals(SplashScreen.class.getName(), opens.getComponent().getClassName());

        // Clearing the notifications and firing again posts nothing, so each item reminds only
        // once at a given day count.
        notifications().cancelAll();
        alarmGoesOff();
        assertTrue(posted().isEmpty());
    }

    @Test
    public void openingAScreenClearsTheReminders() throws Exception {
        storeItems("Milk", 1, false);
        boot();
        appInFront(false);
        alarmGoesOff();
        assertEquals(1, posted().size());

        // Starting the app cancels any reminders already posted.
        startApp();
        assertTrue(posted().isEmpty());
    }

    @Test
    public void listLeftInTheBackgroundStillShowsItsItemsAfterTheAlarm() throws Exception {
        storeItems("Milk", 1, false, "Jam", 20, false);
        ActivityController<ListItemActivity> list = startAppPastTutorials();
        list.pause().stop();
        // The task list holds the app's own task, as it does now whether the app is in front or not.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = list.get().getComponentName();
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setTasks(Collections.singletonList(task));
        boot();
        appInFront(false);
        alarmGoesOff();
        assertEquals(1, posted().size());

        list.restart().resume();
        assertEquals(2, list.get().myListView.getAdapter().getCount());
        assertTrue(list.get().myListView.isShown());
    }
}
