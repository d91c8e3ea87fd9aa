/*
 * Holds rounded photo bitmaps in memory, keyed by item id. get returns null for an id that is not
 * held, and clear empties every entry.
 */
package th.co.fenmeren.bestbefore.customlist;

import android.graphics.Bitmap;
import android.util.SparseArray;

/**
 * Rounded photos by item id.
 */
public class MemoryCache {

	private SparseArray<Bitmap> cache = new SparseArray<Bitmap>();

	public Bitmap get(int id) {
		return cache.get(id);
	}

	public void put(int id, Bitmap bitmap) {
		cache.put(id, bitmap);
	}

	public void clear() {
		cache.clear();
	}
}
