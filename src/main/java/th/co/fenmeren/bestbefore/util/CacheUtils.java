package th.co.fenmeren.bestbefore.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;

import th.co.fenmeren.bestbefore.preference.BestBeforePreference;

public class CacheUtils {

	/**
	 * Empties the list and detail photo caches, so photos are read again from their files.
	 */
	public static void clearMem() {
		BestBeforePreference.getInstance().getListMemCache().clear();
		BestBeforePreference.getInstance().getDetailMemCache().clear();
	}

	public static boolean isExternalStorageRemovable() {
		return Environment.isExternalStorageRemovable();
	}

	public static File getExternalCacheDir(Context context) {
		return context.getExternalCacheDir();
	}
}
