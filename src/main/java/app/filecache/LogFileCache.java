/*
 * Keeps log files in a "log" folder under the base directory, using the key unchanged as the file
 * name. getInstance hands out one instance held through a weak reference, so a new instance is
 * made once the old one has been collected. cleanExpired deletes every file whose last-modified
 * year or month differs from now.
 */
package app.filecache;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.Date;

/**
 * LogFileCache stores files in the log directory under their key as file name;
 * files not modified in the current month are removed on cleanup.
 */
public class LogFileCache extends BaseFileCache {

    private static volatile WeakReference<LogFileCache> instance = null;

    private LogFileCache() {
    }

    public static LogFileCache getInstance() {
        // Double-checked lookup: the weak reference is read without the lock first, then again
        // inside it so two threads do not both create an instance.
        LogFileCache cache = null == instance ? null : instance.get();
        if (null == cache) {
            synchronized (LogFileCache.class) {
                cache = null == instance ? null : instance.get();
                if (null == cache) {
                    cache = new LogFileCache();
                    instance = new WeakReference<LogFileCache>(cache);
                }
            }
        }
        return cache;
    }

    @Override
    public void cleanExpired() {
        Date curDate = new Date(System.currentTimeMillis());
        File dir = new File(getCacheDir());
        if (dir.isDirectory()) {
            File[] files = dir.listFiles();
            if (null != files && files.length > 0) {
                for (File f : files) {
                    Date lastDate = new Date(f.lastModified());
                    // Date.getYear and getMonth use the default time zone; a file from last
                    // December is removed in January because the year differs.
                    if (
                            curDate.getYear() == lastDate.getYear()
                                    &&
                                    curDate.getMonth() == lastDate.getMonth()
                            ) {
                        //ingore
                    } else {
                        f.delete();
                    }
                }
            }
        }
    }

    @Override
    public String getCacheDir() {
        String cacheDir = getBaseDir() + File.separator + "log";
        File file = new File(cacheDir);
        if (!file.exists()) {
            file.mkdirs();
        }
        return cacheDir;
    }

    @Override
    protected String toFileName(String key) {
        return key;
    }
}
