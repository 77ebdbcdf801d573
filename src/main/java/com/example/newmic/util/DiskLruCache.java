package com.example.newmic.util;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A simple LRU cache that stores bitmaps as files in a directory, bounded by
 * the number of entries and the total size of the files.
 */
public class DiskLruCache {

	private static final FilenameFilter CACHE_FILTER = new FilenameFilter() {
		public boolean accept(File dir, String filename) {
			return filename.startsWith("cache_");
		}
	};

	/** Set limits for cache. */
	private final int maxEntries = 64; // Maximum number of cached files allowed
	/**
	 * Only a default; the constructor replaces it with the caller's limit.
	 */
	private long maxSize = 5 * 1024 * 1024; // Maximum cache size allowed

	/** Current cache size. */
	private int size = 0;

	/** Current size in bytes. */
	private int totalSize = 0;

	/** Save to path. */
	private final File directory;

	/** Variables. */
	private Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.JPEG;
	private int quality = 70;

	private final int bufferSize = 4096;

	/**
	 * Key-value storage: maps a key to the path of its cache file.
	 */
	private final Map<String, String> entries = Collections.synchronizedMap(new LinkedHashMap<String, String>(32, 0.75f, true));

	/** Create DiskLruCache. */
	private DiskLruCache(File directory, long maxSize) {
		this.directory = directory;
		this.maxSize = maxSize;
	}

	/**
	 * Opens the cache in {@code directory}, creating the directory if none
	 * exists there.
	 *
	 * @param directory
	 *            a writable directory
	 * @param maxSize
	 *            The maximum size for this directory cache.
	 * @return the cache, or null if the directory is not a writable directory
	 */
	public static DiskLruCache open(Context context, File directory, long maxSize) {
		// Create directory if none exist.
		if (!directory.exists()) {
			// mkdir creates only the last directory level. If a parent is missing, the directory
			// stays absent and open returns null, so callers must handle null.
			directory.mkdir();
		}

		// check if our directory is actually a directory, and we can write.
		return (directory.isDirectory() && directory.canWrite()) ? new DiskLruCache(
				directory, maxSize) : null;
	}

	/**
	 * Writes an image into the disk cache.
	 *
	 * @param path
	 * @param data
	 */
	public void put(String path, Bitmap data) {

		// Locking on the synchronized map's own monitor makes the existing-key check, the file
		// write and the map update one step against other puts.
		synchronized (entries) {

			// Check to see if we have already cached this file,
			// if we have then leave it
			// (so we dont overwrite it and lose the cached bitmap)
			if (entries.get(path) == null) {

				// An existing key is never rewritten. An I/O error or a false write result leaves
				// the map and the totals unchanged.
				try {
					// Build the cache file name
					String file = getCacheFileName(directory, path);
					if (writeBitmap(data, file)) {
						// Add key/value to the cache list
						addEntry(path, file);
						trimToSize();
					}
				} catch (FileNotFoundException e) { } catch (IOException e) { }
			}
		}
	}

	private void addEntry(String key, String file) {
		entries.put(key, file);
		size = entries.size();
		// totalSize counts the compressed bytes on disk, not the bitmap's memory size.
		totalSize += new File(file).length();
	}

	/**
	 * The map is in access order, so its first entry is the least recently used key. At most four
	 * entries are evicted per call, so one put can leave the cache over its limits.
	 */
	private void trimToSize() {
		// just try a max of 4 times to trim cache.
		for (int tryCount = 0; tryCount < 4; tryCount++) {
			// Loop until we are within our size limits
			if (size > maxEntries || totalSize > maxSize) {
				// Get the first in the list (eldest item), then remove it
				Map.Entry<String, String> eldestEntry = this.entries.entrySet().iterator().next();

				// the value is the path of the cache file
				File eldestFile = new File(eldestEntry.getValue());
				long eldestFileSize = eldestFile.length();

				// remove retrieved item from the storage.
				this.entries.remove(eldestEntry.getKey());

				// delete physical file
				eldestFile.delete();

				// Update the entry count after the removal.
				this.size = this.entries.size();

				// Reduce the total size
				this.totalSize -= eldestFileSize;
			}
		}
	}

	/**
	 * Returns a file with the given name in the application's cache directory.
	 *
	 * @param name
	 * @return the file
	 */
  public static File getCacheFile(Context context, String name) {
    // Lives under the app's cache directory, which the system may clear.
    final String cachePath = context.getCacheDir().getPath();
    return new File(cachePath + File.separator + name);
  }
  
	/** Builds the cached filename. Removes * and URL-encodes the key to avoid illegal characters. */
	public static String getCacheFileName(File directory, String path) {
		String ret = null;
		try {
            // '*' is stripped, then the key is URL-encoded into a single file name: "a b/c*.jpg"
            // becomes "cache_a+b%2Fc.jpg".
            ret = directory.getAbsolutePath() + File.separator + "cache_" + URLEncoder.encode(path.replace("*", ""), "UTF-8");
		} catch (UnsupportedEncodingException e) { }
		return ret;
	}

	/** Writes a bitmap to disk. */
	private boolean writeBitmap(Bitmap bitmap, String file) throws IOException {
		boolean ret = false;

		BufferedOutputStream out = null;

		try {
			out = new BufferedOutputStream(new FileOutputStream(file), bufferSize);
			// Returns compress's result; the stream is closed in finally whether compress succeeds
			// or throws.
			ret = bitmap.compress(compressFormat, quality, out);
		} finally {
			if (out != null)
				out.close();
		}

		return ret;
	}
}
