/*
 * Base for the app's activities: each instance registers a receiver for the ACTION broadcast that
 * finishes it, so one broadcast closes every live subclass. On create it also makes sure
 * ExpireFood is loaded and cancels the notification of each stored item, using the item id as
 * notification id.
 */
package th.co.fenmeren.bestbefore.activity;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseArray;

import java.util.ArrayList;

import th.co.fenmeren.bestbefore.content.ExpireFood;
import th.co.fenmeren.bestbefore.content.FoodItem;
import th.co.fenmeren.bestbefore.util.FileUtils;
import th.co.fenmeren.bestbefore.util.JSONUtils;

public class BaseActivity extends Activity {

    private CloseAppReceiver closeAppReceiver;
    public static final String ACTION = "BestBeforeCloseAc";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        closeAppReceiver = new CloseAppReceiver();

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ACTION);
        // Registered in onCreate and unregistered in onDestroy; the two calls must stay paired.
        registerReceiver(closeAppReceiver, intentFilter);

        CancelBestBeforeNotification();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(closeAppReceiver);
    }

    private final class CloseAppReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d("Tle", "STOP all activity");
            finish();
        }
    }

    private void CancelNotification(Context ctx, int notifyId) {
        String ns = Context.NOTIFICATION_SERVICE;
        NotificationManager nMgr = (NotificationManager) ctx
                .getSystemService(ns);
        nMgr.cancel(notifyId);
    }

    protected void CancelBestBeforeNotification() {

        // The folder is set up before any data is loaded from it.
        FileUtils.initFolder();

        // Loads the data when either the item map or its index is missing.
        if (ExpireFood.getInstance().getAll() == null || ExpireFood.getInstance().getFoodMapIndex()==null) {
            JSONUtils.initExpireFood();
        }

        SparseArray<FoodItem> FoodMap = ExpireFood.getInstance().getAll();
        ArrayList<Integer> foodMapIndex = ExpireFood.getInstance()
                .getFoodMapIndex();

        for (int i = 0; i < foodMapIndex.size(); i++) {
            // Index entries with no matching item in the map are skipped.
            FoodItem foodItem = FoodMap.get(foodMapIndex.get(i));
            if (foodItem != null) {
                CancelNotification(getApplicationContext(), foodItem.getId());
            }
        }
    }

}
