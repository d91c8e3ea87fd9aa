/*
 * Keeps a daily alarm that broadcasts to NotificationReceiver at notify_hour:notify_minute, 10:00
 * by default, and can be stopped by a broadcast. Each onStart registers NotifyServiceReceiver for
 * ACTION and replaces any earlier alarm; a broadcast carrying RQS_STOP_SERVICE cancels the alarm
 * and stops the service, and onDestroy unregisters the receiver.
 */
package th.co.fenmeren.bestbefore.notification;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.util.Log;

import java.util.Calendar;

public class BestBeforeService extends Service
{

    public static final int RQS_STOP_SERVICE = 1;
    public static final String ACTION = "BestBeforeServiceAction";
    private static final String TAG = "BBService";
    private static BestBeforeService instance = null;

    NotifyServiceReceiver notifyServiceReceiver;
    public int notify_hour = 10;
    public int notify_minute = 0;

    AlarmManager am;
    PendingIntent pi;

    public static BestBeforeService getInstance()
    {
        if (instance == null)
        {
            instance = new BestBeforeService();
        }
        return instance;
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        return null;
    }

    public void onCreate()
    {
        notifyServiceReceiver = new NotifyServiceReceiver();
        super.onCreate();
    }

    public void onStart(Intent intent, int startid)
    {

        //register notifyServiceReceiver
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ACTION);
        registerReceiver(notifyServiceReceiver, intentFilter);

        // Start alarm by setting up an intent to broadcast and action
		Intent i = new Intent(this, NotificationReceiver.class);
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		Calendar cal = Calendar.getInstance();
        // Sets today's date at the notify time; if that time has already passed, the first trigger
        // lies in the past and AlarmManager delivers it at once before repeating daily.
        cal.set(Calendar.MINUTE,notify_minute);
        cal.set(Calendar.HOUR_OF_DAY,notify_hour);
        cal.set(Calendar.SECOND, 0);

		// The same target, request code 0 and FLAG_UPDATE_CURRENT give the same PendingIntent on
		// every start, which is what lets cancel remove the alarm set by an earlier start.
		pi = PendingIntent.getBroadcast(this, 0, i, PendingIntent.FLAG_UPDATE_CURRENT);
		am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);

        // Remove old alarm
        am.cancel(pi);

		// Set up new daily alarm
		am.setRepeating(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(),AlarmManager.INTERVAL_DAY, pi);

		Log.d(TAG, "onStart");
    }

    @Override
    public void onDestroy()
    {
        Log.d(TAG, "onDestroy");
        unregisterReceiver(notifyServiceReceiver);
        super.onDestroy();
    }

    public class NotifyServiceReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // A missing extra reads as 0, so only an explicit RQS of 1 stops the service.
            int rqs = intent.getIntExtra("RQS", 0);
            if (rqs == RQS_STOP_SERVICE)
            {
                Log.d(TAG, "stopSelf()");
                am.cancel(pi);
                BestBeforeService.this.stopSelf();
            }
        }

    }
}
