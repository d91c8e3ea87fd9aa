/*
 * Stores bitmaps in a size-limited disk LRU cache under a per-name subdirectory, writing each
 * image as a compressed file and reading it back as a rounded bitmap. Either constructor opens the
 * cache in the directory chosen by getDiskCacheDir, and put, getBitmap, containsKey and clearCache
 * all act on that one open DiskLruCache. Callers get no exceptions: I/O failures are printed or
 * logged, and a miss or failure shows up as null or false.
 */
package th.co.fenmeren.bestbefore.customlist;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.Log;

import com.jakewharton.disklrucache.DiskLruCache;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import th.co.fenmeren.bestbefore.util.CacheUtils;
import th.co.fenmeren.bestbefore.util.ImageUtils;

public class DiskCache {
	private static final String TAG = "DiskLruImageCache";

	/**
	 * Passed to DiskLruCache.open as the cache version; raising it makes the library drop the
	 * entries already on disk.
	 */
	private static final int APP_VERSION = 1;
	/**
	 * Each key holds exactly one file, which is why the streams use index 0.
	 */
	private static final int VALUE_COUNT = 1;
	/**
	 * 30 MB limit; once it is passed, the least recently used entries are evicted.
	 */
	private static final int diskCacheSize = 30 * 1024 * 1024;

	private DiskLruCache mDiskCache;
	private static final String cacheFolder = "listItem";
	private Bitmap.CompressFormat mCompressFormat = Bitmap.CompressFormat.JPEG;
	private int mCompressQuality = 90;

	public DiskCache(Context context, String uniqueName) {
		try {
			// If opening fails the trace is printed and mDiskCache is not assigned.
			mDiskCache = DiskLruCache.open(getDiskCacheDir(context, uniqueName),
					APP_VERSION, VALUE_COUNT, diskCacheSize);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public DiskCache(Context context, String uniqueName, int diskCacheSize, Bitmap.CompressFormat compressFormat, int quality) {
		try {
			final File diskCacheDir = getDiskCacheDir(context, uniqueName);
			mDiskCache = DiskLruCache.open(diskCacheDir, APP_VERSION, VALUE_COUNT, diskCacheSize);
			// Format and quality are set only after the cache opens, so a failed open keeps the
			// JPEG/90 defaults.
			mCompressFormat = compressFormat;
			mCompressQuality = quality;
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private boolean writeBitmapToFile(Bitmap bitmap, DiskLruCache.Editor editor) throws IOException, FileNotFoundException {
		OutputStream out = null;
		try {
			// The editor's stream is buffered at 8 KB and closed in the finally block even when
			// compress throws.
			out = new BufferedOutputStream(editor.newOutputStream(0), 8192);
			return bitmap.compress(mCompressFormat, mCompressQuality, out);
		} finally {
			if (out != null) {
				out.close();
			}
		}
	}

	// Creates a unique subdirectory of the designated app cache directory.
	// Tries to use external but if not mounted, falls back on internal storage.
	private File getDiskCacheDir(Context context, String uniqueName) {

		// Check if media is mounted or storage is built-in, if so, try and use
		// external cache dir, otherwise use internal cache dir
		final String cachePath = !Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) && CacheUtils.isExternalStorageRemovable() ? context.getCacheDir().getPath() : CacheUtils
				.getExternalCacheDir(context).getPath();

		// uniqueName becomes a subdirectory of the chosen cache root, so caches with different
		// names keep separate files and size limits.
		return new File(cachePath + File.separator + uniqueName);
	}

	public void put(String key, Bitmap data) {

		DiskLruCache.Editor editor = null;
		try {
			// edit returns null while another edit of the same key is still open, and the put is
			// then skipped.
			editor = mDiskCache.edit(key);
			if (editor == null) {
				return;
			}

			if (writeBitmapToFile(data, editor)) {
				mDiskCache.flush();
				editor.commit();
			} else {
				// Compression failed, so aborting keeps a partial file from becoming a readable
				// entry.
				editor.abort();

			}
		} catch (IOException e) {
			try {
				if (editor != null) {
					// Any I/O error also aborts the edit; a second failure during the abort is
					// ignored.
					editor.abort();
				}
			} catch (IOException ignored) {
			}
		}

	}

	public Bitmap getBitmap(String key) {

		Bitmap bitmap = null;
		DiskLruCache.Snapshot snapshot = null;
		try {

			// A miss gives a null snapshot, and the method returns null without decoding.
			snapshot = mDiskCache.get(key);
			if (snapshot == null) {
				return null;
			}
			final InputStream in = snapshot.getInputStream(0);
			if (in != null) {
				final BufferedInputStream buffIn = new BufferedInputStream(in, 8192);
				bitmap = BitmapFactory.decodeStream(buffIn);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} finally {
			if (snapshot != null) {
				// The snapshot holds open file streams, so it is closed whether decoding succeeded
				// or not.
				snapshot.close();
			}
		}

		if (bitmap != null && !bitmap.isRecycled()) {
			// Every decoded bitmap is passed through ImageUtils.getRoundedBitmap, so callers never
			// get the plain stored image.
			bitmap = ImageUtils.getRoundedBitmap(bitmap);
		}

		return bitmap;

	}

	public boolean containsKey(String key) {

		boolean contained = false;
		DiskLruCache.Snapshot snapshot = null;
		try {
			// Only opens a snapshot to test whether the entry exists, and closes it again in the
			// finally block.
			snapshot = mDiskCache.get(key);
			contained = snapshot != null;
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (snapshot != null) {
				snapshot.close();
			}
		}

		return contained;

	}

	public void clearCache() {
		try {
			// DiskLruCache.delete closes the cache and removes the files in its directory.
			mDiskCache.delete();
		} catch (IOException e) {
			Log.e("Tle", e.getMessage());
		}
	}

	public File getCacheFolder() {
		return mDiskCache.getDirectory();
	}
}
