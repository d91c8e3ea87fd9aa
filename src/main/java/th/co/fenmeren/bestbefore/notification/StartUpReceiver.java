/*
 * Starts BestBeforeService on any broadcast it receives, and the service's onStart then schedules
 * the daily reminder alarm.
 */
package th.co.fenmeren.bestbefore.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class StartUpReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Intent startServiceIntent = new Intent(context, BestBeforeService.class);
        context.startService(startServiceIntent);
    }
}
