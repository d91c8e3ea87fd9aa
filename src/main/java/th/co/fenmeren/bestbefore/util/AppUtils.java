/*
 * Reads the system setting that makes activities finish as soon as they leave the screen. Any
 * nonzero value counts as on, and a missing setting counts as off. isSupportExtraOutput returns
 * true unconditionally.
 */
package th.co.fenmeren.bestbefore.util;

import android.content.Context;
import android.provider.Settings;

public class AppUtils {

	public static boolean isAlwayFinishActivity(Context c){
		
		int always_finish_activity = Settings.System.getInt(c.getContentResolver(), Settings.System.ALWAYS_FINISH_ACTIVITIES, 0);
		
		if(always_finish_activity!=0)
			return true;
		else
			return false;
		
	}

	public static boolean isSupportExtraOutput() {
		return true;
	}
}
