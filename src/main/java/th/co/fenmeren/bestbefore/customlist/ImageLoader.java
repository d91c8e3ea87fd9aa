package th.co.fenmeren.bestbefore.customlist;

import android.graphics.Bitmap;
import android.widget.ImageView;

import th.co.fenmeren.bestbefore.R;
import th.co.fenmeren.bestbefore.util.ImageUtils;

/**
 * Shows item photos of one size type, from the memory cache, else the disk cache when one is
 * given, else the photo file; an item with no photo shows the type's default picture.
 */
public class ImageLoader {

	private final int[] defaultImages = { R.drawable.list_default, R.drawable.grid_default,
			R.drawable.view_default };

	private int type;
	private DiskCache diskCache;
	private MemoryCache memCache;

	public ImageLoader(int type, DiskCache diskCache, MemoryCache memCache) {
		this.type = type;
		this.diskCache = diskCache;
		this.memCache = memCache;
	}

	public void DisplayImage(int id, ImageView imageView) {
		Bitmap bitmap = memCache.get(id);
		if (bitmap == null && diskCache != null) {
			bitmap = diskCache.getBitmap(String.valueOf(id));
		}
		if (bitmap == null) {
			bitmap = ImageUtils.getRoundedBitmapFromID(id, type);
			if (bitmap != null && diskCache != null) {
				diskCache.put(String.valueOf(id), bitmap);
			}
		}
		if (bitmap == null) {
			imageView.setImageResource(defaultImages[type]);
		} else {
			memCache.put(id, bitmap);
			imageView.setImageBitmap(bitmap);
		}
	}

	public void clearCache() {
		memCache.clear();
		if (diskCache != null) {
			diskCache.clearCache();
		}
	}
}
