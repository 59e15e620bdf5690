/*
 * Keeps text files in a "txCache" folder under the base directory, each named by the lowercase hex
 * MD5 of its key, so every successfully hashed key maps to a 32-character file name. getInstance
 * shares one weakly held instance in the same way as the log cache. cleanExpired removes files
 * from another month or year and, within the current month, files more than five days older by day
 * of month.
 */
package app.filecache;

import java.io.File;
import java.lang.ref.WeakReference;
import java.security.MessageDigest;
import java.util.Date;

/**
 * TxFileCache stores text files in the txCache directory, named by the MD5 of their key.
 */
public class TxFileCache extends BaseFileCache {

    private static volatile WeakReference<TxFileCache> instance = null;

    private TxFileCache() {
    }

    public static TxFileCache getInstance() {
        TxFileCache cache = null == instance ? null : instance.get();
        if (null == cache) {
            synchronized (TxFileCache.class) {
                cache = null == instance ? null : instance.get();
                if (null == cache) {
                    cache = new TxFileCache();
                    instance = new WeakReference<TxFileCache>(cache);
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
                    if (
                            curDate.getYear() == lastDate.getYear()
                                    &&
                                    curDate.getMonth() == lastDate.getMonth()
                            ) {
                        // Compares calendar days only: on the 20th, a file from the 14th gives 6
                        // and is deleted, while one from the 15th gives 5 and stays.
                        int day = curDate.getDate() - lastDate.getDate();
                        if (day > 5) {
                            f.delete();
                        }
                    } else {
                        f.delete();
                    }
                }
            }
        }
    }

    @Override
    public String getCacheDir() {
        String cacheDir = getBaseDir() + File.separator + "txCache";
        File file = new File(cacheDir);
        if (!file.exists()) {
            file.mkdirs();
        }
        return cacheDir;
    }

    @Override
    protected String toFileName(String key) {
        // Returned when hashing throws, e.g. for a null key.
        String cacheKey = "md5_fail";
        try {
            MessageDigest mDigest = MessageDigest.getInstance("MD5");
            mDigest.reset();
            mDigest.update(key.getBytes("UTF-8"));
            byte[] digest = mDigest.digest();
            StringBuffer hexString = new StringBuffer();
            for (int i = 0; i < digest.length; i++) {
                // 0xFF & makes each byte unsigned, so -1 becomes "ff"; bytes below 0x10 give one
                // digit and get a leading 0, so 0x0a becomes "0a".
                if (Integer.toHexString(0xFF & digest[i]).length() == 1) {
                    hexString.append("0").append(
                            Integer.toHexString(0xFF & digest[i]));
                } else {
                    hexString.append(Integer.toHexString(0xFF & digest[i]));
                }
            }
            cacheKey = hexString.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cacheKey;
    }
}
