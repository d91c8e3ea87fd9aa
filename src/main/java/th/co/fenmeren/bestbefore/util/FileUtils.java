package th.co.fenmeren.bestbefore.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The app's files on the device's storage: the data file, one photo per item id, the temp photo
 * that the camera, gallery and crop steps share, and the backup folder on the phone or the
 * memory card.
 */
public class FileUtils {

	private static final String APP_FOLDER = "BestBefore";
	private static final String IMAGE_FOLDER = "image";
	private static final String BACKUP_FOLDER = "BestBeforeBackup";
	private static final String JSON_FILE = "bestbefore.json";
	private static final String TEMP_FILE = "temp.jpg";
	private static final String DATE_FILE = "backup_date";

	private static File getAppFolder() {
		return new File(Environment.getExternalStorageDirectory(), APP_FOLDER);
	}

	private static File getImageFolder() {
		return new File(getAppFolder(), IMAGE_FOLDER);
	}

	public static void initFolder() {
		getImageFolder().mkdirs();
	}

	public static File getJSONFile() {
		return new File(getAppFolder(), JSON_FILE);
	}

	public static File getImageFile(int id) {
		return new File(getImageFolder(), String.valueOf(id));
	}

	public static File getTempFile() {
		return new File(getAppFolder(), TEMP_FILE);
	}

	public static Uri getTempUri() {
		return Uri.fromFile(getTempFile());
	}

	/**
	 * The temp photo becomes item id's photo; with no temp photo the item keeps the one it had.
	 */
	public static void saveBitmap(Activity ac, int id) {
		if (getTempFile().exists()) {
			copyFile(getTempFile(), getImageFile(id));
		}
	}

	public static void deleteFileFromID(int id) {
		getImageFile(id).delete();
	}

	public static void saveTempFile(Activity ac, String path) {
		copyFile(new File(path), getTempFile());
	}

	public static void saveImagefromBitmap(Bitmap bitmap) {
		try {
			OutputStream out = new FileOutputStream(getTempFile());
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
		} catch (IOException e) {
			Log.e("Tle", "IOException: " + e);
		}
	}

	public static void deleteTempFile() {
		getTempFile().delete();
	}

	/**
	 * The memory card's path as the device names it in SECONDARY_STORAGE, or "" when it has none
	 * mounted.
	 */
	public static String getAvailableStorage() {
		String path = System.getenv("SECONDARY_STORAGE");
		if (path == null) {
			return "";
		}
		path = path.split(":")[0];
		return new File(path).isDirectory() ? path : "";
	}

	private static String getStorage(boolean inExternal) {
		return inExternal ? getAvailableStorage() : Environment.getExternalStorageDirectory().getPath();
	}

	private static File getBackupFolder(boolean inExternal) {
		return new File(getStorage(inExternal), BACKUP_FOLDER);
	}

	/**
	 * True when the chosen storage has more room left than the app's data and photos take.
	 */
	public static boolean getSDCardSpace(boolean inExternal) {
		return new StatFs(getStorage(inExternal)).getAvailableBytes() > folderSize(getAppFolder());
	}

	private static long folderSize(File file) {
		long size = file.length();
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				size += folderSize(child);
			}
		}
		return size;
	}

	public static void doBackup(Activity ac, String date, boolean inExternal) {
		File backup = getBackupFolder(inExternal);
		deleteFolder(backup);
		copyFolder(getAppFolder(), backup);
		new File(backup, TEMP_FILE).delete();
		try {
			OutputStream out = new FileOutputStream(new File(backup, DATE_FILE));
			out.write(date.getBytes());
			out.close();
		} catch (IOException e) {
			Log.e("Tle", "IOException: " + e);
		}
	}

	/**
	 * The "yyyy-MM-dd" date of the backup on the chosen storage, or "" when there is none.
	 */
	public static String getLastRestore(boolean isExternal) {
		File dateFile = new File(getBackupFolder(isExternal), DATE_FILE);
		if (!dateFile.exists()) {
			return "";
		}
		byte[] buffer = new byte[(int) dateFile.length()];
		try {
			InputStream in = new FileInputStream(dateFile);
			in.read(buffer);
			in.close();
		} catch (IOException e) {
			Log.e("Tle", "IOException: " + e);
		}
		return new String(buffer);
	}

	/**
	 * Replaces the app's data file and photos with the backup on the chosen storage, and drops the
	 * photos held in memory.
	 */
	public static void doRestore(Activity ac, boolean isExternal) {
		File backup = getBackupFolder(isExternal);
		if (new File(backup, DATE_FILE).exists()) {
			deleteFolder(getImageFolder());
			copyFolder(backup, getAppFolder());
			new File(getAppFolder(), DATE_FILE).delete();
			CacheUtils.clearMem();
		}
	}

	private static void deleteFolder(File file) {
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				deleteFolder(child);
			}
		}
		file.delete();
	}

	private static void copyFolder(File from, File to) {
		to.mkdirs();
		for (File child : from.listFiles()) {
			if (child.isDirectory()) {
				copyFolder(child, new File(to, child.getName()));
			} else {
				copyFile(child, new File(to, child.getName()));
			}
		}
	}

	private static void copyFile(File from, File to) {
		try {
			InputStream in = new FileInputStream(from);
			OutputStream out = new FileOutputStream(to);
			byte[] buffer = new byte[8192];
			int length;
			while ((length = in.read(buffer)) > 0) {
				out.write(buffer, 0, length);
			}
			in.close();
			out.close();
		} catch (IOException e) {
			Log.e("Tle", "IOException: " + e);
		}
	}
}
