/*
 * Keeps the screen density in a static field, set from the app's display metrics, and converts dp
 * to pixels with it; it also reports Wi-Fi and network availability and scales a value between two
 * screen sizes.
 */
package app.core;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.util.DisplayMetrics;

/**
 * 该类是用来记录屏幕中的一些信息
 */
public class DisplayUtils {
	private static boolean screenReady;
	private static float density;

	public static void initDisplayMetrics(Context context) {
		DisplayMetrics display = context.getApplicationContext().getResources()
				.getDisplayMetrics();

		setDensity(display.density);
	}

	public static int getDensity() {
		// Only the whole part: 1.5 gives 1 and 2.75 gives 2.
		return (int) density;
	}

	public static void setDensity(float density) {
		DisplayUtils.density = density;
	}

	public static boolean isWifiEnabled(Context context) {
		WifiManager wifiManager = (WifiManager) context.getApplicationContext()
				.getSystemService(Context.WIFI_SERVICE);
		// When no WifiManager is returned, Wi-Fi is reported as enabled.
		return null != wifiManager ? wifiManager.isWifiEnabled() : true;
	}

	public static int dpToPx(float dp) {
        // Adding .5 rounds to the nearest pixel: 10dp at density 2 gives 20 and at 2.75 gives 28.
        // The result is 0 until a density has been set.
        return (int) ((dp * density) + .5f);
    }

	public static boolean isNetworkAvailable() {
		// Reads the Context from AppContext, so setAppContext must have been called before this.
		ConnectivityManager connectMgr = (ConnectivityManager) AppContext
				.getAppContext().getSystemService(
						Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = connectMgr.getActiveNetworkInfo();
		return null != info && info.isAvailable();
	}

	public static int scaleValue(int value, int oldScreenSize, int newScreenSize){
		// Multiplying before dividing keeps integer precision: 100 scaled from 720 to 1080 gives
		// 108000 / 720 = 150, whereas dividing first would give 0.
		int scaled = newScreenSize * value;
		scaled /= oldScreenSize;
		return scaled;
	}
}
