package th.co.fenmeren.bestbefore.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;

import java.io.File;

import th.co.fenmeren.bestbefore.preference.DisplayPreference;

/**
 * Scales, crops and rounds the item photos and the temp photo.
 */
public class ImageUtils {

	public static float convertDpToPixel(float dp, Context context) {
		return dp * context.getResources().getDisplayMetrics().densityDpi / 160f;
	}

	/**
	 * The bitmap cut to an oval that fills it: a circle for a square photo.
	 */
	public static Bitmap getRoundedBitmap(Bitmap bitmap) {
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(),
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		canvas.drawOval(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()), paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, 0, 0, paint);
		return output;
	}

	/**
	 * Item id's photo at the size DisplayPreference gives for type, rounded; null when it has none.
	 */
	public static Bitmap getRoundedBitmapFromID(int id, int type) {
		DisplayPreference display = DisplayPreference.getInstance();
		int size;
		if (type == DisplayPreference.LIST_TYPE) {
			size = display.getRequireListSize();
		} else if (type == DisplayPreference.GRID_TYPE) {
			size = display.getRequireGridSize();
		} else {
			size = display.getRequireDetailSize();
		}
		return getRoundedFromFile(FileUtils.getImageFile(id), size);
	}

	public static Bitmap getRoundBitmapFromTemp() {
		return getRoundedFromFile(FileUtils.getTempFile(),
				DisplayPreference.getInstance().getRequireEditSize());
	}

	private static Bitmap getRoundedFromFile(File file, int size) {
		Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
		if (bitmap == null) {
			return null;
		}
		return getRoundedBitmap(Bitmap.createScaledBitmap(bitmap, size, size, true));
	}

	/**
	 * The temp photo scaled down so that its longer side is at most the detail size.
	 */
	public static Bitmap resizeTempImage() {
		return scaleDown(BitmapFactory.decodeFile(FileUtils.getTempFile().getPath()));
	}

	/**
	 * The centred square of the temp photo, scaled down like resizeTempImage.
	 */
	public static Bitmap cropCenterTemp() {
		Bitmap bitmap = BitmapFactory.decodeFile(FileUtils.getTempFile().getPath());
		int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
		return scaleDown(Bitmap.createBitmap(bitmap, (bitmap.getWidth() - side) / 2,
				(bitmap.getHeight() - side) / 2, side, side));
	}

	private static Bitmap scaleDown(Bitmap bitmap) {
		int max = DisplayPreference.getInstance().getRequireDetailSize();
		int longer = Math.max(bitmap.getWidth(), bitmap.getHeight());
		if (longer <= max) {
			return bitmap;
		}
		return Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() * max / longer,
				bitmap.getHeight() * max / longer, true);
	}
}
