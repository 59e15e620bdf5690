/*
 * Robolectric tests for the two file caches on external storage. Both singletons are initialised
 * with the application and the directory name sdk before every test, so the text cache writes
 * under sdk/txCache and the log cache under sdk/log. The tests cover writing, appending, reading
 * back and deleting, and the values a missing entry returns. They also cover the age rules of
 * cleanExpired, the size and free-space helpers, and Logger, whose saved lines reach the log cache
 * through the single thread pool.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowStatFs;

import app.core.ThreadPools;
import app.core.TimeUtils;
import app.filecache.BaseFileCache;
import app.filecache.LogFileCache;
import app.filecache.TxFileCache;
import app.log.Logger;

@RunWith(RobolectricTestRunner.class)
public class FileCacheTest {
    /**
     * One day in milliseconds: 86,400,000.
     */
    private static final long DAY = 24L * 3600 * 1000;
    private final TxFileCache texts = TxFileCache.getInstance();
    private final LogFileCache logs = LogFileCache.getInstance();
    private File root;

    @Before
    public void setUp() {
        texts.init(RuntimeEnvironment.getApplication(), "sdk");
        logs.init(RuntimeEnvironment.getApplication(), "sdk");
        root = new File(Environment.getExternalStorageDirectory(), "sdk");
    }

    @Test
    public void textCacheOnStorage() throws Exception {
        texts.writeText("key", "hello", false);
        // The text cache does not use the key as the file name; it stores the entry under a
        // 32-hex-digit name.
        File file = new File(root, "txCache/3c6e0b8a9c15224a8228b9a98ca1531d");
        assertEquals(file, texts.getFile("key"));
        assertTrue(texts.exists2("key"));
        assertEquals("hello", texts.readText("key"));
        assertEquals(file.lastModified(), texts.getLastModified("key"));
        // With append true, the stream's bytes are added after the existing text.
        texts.writeStream("key", new ByteArrayInputStream(" world".getBytes()), true);
        assertEquals("hello world", texts.readText("key"));
        // A 601-character string made mostly of non-ASCII letters checks that multi-byte text
        // comes back unchanged.
        String accents = "x" + "\u00e9".repeat(600);
        texts.writeText("accents", accents, false);
        assertEquals(accents, texts.readText("accents"));

        // After delete, the missing entry reads as a null file, a last-modified time of 0 and
        // empty text, with no error.
        texts.delete("key");
        assertFalse(texts.exists2("key"));
        assertNull(texts.getFile("key"));
        assertEquals(0, texts.getLastModified("key"));
        assertEquals("", texts.readText("key"));

        texts.writeText("a", "1", false);
        texts.writeText("b", "2", false);
        // clearAll finishes in the background, so the test polls up to 100 times at 50 ms, five
        // seconds in all, before asserting.
        texts.clearAll();
        for (int i = 0; i < 100 && (texts.exists2("a") || texts.exists2("b")); i++) {
            Thread.sleep(50);
        }
        assertFalse(texts.exists2("a"));
        assertFalse(texts.exists2("b"));
    }

    @Test
    public void writeTextAppendsTruncatesAndUsesSubdirectories() {
        // Append false replaces the content: 1 with 2 appended gives 12, and writing 3 without
        // append leaves just 3.
        texts.writeText("k", "1", false);
        texts.writeText("k", "2", true);
        assertEquals("12", texts.readText("k"));
        texts.writeText("k", "3", false);
        assertEquals("3", texts.readText("k"));
        // A directory-and-name pair is its own entry, separate from the plain key k, and deleting
        // it leaves k untouched.
        texts.writeText("day", "k", "sub", false);
        assertEquals("sub", texts.readText("day", "k"));
        assertEquals("3", texts.readText("k"));
        texts.delete("day", "k");
        assertEquals("", texts.readText("day", "k"));
    }

    @Test
    public void logFilesOnStorage() {
        // Unlike the text cache, the log cache keeps the given names as they are, as
        // log/<dir>/<name> or directly under log.
        logs.writeText("error", "20261201", "line", false);
        assertEquals("line", logs.readText("error", "20261201"));
        assertTrue(new File(root, "log/error/20261201").isFile());
        logs.writeText("plain", "x", false);
        assertTrue(new File(root, "log/plain").isFile());
        assertTrue(logs.exists2("plain"));
    }

    @Test
    public void cleanExpiredRules() {
        long now = System.currentTimeMillis();
        texts.writeText("fresh", "", false);
        texts.writeText("sixDays", "", false);
        texts.writeText("lastMonth", "", false);
        // Of the back-dated files, those six and forty days old are both removed while the fresh
        // one stays, so text entries live less than six days.
        texts.getFile("sixDays").setLastModified(now - 6 * DAY);
        texts.getFile("lastMonth").setLastModified(now - 40 * DAY);
        texts.cleanExpired();
        assertTrue(texts.exists2("fresh"));
        assertFalse(texts.exists2("sixDays"));
        assertFalse(texts.exists2("lastMonth"));

        // This sets the first of the current month at 00:00:01. The log cache keeps that file but
        // drops one two seconds older, which falls at 23:59:59 on the previous month's last day.
        Calendar monthStart = Calendar.getInstance();
        monthStart.set(monthStart.get(Calendar.YEAR), monthStart.get(Calendar.MONTH), 1, 0, 0, 1);
        logs.writeText("thisMonth", "", false);
        logs.writeText("before", "", false);
        logs.getFile("thisMonth").setLastModified(monthStart.getTimeInMillis());
        logs.getFile("before").setLastModified(monthStart.getTimeInMillis() - 2000);
        logs.cleanExpired();
        assertTrue(logs.exists2("thisMonth"));
        assertFalse(logs.exists2("before"));
    }

    @Test
    public void sizes() {
        // A directory that does not exist measures 0.
        assertEquals(0, BaseFileCache.getDirSizeMb(new File(root, "missing")), 0);
        // 1,572,864 single-byte characters are 1.5 × 1,048,576 bytes, so sizes are counted in
        // units of 1,048,576 bytes.
        texts.writeText("big", new String(new char[1572864]).replace('\0', 'x'), false);
        assertEquals(1.5, BaseFileCache.getDirSizeMb(root), 0);

        // With storage not mounted the free space is 0. Once mounted, it is the 1000 available
        // blocks times the shadow block size.
        assertEquals(0, BaseFileCache.getAvailableSdSpace());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 2000, 1000, 1000);
        assertEquals(ShadowStatFs.BLOCK_SIZE * 1000L, BaseFileCache.getAvailableSdSpace());
    }

    @Test
    public void loggerSavesLevelAndDayFiles() throws Exception {
        // Log files are named by the day in Shanghai time, as yyyyMMdd.
        String day = TimeUtils.formatInShanghai(TimeUtils.currentTimeMillis(), "yyyyMMdd");
        Logger.setEnabled(true);
        Logger.setTag("test");
        // Error lines are saved and info stays in logcat only. Debug is saved because its second
        // argument is true.
        Logger.error("failed");
        Logger.info("kept in logcat only");
        Logger.debug("saved", true);
        // Waiting on an empty task sent to the single pool lets the log writes queued before it
        // finish first.
        ThreadPools.getSinglePool().submit(() -> { }).get();
        assertEquals("failed", logs.readText("error", day));
        assertFalse(new File(root, "log/info/" + day).exists());
        assertEquals("saved", logs.readText("debug", day));
        // Index 1 is the info line, logged after the error line at index 0.
        assertEquals("kept in logcat only", ShadowLog.getLogsForTag("test").get(1).msg);
        Logger.setEnabled(false);
        Logger.info("quiet");
        // With logging disabled nothing more is logged, so the tag still has its three entries.
        assertEquals(3, ShadowLog.getLogsForTag("test").size());
    }
}
