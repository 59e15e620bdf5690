/*
 * Classifies the active network as "no network", "wifi", "3G", "4G" or "other" in two steps: it
 * first maps the connection type and mobile subtype to an internal code, then maps that code to
 * the returned label. It reads system services through AppContext, so a context must have been set
 * there first.
 */
package app.core;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/**
 * 获取网络类型
 */
public class NetworkUtils {

    public static String getNetworkType() {
        String netType = "other";
        // Stays 0 for connection types that are neither mobile nor Wi-Fi, which reads as "other".
        int netCode = 0;

        ConnectivityManager cm = (ConnectivityManager) AppContext
                .getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();

        // With no active network it returns early, before any code mapping.
        if (ni == null) {
            return "no network";
        }

        int nType = ni.getType();
        if (nType == ConnectivityManager.TYPE_MOBILE) {
            TelephonyManager manager = (TelephonyManager) AppContext
                    .getAppContext().getSystemService(Context.TELEPHONY_SERVICE);

            // Roaming is checked before the subtype, so a roaming LTE connection gives code 2 and
            // "other", not "4G".
            if (manager.isNetworkRoaming()) {
                netCode = 2;
            } else {
                // UMTS, EVDO_0 and HSDPA give netCode 3, and LTE gives netCode 4. Every other
                // subtype falls to netCode 2, which later reads as "other".
                switch (ni.getSubtype()) {
                    case TelephonyManager.NETWORK_TYPE_UMTS:
                    case TelephonyManager.NETWORK_TYPE_EVDO_0:
                    case TelephonyManager.NETWORK_TYPE_HSDPA: {
                        netCode = 3;
                        break;
                    }
                    case TelephonyManager.NETWORK_TYPE_LTE: {
                        netCode = 4;
                        break;
                    }
                    case TelephonyManager.NETWORK_TYPE_GPRS:
                    case TelephonyManager.NETWORK_TYPE_EDGE:
                    case TelephonyManager.NETWORK_TYPE_CDMA:
                    default: {
                        netCode = 2;
                    }
                }
            }
        } else if (nType == ConnectivityManager.TYPE_WIFI) {
            netCode = 1;
        }

        switch (netCode) {
            case 0:
            case 2:
                netType = "other";
                break;
            case 1:
                netType = "wifi";
                break;
            case 3:
                netType = "3G";
                break;
            // Only code 4 reaches here, so the default yields "4G".
            default:
                netType = "4G";
                break;
        }

        return netType;
    }
}
