/*
 * Returns the SIM country ISO code read from the telephony service and caches it in a static field
 * for the rest of the process, falling back to an empty string.
 */
package unnamed;

import android.telephony.TelephonyManager;

import androidx.annotation.Nullable;

import com.quavetia.stuckyi.StuckyiApplication;

public class SimCountryProvider {

    @Nullable
    private static String cachedCountryIso;

    private static String readSimCountryIso(@Nullable TelephonyManager telephonyManager) {
        if (telephonyManager == null) {
            return "";
        }
        String simCountryIso = telephonyManager.getSimCountryIso();
        if (simCountryIso == null) {
            return "";
        }
        return simCountryIso;
    }

    public static String getCountryIso() {
        // The class lock serialises the first lookup. The empty fallback is cached as well, so a
        // failed or missing lookup is never retried.
        synchronized (SimCountryProvider.class) {
            if (cachedCountryIso != null) {
                return cachedCountryIso;
            }

            try {
                // "phone" is the telephony system service name. Any exception from getting the
                // context or the service is swallowed and leads to caching an empty string.
                TelephonyManager telephonyService = (TelephonyManager) StuckyiApplication.getContext().getSystemService("phone");
                if (telephonyService != null) {
                    return cachedCountryIso = readSimCountryIso(telephonyService);
                }
            } catch (Exception ignored) {
            }

            return cachedCountryIso = "";
        }
    }
}
