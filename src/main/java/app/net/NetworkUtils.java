/*
 * Static device and connectivity queries made through the application context. isNetworkAvailable
 * gates every HttpRequester call. getDeviceId2 joins the Android ID and the telephony device ID
 * into one identifier, and isWifiEnabled2 reports only whether Wi-Fi is switched on.
 */
package app.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import app.core.AppContext;

@SuppressWarnings("deprecation")
public class NetworkUtils {


    /**
     * 是否联网
     *
     * @return true 联网， false 未联网
     */
    public static boolean isNetworkAvailable() {
        // Returns false when there is no active network; because isAvailable is checked rather
        // than isConnected, a network that is not yet connected still counts.
        ConnectivityManager connectivityManager = (ConnectivityManager) AppContext.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isAvailable()) {
            return true;
        } else {
            return false;
        }
    }


    /**
     * Each part becomes empty if its lookup throws, for example when the phone-state permission is
     * missing, so the result can be the Android ID followed only by mt.
     */
    public static String getDeviceId2() { // 根据手机的android_id和IMEI拼成的设备码
        String androidId = "";
        try {
            androidId = Settings.Secure.getString(AppContext.getAppContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            androidId = "";
        }
        String deviceId = "";
        try {
            final TelephonyManager telephonyManager = (TelephonyManager) AppContext.getAppContext().getSystemService(Context.TELEPHONY_SERVICE);
            deviceId = telephonyManager.getDeviceId();
        } catch (Exception e) {
            deviceId = "";
        }
        return androidId + "mt" + deviceId;


    }


    public static boolean isWifiEnabled2(Context context) {
        return ((WifiManager) context.getSystemService(Context.WIFI_SERVICE))
                .isWifiEnabled();
    }

}
