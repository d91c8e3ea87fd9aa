package th.co.fenmeren.bestbefore.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;

import th.co.fenmeren.bestbefore.R;
import th.co.fenmeren.bestbefore.notification.BestBeforeService;
import th.co.fenmeren.bestbefore.preference.BestBeforePreference;
import th.co.fenmeren.bestbefore.preference.DisplayPreference;

/**
 * The launcher screen: records the screen size and the store flag, starts the reminder service,
 * then hands over to the list.
 */
public class SplashScreen extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash_screen);

		DisplayMetrics metrics = getResources().getDisplayMetrics();
		DisplayPreference.getInstance().setScreenWidth(metrics.widthPixels);
		DisplayPreference.getInstance().setScreenHeight(metrics.heightPixels);
		BestBeforePreference.getInstance().setAmazonApp(getResources().getBoolean(R.bool.isAmazonApp));

		startService(new Intent(this, BestBeforeService.class));
		startActivity(new Intent(this, ListItemActivity.class));
		finish();
	}
}
