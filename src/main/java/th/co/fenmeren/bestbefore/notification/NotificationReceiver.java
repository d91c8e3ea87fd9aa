/*
 * Runs on each alarm broadcast and posts status-bar reminders for stored food items close to their
 * expiry date. onReceive keeps the context, initMessage skips everything while this app's process
 * is in the foreground, and iniMessageNotification loads ExpireFood when needed and walks its
 * items. An item is notified only when its remaining days are 30, 7, 3, 2, 1 or 0 and differ from
 * the notifyDay saved on it, so a second alarm on the same day does not repeat a reminder.
 */
package th.co.fenmeren.bestbefore.notification;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Process;
import android.util.Log;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.List;

import th.co.fenmeren.bestbefore.R;
import th.co.fenmeren.bestbefore.activity.SplashScreen;
import th.co.fenmeren.bestbefore.content.ExpireFood;
import th.co.fenmeren.bestbefore.content.FoodItem;
import th.co.fenmeren.bestbefore.content.RemainDate;
import th.co.fenmeren.bestbefore.util.FileUtils;
import th.co.fenmeren.bestbefore.util.JSONUtils;
import th.co.fenmeren.bestbefore.util.RemainDateUtils;

public class NotificationReceiver extends BroadcastReceiver {

	Context ctx;
	NotificationManager notifyManager;

	@Override
	public void onReceive(Context context, Intent intent) {

		Log.d("NotificationAlarm", "onReceive");
		
		ctx = context;
		Boolean status = initMessage();
		Log.d("NotificationAlarm", "initMessage: " + status);
	}

	/**
	 * Sends the notifications only when the application is not in the foreground.
	 */
	private boolean initMessage() {

		boolean success = false;

		ActivityManager am = (ActivityManager) ctx
				.getSystemService(Context.ACTIVITY_SERVICE);
		// If this app's process shows a screen in front, nothing is sent and false is returned.
		List<ActivityManager.RunningAppProcessInfo> services = am.getRunningAppProcesses();
		boolean isActivityFound = false;
		for (ActivityManager.RunningAppProcessInfo process : services) {
			if (process.pid == Process.myPid()
					&& process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
				isActivityFound = true;
			}
		}
		if (isActivityFound) {

		} else {
			iniMessageNotification();
			success = true;
		}
		return success;
	}

	/**
	 * Send notification to notification bar
	 * 
	 * @param message
	 */
	private void sendNotification(String message, int id) {

		notifyManager = (NotificationManager) ctx
				.getSystemService(Context.NOTIFICATION_SERVICE);

		// open app when touch the message
		Intent notificationIntent = new Intent(ctx, SplashScreen.class);
		Notification notif = new Notification(R.drawable.ic_launcher, message,
				System.currentTimeMillis());
		String notificationTitle = "BestBefore";
		String notificationText = message;

		PendingIntent pendingIntent = PendingIntent.getActivity(ctx, 0,
				notificationIntent, 0);
		notif.defaults |= Notification.DEFAULT_SOUND;
		notif.flags |= Notification.FLAG_AUTO_CANCEL;
		notif.setLatestEventInfo(ctx, notificationTitle, notificationText,
				pendingIntent);
		// The food item's id is the notification id, so a newer reminder for the same item
		// replaces its older one; auto-cancel removes it once tapped, which opens SplashScreen.
		notifyManager.notify(id, notif);

	}

	/**
	 * Get the soon expire_dated message and send it via notification bar.
	 */
	private void iniMessageNotification() {

		FileUtils.initFolder();
		// Reloads the store through JSONUtils when either the item map or its index list is
		// missing.
		if (ExpireFood.getInstance().getAll() == null || ExpireFood.getInstance().getFoodMapIndex() == null) {
			JSONUtils.initExpireFood();
		}
	    SparseArray<FoodItem> FoodMap = ExpireFood.getInstance().getAll();
	    ArrayList<Integer> foodMapIndex = ExpireFood.getInstance().getFoodMapIndex();

	    for(int i =0 ;i <foodMapIndex.size(); i ++ ){

	    FoodItem foodItem = FoodMap.get(foodMapIndex.get(i));
		if(foodItem != null && foodItem.isAlert()){
			if (!foodItem.isDone()) {
				RemainDate remainDate = RemainDateUtils.getRemainDate(foodItem
						.getExpDate());
				int days = remainDate.getTotalDays();

				
				//send notification only the first time that days is 30,7,3,2,1,0
				int notifyDay = foodItem.getNotifyDay();
				// Equal means this milestone was already notified; for example after a reminder at
				// 7 days notifyDay is 7, so another alarm while 7 days remain skips the item.
				if(notifyDay != days){
				
				String name = "Your item";
				// An empty name falls back to the generic label.
				if(foodItem.getName().length()>0){
					name = foodItem.getName();
				}
				// Only milestone days are recorded, so notifyDay keeps the last milestone; at 6
				// days it stays 7, differs from 6, and the else branch below skips the item
				// without notifying.
				if(days == 0 || days == 1 || days ==2 || days == 3 || days == 7 || days ==30){
					foodItem.setNotifyDay(days);
					ExpireFood.getInstance().setFoodItem(foodItem);
				}
				
				String msg = name + " will be expired ";
				if (days == 0){
					msg +="today.";
				} else if (days == 1){
					msg +="1 day.";
				} else if (days ==2 || days == 3 || days == 7 || days ==30) {
					msg += days + " days.";
				} else {
					continue;
				}

				sendNotification(msg, foodItem.getId());
				}
			}
		}
	}
	}

}
