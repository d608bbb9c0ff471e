/*
 * Keeps a process-wide string key/value store that survives restarts by saving it as one JSON
 * object in SharedPreferences and in a hidden file in several app directories. Reads come from an
 * in-memory map that is loaded on first access. To load it, readRaw takes the SharedPreferences
 * copy if one exists, otherwise the first non-empty directory file, and initializeCache parses
 * that text. Each setString updates the map and submits syncRunnable to the framework executor,
 * which serializes the whole map and rewrites every copy through syncToEveryWhere. FNContext must
 * already hold an application context and activity, because both loading and syncing go through
 * it.
 */
package com.fensatec.framework.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import com.fensatec.framework.core.FNContext;
import com.fensatec.framework.core.logger.FNLogger;
import com.fensatec.framework.core.logger.IFNLogger;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

public class FNSafePersistUtils {

    /**
     * Name of the hidden file written in each directory returned by getWritablePaths.
     */
    private static final String PRIVATE_STORE_FILE_NAME = ".fn_store";
    /**
     * Used both as the SharedPreferences file name and as the single key inside it that holds the
     * JSON text.
     */
    private static final String PRIVATE_STORE_NAME = "___fn_store___";
    /**
     * Volatile so that the double-checked lazy load in getCache hands a fully filled map to other
     * threads.
     */
    private static volatile Map<String, String> cache;

    private static IFNLogger logger = FNLogger.getLogger(FNSafePersistUtils.class);
    /**
     * Guard flag for syncRunnable; it is true while a serialize-and-write pass is running.
     */
    private static boolean isSync = false;

    public static boolean hasKey(String name) {
        return getCache().containsKey(name);
    }

    public static String getString(String name) {
        return getCache().get(name);
    }

    /**
     * The map is updated before the write is queued, so reads on any thread see the new value at
     * once while the stored copies catch up later. ConcurrentHashMap rejects null keys and values,
     * so a null name or data throws before anything is submitted. Example: setString("a", "1") on
     * an empty store leads to the text {"a":"1"} being saved to every location.
     */
    public static void setString(String name, String data) {
        getCache().put(name, data);
        FNContext.getInstance()
                .getExecutorService()
                .submit(syncRunnable);
    }

    private static Map<String, String> getCache() {
        if (cache == null) {
            synchronized (FNSafePersistUtils.class) {
                if (cache == null) {
                    // The map is filled as a local and only then assigned, so no caller can see
                    // the store half loaded.
                    Map<String, String> loaded = new ConcurrentHashMap<>();
                    initializeCache(loaded);
                    cache = loaded;
                }
            }
        }
        return cache;
    }

    /**
     * Returns true only when stored text was found and parsed. Any read or parse failure is logged
     * and leaves the map holding the entries put before the failure, or none.
     */
    private static boolean initializeCache(Map<String, String> cache) {
        try {
            String val = readRaw();
            if (FNStringUtils.isNotNullOrEmpty(val)) {
                JSONObject jsonObject = new JSONObject(val);
                Iterator<String> iterator = jsonObject.keys();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    // getString converts non-string JSON values to their string form, so every
                    // entry in the map is a String.
                    String value = jsonObject.getString(key);
                    cache.put(key, value);
                }
                return true;
            }
        } catch (Throwable t) {
            logger.debug(t);
        }
        return false;
    }

    private static Runnable syncRunnable = new Runnable() {
        @Override
        public void run() {
            // A run that finds another pass in progress returns without writing anything.
            if (!isSync) {
                synchronized (this) {
                    if (!isSync) {
                        isSync = true;
                        if (cache != null) {
                            try {
                                // Snapshot of the map as it is now; values changed after this
                                // point reach storage only through the sync queued by a later
                                // setString.
                                JSONObject jsonObject = new JSONObject(cache);
                                String rawData = jsonObject.toString();
                                syncToEveryWhere(rawData);
                            } catch (Throwable t) {
                                logger.debug(t);
                            }
                        }
                        // Reset after the pass even when serialization or writing failed, so later
                        // syncs are not blocked.
                        isSync = false;
                    }
                }
            }
        }
    };

    private static void syncToEveryWhere(String rawData) {
        try {
            SharedPreferences sp = FNContext.getInstance()
                    .getApplicationContext()
                    .getSharedPreferences(PRIVATE_STORE_NAME, Context.MODE_PRIVATE);
            // commit writes synchronously on the executor thread. If it fails, the failure is
            // logged and the directory copies are still attempted.
            sp.edit().putString(PRIVATE_STORE_NAME, rawData).commit();
            logger.debug("write to SharedPreferences done");
        } catch (Throwable t) {
            logger.debug("write to SharedPreferences failed, " + t.getMessage());
        }
        List<String> paths = getWritablePaths();
        // Each directory is tried on its own, so one failure does not stop the rest.
        for (int i = 0; i < paths.size(); i++) {
            String path = paths.get(i);
            if (writeToDir(path, rawData)) {
                logger.debug("write " + path + " done");
            }
        }
    }

    private static String readRaw() {
        // 先尝试读取 SharedPreferences
        SharedPreferences sp = FNContext.getInstance()
                .getApplicationContext()
                .getSharedPreferences(PRIVATE_STORE_NAME, Context.MODE_PRIVATE);
        // An existing preferences entry wins even when its text is empty. The directories are
        // checked only when this key was never written.
        if (sp.contains(PRIVATE_STORE_NAME)) {
            return sp.getString(PRIVATE_STORE_NAME, null);
        }
        // 如果 SharedPreferences 没有，则依次尝试从各目录读取
        List<String> paths = getWritablePaths();
        for (int i = 0; i < paths.size(); i++) {
            String path = paths.get(i);
            String val = tryReadFromDir(path);
            if (FNStringUtils.isNotNullOrEmpty(val)) {
                logger.debug("read from dir " + path);
                return val;
            }
        }
        return null;
    }

    private static boolean writeToDir(String path, String rawData) {
        boolean success = false;
        File f = new File(path, PRIVATE_STORE_FILE_NAME);
        // A missing file is created and an existing one is overwritten only if it is writable.
        // FileOutputStream truncates any old content.
        if (!f.exists() || f.canWrite()) {
            try (FileOutputStream os = new FileOutputStream(f)) {
                try (OutputStreamWriter writer = new OutputStreamWriter(os);
                     BufferedWriter bufferedWriter = new BufferedWriter(writer)) {
                    bufferedWriter.write(rawData);
                }
                success = true;
            } catch (Throwable t) {
                logger.debug("write to " + path + " failed, " + t.getMessage());
            }
        }
        return success;
    }

    private static String tryReadFromDir(String path) {
        // Returns "" rather than null when the file is missing, unreadable or fails to read, and
        // readRaw treats that as not found.
        String value = "";
        File f = new File(path, PRIVATE_STORE_FILE_NAME);
        if (f.exists() && f.canRead()) {
            try (FileInputStream fis = new FileInputStream(f)) {
                try (InputStreamReader isr = new InputStreamReader(fis, StandardCharsets.UTF_8);
                     BufferedReader br = new BufferedReader(isr)) {
                    StringBuilder builder = new StringBuilder();
                    String tmp = br.readLine();
                    while (tmp != null) {
                        builder.append(tmp);
                        // Each line gets a trailing newline, so the result ends with '\n' even if
                        // the file did not.
                        builder.append('\n');
                        tmp = br.readLine();
                    }
                    value = builder.toString();
                }
            } catch (Throwable t) {
                logger.debug("write to dir failed, " + t.getMessage() + " " + path);
            }
        }
        return value;
    }

    private static List<String> getWritablePaths() {
        Activity cocosActivity = FNContext.getInstance().getCocosActivity();
        List<String> writePaths = new ArrayList<>();
        // The order matters because readRaw returns the first directory with content. Internal
        // files come first, then cache, then the two external directories only while external
        // storage is mounted, then the no-backup directory.
        writePaths.add(cocosActivity.getFilesDir().getAbsolutePath());
        writePaths.add(cocosActivity.getCacheDir().getAbsolutePath());
        if (isExternalStorageWritable()) {
            writePaths.add(cocosActivity.getExternalFilesDir(null).getAbsolutePath());
            writePaths.add(cocosActivity.getExternalCacheDir().getAbsolutePath());
        }
        writePaths.add(cocosActivity.getNoBackupFilesDir().getAbsolutePath());
        return writePaths;
    }

    private static boolean isExternalStorageWritable() {
        String state = Environment.getExternalStorageState();
        // MEDIA_MOUNTED means read-write access; read-only media report a different state, so
        // their paths are skipped.
        return Environment.MEDIA_MOUNTED.equals(state);
    }
}
