/*
 * Robolectric tests for the core helpers: clock reading and time-zone formatting, density scaling,
 * network and Wi-Fi state, network-type names and the shared thread pools. Before each test the
 * application is registered with AppContext. The helpers that take no context argument, such as
 * isNetworkAvailable and getNetworkType, are called only after that. Network states are changed
 * through Robolectric shadows of the one ConnectivityManager held in a field, so every later call
 * in the same test sees the changed state.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.util.TimeZone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;

import app.core.AppContext;
import app.core.DateUtils;
import app.core.DisplayUtils;
import app.core.ThreadPools;
import app.core.TimeUtils;
import app.net.NetworkUtils;

@RunWith(RobolectricTestRunner.class)
public class CoreTest {
    private final Application context = RuntimeEnvironment.getApplication();
    private final ConnectivityManager connectivity =
            (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

    @Before
    public void setUp() {
        AppContext.setAppContext(context);
    }

    @Test
    public void timeAndDateText() {
        // Both clock helpers must agree with the system clock to within two seconds, or 2000 ms,
        // so a second ticking over between calls cannot fail the check.
        long seconds = System.currentTimeMillis() / 1000;
        assertEquals(seconds, TimeUtils.currentTimeSeconds(), 2);
        assertEquals(seconds, DateUtils.currentTimeSeconds(), 2);
        assertEquals(seconds * 1000, TimeUtils.currentTimeMillis(), 2000);
        assertEquals(seconds * 1000, DateUtils.currentTimeMillis(), 2000);
        // Epoch zero is midnight UTC, and Shanghai is eight hours ahead, so it prints as 08:00.
        assertEquals("1970-01-01 08:00", TimeUtils.formatInShanghai(0, "yyyy-MM-dd HH:mm"));
        assertEquals("1970-01-01 08:00", DateUtils.formatInShanghai(0, "yyyy-MM-dd HH:mm"));
        TimeZone utc = TimeZone.getTimeZone("UTC");
        // 97,200,000 ms is 27 hours, one day and three hours past the epoch, which gives
        // 1970-01-02 03:00 in UTC.
        assertEquals("1970-01-02 03:00", TimeUtils.formatWithZone(97200000L, "yyyy-MM-dd HH:mm", utc));
        assertEquals("1970-01-02 03:00", DateUtils.formatWithZone(97200000L, "yyyy-MM-dd HH:mm", utc));
        // Only null and the empty string count as empty; a single space does not.
        assertTrue(TimeUtils.isEmpty(null));
        assertTrue(TimeUtils.isEmpty(""));
        assertFalse(TimeUtils.isEmpty(" "));
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void densityAndScaling() {
        // The xhdpi qualifier gives a density of 2, so 10 dp becomes 20 px.
        DisplayUtils.initDisplayMetrics(context);
        assertEquals(2, DisplayUtils.getDensity());
        assertEquals(20, DisplayUtils.dpToPx(10));
        DisplayUtils.setDensity(2.75f);
        // At density 2.75, 10 dp is 27.5 px, which comes back as 28, so the result is rounded
        // rather than cut off.
        assertEquals(28, DisplayUtils.dpToPx(10));
        // Scaling 100 from a 720 base to 1080 multiplies it by 1.5, giving 150.
        assertEquals(150, DisplayUtils.scaleValue(100, 720, 1080));
    }

    @Test
    public void networkState() {
        // Robolectric starts with a connected active network; clearing the active network info
        // makes both helpers report none.
        assertTrue(NetworkUtils.isNetworkAvailable());
        assertTrue(DisplayUtils.isNetworkAvailable());
        shadowOf(connectivity).setActiveNetworkInfo(null);
        assertFalse(NetworkUtils.isNetworkAvailable());
        assertFalse(DisplayUtils.isNetworkAvailable());

        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
        assertTrue(NetworkUtils.isWifiEnabled2(context));
        assertTrue(DisplayUtils.isWifiEnabled(context));
        wifi.setWifiEnabled(false);
        assertFalse(NetworkUtils.isWifiEnabled2(context));
        assertFalse(DisplayUtils.isWifiEnabled(context));

        // The expected ID joins the Android ID a1b2, the letters mt and the telephony device ID
        // 867.
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2");
        shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("867");
        assertEquals("a1b2mt867", NetworkUtils.getDeviceId2());
    }

    @Test
    public void networkTypeMapping() {
        // Subtypes are TelephonyManager network types: 3 (UMTS) and 8 (HSDPA) map to 3G and 13
        // (LTE) to 4G. 1 (GPRS) and any type that is neither mobile nor Wi-Fi give other.
        assertEquals("wifi", networkType(ConnectivityManager.TYPE_WIFI, 0));
        assertEquals("3G", networkType(ConnectivityManager.TYPE_MOBILE, 3));
        assertEquals("3G", networkType(ConnectivityManager.TYPE_MOBILE, 8));
        assertEquals("4G", networkType(ConnectivityManager.TYPE_MOBILE, 13));
        assertEquals("other", networkType(ConnectivityManager.TYPE_MOBILE, 1));
        assertEquals("other", networkType(ConnectivityManager.TYPE_ETHERNET, 0));
        // Once the phone reports roaming, even an LTE connection maps to other.
        shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).setIsNetworkRoaming(true);
        assertEquals("other", networkType(ConnectivityManager.TYPE_MOBILE, 13));
        shadowOf(connectivity).setActiveNetworkInfo(null);
        // The core NetworkUtils is named in full because the import already binds the simple name
        // to app.net.NetworkUtils.
        assertEquals("no network", app.core.NetworkUtils.getNetworkType());
    }

    /**
     * Installs a connected NetworkInfo of the given type and subtype as the active network, then
     * asks the core helper for its name.
     */
    private String networkType(int type, int subtype) {
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, type, subtype, true, NetworkInfo.State.CONNECTED));
        return app.core.NetworkUtils.getNetworkType();
    }

    @Test
    public void sharedThreadPools() throws Exception {
        // Each getter returns the same executor on every call, and the fixed and cached pools are
        // distinct. get() blocks until each submitted callable has run and returned its value.
        assertSame(ThreadPools.getFixedPool(), ThreadPools.getFixedPool());
        assertSame(ThreadPools.getSinglePool(), ThreadPools.getSinglePool());
        assertSame(ThreadPools.getCachedPool(), ThreadPools.getCachedPool());
        assertNotSame(ThreadPools.getFixedPool(), ThreadPools.getCachedPool());
        assertEquals("fixed", ThreadPools.getFixedPool().submit(() -> "fixed").get());
        assertEquals("single", ThreadPools.getSinglePool().submit(() -> "single").get());
        assertEquals("cached", ThreadPools.getCachedPool().submit(() -> "cached").get());
    }
}
