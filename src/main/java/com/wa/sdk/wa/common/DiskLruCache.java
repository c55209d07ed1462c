/*
 * Keeps a bounded set of Serializable objects on disk, one file per object, and indexes them in an
 * access-ordered map from file name to absolute path. openCache creates the directory, and the
 * constructor reloads any prefixed files already in it, so entries survive restarts. put(Object)
 * serializes the object, records it and then trims the least recently accessed entries through
 * flushCache. getFirstCache, getCache and removeFirst read or drop entries from the head of that
 * order. The map and mCacheItemSize are shared state: every private put and remove recomputes the
 * size from the map, and the compound steps lock on the map.
 */
package com.wa.sdk.wa.common;

import android.content.Context;

import com.wa.sdk.common.utils.FileUtil;
import com.wa.sdk.common.utils.LogUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * The cache container has a limited capacity, making it convenient and efficient
 * for frequently accessing the container.
 * <P>
 * Target:
 * <ul>
 * <li>Each module that requires data for persistent storage can use this class to do.</li>
 * <li>Provides partial storage space for internal storage.</li>
 * <li>Reduce multiple I / O operations to cache and obtain data.</li>
 * </ul>
 */
public class DiskLruCache {

  /**
   * Directory whose Cache_-prefixed files make up the cache; fixed at construction.
   */
  private final File mCacheDir;

  private static final int INITIAL_CAPACITY = 32;
  private static final float LOAD_FACTOR = 0.75f;
  /**
   * Key is the file name and value its absolute path. The third constructor argument true makes
   * iteration follow access order, so the head is the least recently read or written entry and a
   * get on an existing key moves it to the tail. The synchronized wrapper guards single calls
   * only, so iteration and check-then-act steps lock on this map explicitly.
   */
  private final Map<String, String> mLinkedHashMap =
      Collections.synchronizedMap(new
          LinkedHashMap<String, String>(INITIAL_CAPACITY, LOAD_FACTOR, true));

  /**
   * Soft limit on entries, enforced only when put(Object) calls flushCache and not after
   * loadAllCache.
   */
  private int maxCacheItemSize = 20;
  /**
   * Mirror of the map's size, refreshed after each change so the callback and flushCache can read
   * it.
   */
  private int mCacheItemSize = 0;
  /**
   * Caps evictions per flush: with a limit of 20 and 30 entries after a put, one flush removes 4
   * and leaves 26, and later puts keep trimming.
   */
  private static final int MAX_REMOVALS = 4;
  private static final String CACHE_FILENAME_PREFIX = "Cache_";

  /**
   * Selects cache files by name prefix, both when reloading and when clearing a directory.
   */
  private static final FilenameFilter mCacheFileFilter = new FilenameFilter() {
    @Override
    public boolean accept(File dir, String name) {
      return name.startsWith(CACHE_FILENAME_PREFIX);
    }
  };

  private Callback mCallback = null;

  /**
   * Told after each successful put(Object), once eviction has run, with the current entry count
   * and the limit.
   */
  public interface Callback {
    void onAddCache(int curSize, int maxSize);
  }

  private DiskLruCache(File cacheDir) {
    mCacheDir = cacheDir;
    // Rebuilds the index from existing files before the instance is handed out, so objects from
    // earlier sessions are visible at once.
    loadAllCache();
  }

  /**
   * Returns null when the path is not a writable directory after the mkdirs attempt, so callers
   * must null-check.
   */
  public static DiskLruCache openCache(File cacheDir) {
    if (!cacheDir.exists()) {
      cacheDir.mkdirs();
    }
    if (cacheDir.isDirectory() && cacheDir.canWrite()) {
      return new DiskLruCache(cacheDir);
    }

    return null;
  }

  public void setCallback(Callback callback) {
    mCallback = callback;
  }

  /**
   * Clear all cached files for a given directory cache folder
   */
  public static void clearCache(Context context, File cachePath, String dirName) {
    // Resolves the same directory that getDiskCacheDir gives and deletes only prefixed files; no
    // instance's index is touched.
    final File dir = getDiskCacheDir(context, cachePath, dirName);
    clearCache(dir);
  }

  private static void clearCache(File directory) {
    final File[] files = directory.listFiles(mCacheFileFilter);
    // listFiles returns null when the directory is missing or unreadable, and then there is
    // nothing to delete.
    if (files == null) {
      return;
    }

    for (final File file : files) {
      file.delete();
    }
  }

  /**
   * Get the file cache path
   * <ol>
   * <li>Can be passed into an external storage directory.</li>
   * <li>If the directory passed in is not available, the system cache directory is used.</li>
   * </ol>
   *
   * @return The file path of cache folder
   */
  public static File getDiskCacheDir(Context context, File cachePath,
      String dirName) {
    // A path that exists, or that mkdirs can create, is used as is; otherwise the directory name
    // is placed under getSystemCacheDir.
    if (cachePath == null || (!cachePath.exists() && !cachePath.mkdirs())) {
      // Falls back to the system cache directory
      return new File(getSystemCacheDir(context), dirName);
    }

    return new File(cachePath, dirName);
  }

  /**
   * Loads all caches in the cache folder
   */
  public void loadAllCache() {
    if (mCacheDir == null || !mCacheDir.exists() || !mCacheDir.isDirectory()) {
      return;
    }

    synchronized (mLinkedHashMap) {
      final File[] files = mCacheDir.listFiles(mCacheFileFilter);
      if (files == null) {
        return;
      }

      for (final File file : files) {
        // Key is the bare file name, matching what createCacheKey produces, so a later put(Object)
        // of the same object sees it as cached. No eviction runs here, so a directory with more
        // files than the limit loads fully.
        put(file.getName(), file.getAbsolutePath());
      }
    }
  }


  /**
   * add the cache object
   */
  public void put(Object object) {
    synchronized (mLinkedHashMap) {
      // Key comes from the class simple name and hashCode, so an object whose name and hash match
      // an existing entry counts as a duplicate and is not rewritten.
      final String cacheKey = createCacheKey(object);
      // Determine if the same cache object exists
      if (mLinkedHashMap.get(cacheKey) == null) {
        try {
          final File file = new File(mCacheDir, cacheKey);
          final String absolutePath = file.getAbsolutePath();
          // Returns false for objects that are not Serializable; then nothing is indexed and
          // nothing is logged.
          boolean isSuccessful = writeObjectToFile(object, absolutePath);
          if (isSuccessful) {
            put(cacheKey, absolutePath);
            // Eviction runs after indexing, so the new entry, now at the tail, is kept while the
            // oldest ones go.
            flushCache();
            if (mCallback != null) {
              mCallback.onAddCache(mCacheItemSize, maxCacheItemSize);
            }

            LogUtil.i("WA_INTERFACE_3.8.2", "Add an object to cache: " + absolutePath);
          }
        } catch (IOException e) {
          // The map is unchanged here because indexing happens only after a successful write.
          LogUtil.e("WA_INTERFACE_3.8.2", "Error in put object to file : " + LogUtil.getStackTrace(e));
        }
      }
    }
  }

  /**
   * Gets the first cache object in the cache queue.
   * 
   * @return the first object
   */
  public Object getFirstCache() {
    if (mLinkedHashMap.isEmpty()) {
      return null;
    }
    // The head is the least recently accessed entry; get reads the file by path without touching
    // the map, so the order is kept. Returns null if the file cannot be read.
    return get(mLinkedHashMap.entrySet().iterator().next().getValue());
  }

  /**
   * Collects up to cacheSize readable objects from the head of the access order; entries whose
   * file fails to read are skipped without counting and stay indexed. Example: cacheSize 2 with
   * entries A (unreadable), B, C returns [B, C], and with isWithdraw those two keys are removed
   * and their files deleted. A cacheSize of zero or less returns an empty list.
   */
  public List<Object> getCache(int cacheSize, boolean isWithdraw) {
    List<Object> cacheList = new LinkedList<Object>();

    if (cacheSize > 0) {
      Iterator<Map.Entry<String, String>> iterator;
      // Entries are removed only after iterating to avoid modifying the map mid-iteration
      List<String> withdrawnKeys = new LinkedList<String>();

      synchronized (mLinkedHashMap) {
        iterator = mLinkedHashMap.entrySet().iterator();
        while (cacheSize > 0 && iterator.hasNext()) {
          Map.Entry<String, String> entry = iterator.next();
          Object entity = get(entry.getValue());
          if (entity != null) {
            cacheList.add(entity);
            cacheSize--;
            if (isWithdraw) {
              withdrawnKeys.add(entry.getKey());
            }
          }
        }
      }

      for (String key : withdrawnKeys) {
        remove(key, true);
      }
    }

    return cacheList;
  }

  /**
   * Reads the object from the file path.
   * @param absolutePath file path
   * @return object
   */
  public Object get(String absolutePath) {
    // Any I/O or class resolution failure is logged and turned into null.
    try {
      return readObjectFromFile(absolutePath);
    } catch (IOException | ClassNotFoundException e) {
      LogUtil.e("WA_INTERFACE_3.8.2", "Read object from file error: " + absolutePath + "\n" + LogUtil.getStackTrace(e));
    }
    return null;
  }

  /**
   * Drops the least recently accessed entry; with isDeleteFile false the file stays on disk, and a
   * new instance's loadAllCache would index it again.
   */
  public void removeFirst(boolean isDeleteFile) {
    if (mLinkedHashMap.isEmpty()) {
      return;
    }

    final Map.Entry<String, String> eldest = mLinkedHashMap
        .entrySet().iterator().next();

    remove(eldest.getKey(), isDeleteFile);
  }

  /**
   * Deletes the prefixed files and empties the index under one lock, leaving mCacheItemSize at 0.
   */
  public void clearCache() {
    synchronized (mLinkedHashMap) {
      clearCache(mCacheDir);
      mLinkedHashMap.clear();
      mCacheItemSize = mLinkedHashMap.size();
    }
  }

  /**
   * The new limit applies at the next put(Object); it does not evict by itself.
   */
  public void setMaxCacheItemSize(int maxCacheItemSize) {
    this.maxCacheItemSize = maxCacheItemSize;
  }

  private static String createCacheKey(Object object) {
    return CACHE_FILENAME_PREFIX + object.getClass().getSimpleName() + "@"
        + object.hashCode() + ".cache";
  }

  private static File getSystemCacheDir(Context context) {
    // The internal cache dir is used only when external storage is absent and reported removable;
    // every other case takes the external cache dir from FileUtil.
    if (!FileUtil.hasExternalStorage()
        && FileUtil.isExternalStorageRemovable()) {
      return context.getCacheDir();
    }

    return FileUtil.getExternalCacheDir(context);
  }

  /**
   * Runs inside the lock of put(Object) and removes head entries and their files until the size is
   * within the limit or MAX_REMOVALS have gone. Example: limit 20 with 23 entries removes 3.
   */
  private void flushCache() {
    Map.Entry<String, String> eldest;
    String path;
    File file;
    int count = 0;
    while (count < MAX_REMOVALS
        && mCacheItemSize > maxCacheItemSize) {
      eldest = mLinkedHashMap.entrySet().iterator()
          .next();

      path = eldest.getValue();
      file = new File(path);

      mLinkedHashMap.remove(eldest.getKey());
      file.delete();

      mCacheItemSize = mLinkedHashMap.size();
      count++;

      LogUtil.d("WA_INTERFACE_3.8.2", "flushCache - Removed cache file, " + file);
    }
  }

  /**
   * Overwrites any path held for the key and keeps mCacheItemSize equal to the map size.
   */
  private void put(String key, String filePath) {
    mLinkedHashMap.put(key, filePath);
    mCacheItemSize = mLinkedHashMap.size();
  }

  /**
   * Does nothing for an unknown key; otherwise unindexes it and, if asked, deletes the file when
   * present.
   */
  private void remove(String key, boolean isDeleteFile) {
    if (mLinkedHashMap.containsKey(key)) {
      final String path = mLinkedHashMap.get(key);
      mLinkedHashMap.remove(key);
      if (isDeleteFile) {
        final File file = new File(path);
        if (file.exists()) {
          file.delete();
        }
      }
      mCacheItemSize = mLinkedHashMap.size();
    }
  }

  /**
   * Only Serializable objects are written, and anything else returns false without creating a
   * file. Streams are closed in finally even when writeObject throws, and the exception reaches
   * the caller.
   */
  private boolean writeObjectToFile(Object object, String absolutePath) throws IOException {
    boolean isOk = false;

    if (object instanceof Serializable) {
      ObjectOutputStream oos = null;
      FileOutputStream fos = null;
      try {
        fos = new FileOutputStream(absolutePath);
        oos = new ObjectOutputStream(fos);
        oos.writeObject(object);
        isOk = true;
      } finally {
        if (oos != null) {
          oos.close();
        }
        if (fos != null) {
          fos.close();
        }
      }
    }

    return isOk;
  }

  /**
   * Reads back one object written by writeObjectToFile; a missing file reaches get as an
   * IOException.
   */
  private Object readObjectFromFile(String absolutePath) throws IOException, ClassNotFoundException {
    ObjectInputStream ois = null;
    FileInputStream fis = null;
    try {
      fis = new FileInputStream(new File(absolutePath));
      ois = new ObjectInputStream(fis);
      return ois.readObject();
    } finally {
      if (ois != null) {
        ois.close();
      }
      if (fis != null) {
        fis.close();
      }
    }
  }


}
