/*
 * Provides the shared file-cache operations (writing text or streams, reading text, and testing,
 * finding and deleting files by key) while subclasses supply the cache directory, how a key
 * becomes a file name, and the expiry rule. Every path is built as cache directory, then optional
 * subdirectory, then toFileName(key). The base directory lies under external storage in the folder
 * given to init, which also stores the application context in AppContext. Write and read failures
 * are printed and swallowed, so callers see an empty string or an unchanged file rather than an
 * exception.
 */
package app.filecache;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import app.core.AppContext;
import app.core.TimeUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * BaseFileCache is used by strategy pattern
 */
public abstract class BaseFileCache {
    /**
     * Default folder name under external storage, replaced by init.
     */
    private String subDirectory = "appFileLib";

    /**
     * Sums sizes recursively: each plain file adds length / 1024 / 1024, so a 1,572,864-byte file
     * adds 1.5; a path that does not exist adds 0.
     */
    public static double getDirSizeMb(File dir) {
        double ret = 0;
        if (dir.exists()) {
            if (dir.isDirectory()) {
                File[] files = dir.listFiles();
                if (null != files && files.length > 0) {
                    for (File file : files) {
                        ret += getDirSizeMb(file);
                    }
                }
            } else {
                ret += (dir.length() / 1024.0 / 1024.0);
            }
        }
        return ret;
    }

    /**
     * 获取SDCard的剩余空间（真正可用的空间）以byte为单位
     *
     * @return long
     */
    public static long getAvailableSdSpace() {
        long ret = 0;
        // 如果挂在了存储卡就获取相应的容量
        if (Environment.MEDIA_MOUNTED.equals(
                Environment.getExternalStorageState())) {
            File sdPath = Environment.getExternalStorageDirectory();
            StatFs sf = new StatFs(sdPath.getPath());
            long blockSize = sf.getBlockSize();
            long availCount = sf.getAvailableBlocks();
            // Available bytes are block size times free blocks, e.g. 4096 × 1000 = 4,096,000; the
            // result is 0 when no storage is mounted.
            ret = blockSize * availCount;
        }
        return ret;
    }

    protected abstract String toFileName(String key);

    public void init(Context context, String subDirectory) {
        // Stores the application-wide context rather than the one passed in.
        AppContext.setAppContext(context.getApplicationContext());
        this.subDirectory = subDirectory;
    }

    public String getBaseDir() {

        if (AppContext.getAppContext() == null) {
            // Only logs; the path is still built and returned.
            Log.i("FileLib", "must call init  first");
        }

        String filePath = null;

        // 判断SD卡是否存在
        boolean sdCardExist = Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);

        if (sdCardExist) {
            filePath = Environment.getExternalStorageDirectory().getPath() + File.separator + subDirectory;
        } else {
            filePath = Environment.getExternalStorageDirectory().getPath() + File.separator +  subDirectory;
        }

        File file = new File(filePath);
        if (!file.exists()) {
            // Creates the base folder on demand so later writes under it have a parent.
            file.mkdirs();
        }

        return filePath;
    }

    public abstract void cleanExpired();

    public abstract String getCacheDir();

    public long getLastModified(String key) {
        // File.lastModified gives 0 when the file does not exist.
        String fileName = getCacheDir() + File.separator + toFileName(key);
        File file = new File(fileName);
        return file.lastModified();
    }

    public String readText(String key) {
        return this.readText(null, key);
    }

    public boolean exists2(String key) {

        String fileName = getCacheDir() + File.separator + toFileName(key);
        File file = new File(fileName);
        return file.exists();
    }

    public void writeText(String subDirectory, String key, String content, boolean append) {
        // A null or empty subdirectory puts the file straight into the cache directory; otherwise
        // the subdirectory is created if absent.
        String subDir = "";
        if (!TimeUtils.isEmpty(subDirectory)) {
            subDir = subDirectory + File.separator;
        }
        try {
            String cacheDir = getCacheDir() + File.separator + subDir;
            File cacheFileDir = new File(cacheDir);
            if (!cacheFileDir.exists()) {
                cacheFileDir.mkdirs();
            }

            String fileName = cacheDir + toFileName(key);
            File file = new File(fileName);
            if (!file.exists()) {
                file.createNewFile();
            }
            FileOutputStream fileout = new FileOutputStream(fileName, append);
            try {
                // getBytes uses the platform default charset, and readFile decodes with the same
                // default.
                fileout.write(content.getBytes());
            } finally {
                fileout.close();
            }

        } catch (Exception e) {
            // Any failure, including a null content, is printed and dropped.
            e.printStackTrace();
        }
    }

    public String readText(String subDir, String key) {
        String dir = "";
        if (!TimeUtils.isEmpty(subDir)) {
            dir = subDir + File.separator;
        }

        String fileName = getCacheDir() + File.separator + dir + toFileName(key);
        // A missing file yields an empty string, not null.
        return readFile(new File(fileName));
    }

    public File getFile(String key) {
        File f = null;
        // Returns null when the key has no file; only the top cache directory is checked.
        if (exists2(key)) {
            String fileName = getCacheDir() + File.separator + toFileName(key);
            f = new File(fileName);
        }
        return f;
    }

    public void delete(String key) {
        this.delete(null, key);
    }

    public void clearAll() {
        // Deletion runs on a new thread so the caller returns at once, and files may still be
        // present until it finishes; File.delete removes no non-empty folder, so subdirectories
        // holding files stay.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String dir = getCacheDir();
                File file = new File(dir);
                if (file.exists() && file.isDirectory()) {
                    File[] files = file.listFiles();
                    if (null != files && files.length > 0) {
                        for (File f : files) {
                            f.delete();
                        }
                    }
                }
            }
        }).start();
    }

    public void writeText(String key, String content, boolean append) {
        writeText(null, key, content, append);
    }

    public void writeStream(String subDir, String key, InputStream content, boolean append) {
        String dir = "";
        if (!TimeUtils.isEmpty(subDir)) {
            dir = subDir + File.separator;
        }
        try {
            byte[] data = new byte[1024];
            int len = 0;
            // The subdirectory must already exist here, since only writeText creates it; the input
            // stream is left open for the caller to close.
            String fileName = getCacheDir() + File.separator + dir + toFileName(key);
            FileOutputStream fileout = new FileOutputStream(new File(fileName), append);
            try {
                // Copies in 1 KB chunks until read returns -1 at end of stream.
                while ((len = content.read(data)) != -1) {
                    fileout.write(data, 0, len);
                }

                fileout.flush();
            } finally {
                fileout.close();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void writeStream(String key, InputStream content, boolean append) {
        writeStream(null, key, content, append);
    }


    public String readFile(File file) {
        StringBuilder sb = new StringBuilder();
        // A missing file yields an empty string; on a read error, whatever was read so far is
        // returned.
        if (file.exists()) {
            char[] buf = new char[1024];
            InputStreamReader reader = null;
            try {
                reader = new InputStreamReader(new FileInputStream(file));
                int len = 0;
                while ((len = reader.read(buf)) != -1) {
                    sb.append(buf, 0, len);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        return sb.toString();
    }

    public void delete(String subDir, String key) {
        String dir = "";
        if (!TimeUtils.isEmpty(subDir)) {
            dir = subDir + File.separator;
        }

        String fileName = getCacheDir() + File.separator + dir + toFileName(key);
        File file = new File(fileName);
        // Deleting a key with no file does nothing.
        if (file.exists()) {
            file.delete();
        }
    }
}
