/*
 * Reads device and app facts from Android APIs: Android ID, locale and its tag, country code,
 * package version, and checks on model, manufacturer and language. Model checks are
 * case-insensitive prefix matches on Build.MODEL made through StringUtils2. getAndroidId and
 * getLocale read from StuckyiApplication.getInstance(). The only mutable state is cachedCountry,
 * which getCountryCode writes and reads.
 */
package unnamed

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.provider.Settings
import android.telephony.TelephonyManager
import android.text.TextUtils
import android.util.Log
import com.quavetia.stuckyi.StuckyiApplication
import java.util.Locale

object DeviceDetails {

    /** The object itself, under the name its Java-style callers use. */
    val instance: DeviceDetails
        get() = this

    /**
     * An empty cached value counts as absent, so the lookup runs again on the next call.
     */
    private var cachedCountry: String? = null

    fun getAndroidId(): String {
        // Any throwable is logged and turns into "", and a null from Settings also becomes "", so
        // callers never receive null.
        val androidId = try {
            Settings.Secure.getString(
                StuckyiApplication.getInstance().contentResolver, Settings.Secure.ANDROID_ID
            )
        } catch (e: Throwable) {
            Log.w("StuckyiDeviceInfo", "failed to get androidId $e")
            ""
        }
        return androidId ?: ""
    }

    fun getLocale(): Locale {
        // API 24 and later use the first entry of the locale list; older versions use the single
        // configuration locale.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            StuckyiApplication.getInstance().resources.configuration.locales[0]
        } else {
            StuckyiApplication.getInstance().resources.configuration.locale
        }
    }

    /** The same locale and tag under the property names its Kotlin callers use. */
    @get:JvmName("localeValue")
    val locale: Locale
        get() = getLocale()
    @get:JvmName("localeTagValue")
    val localeTag: String
        get() = getLocaleTag()

    /**
     * For a language "en" and a country "US" this gives "en_US"; a locale with no country gives
     * "en_".
     */
    fun getLocaleTag(): String {
        return getLocale().let {
            (it.language ?: "") + "_" + (it.country ?: "")
        }
    }

    fun getCountryCode(context: Context): String {
        cachedCountry?.also {
            if (it.isNotEmpty()) return it
        }

        // Without a TelephonyManager, the country of the configuration locale is used, uppercased
        // and trimmed.
        val telephonyManager = context.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager
            ?: run {
                val country = context.resources.configuration.locale.country.uppercase(Locale.getDefault()).trim()
                cachedCountry = country
                return country
            }

        var countryIso: String
        val simCountryIso = telephonyManager.simCountryIso
        // Order is SIM, then network, then locale; for example a SIM ISO of "us" returns "US". The
        // also block assigns countryIso before the test, but the value is used only when it is
        // non-empty.
        if (simCountryIso.isNotEmpty().also { countryIso = simCountryIso.uppercase(Locale.getDefault()) }) {
            cachedCountry = countryIso
            return countryIso
        }

        val networkCountryIso = telephonyManager.networkCountryIso
        if (networkCountryIso.isNotEmpty().also {
                countryIso = networkCountryIso.uppercase(Locale.getDefault())
            }) {
            cachedCountry = countryIso
            return countryIso
        }

        // May be empty; it is still stored, but the check at the top ignores an empty cache.
        val countryCode = context.resources.configuration.locale.country.uppercase(Locale.getDefault()).trim()
        cachedCountry = countryCode
        return countryCode
    }

    /**
     * Returns 0 when the package is not found. From API 28 onward longVersionCode is read instead
     * of the int versionCode.
     */
    fun getVersionCode(context: Context): Long {
        var code: Long = 0
        val packageManager = context.packageManager
        val packageName = context.packageName
        try {
            code = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                packageManager.getPackageInfo(packageName, 0).longVersionCode
            } else {
                packageManager.getPackageInfo(packageName, 0).versionCode.toLong()
            }
        } catch (e: PackageManager.NameNotFoundException) {
        }
        return code
    }

    /**
     * Returns "" when the package is not found.
     */
    fun getVersionName(context: Context): String {
        var version = ""
        val packageManager = context.packageManager
        val packageName = context.packageName
        try {
            version = packageManager.getPackageInfo(packageName, 0).versionName
        } catch (e: PackageManager.NameNotFoundException) {
        }
        return version
    }

    /**
     * Prefix match, so any language code starting with "es" or "pt" counts; an empty language
     * returns false.
     */
    fun isSpanishOrPortuguese(): Boolean {
        val language: String = Locale.getDefault().language
        if (!TextUtils.isEmpty(language)) {
            return language!!.lowercase(Locale.US).startsWith("es") ||
                language.lowercase(Locale.US).startsWith("pt")
        }
        return false
    }

    val isSamsungG955N: Boolean
        get() = StringUtils2.Companion.startsWithIgnoreCase(Build.MODEL, "SM-G955N")

    /**
     * Matches any model starting with "SM-G960", but for SM-G965 only models starting with
     * "SM-G965N".
     */
    val isSamsungG960OrG965: Boolean
        get() = StringUtils2.Companion.run {
            return startsWithIgnoreCase(
                Build.MODEL,
                "SM-G960"
            ) || startsWithIgnoreCase(Build.MODEL, "SM-G965N")
        }

    /**
     * Returns false when the package is missing or when the chain yields no application info.
     */
    fun isPackageEnabled(context: Context, packageName: String): Boolean {
        return try {
            val appInfo = context.applicationContext?.packageManager?.getApplicationInfo(packageName, 0)
            appInfo?.enabled ?: false
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }
    }

    fun isLgDevice(): Boolean {
        return StringUtils2.Companion.run {
            return startsWithIgnoreCase(Build.MODEL, "LM") || startsWithIgnoreCase(
                Build.MODEL,
                "LGM"
            )
        }
    }

    /**
     * Uses Locale.getDefault(), while the Japanese and Korean checks use the app configuration
     * locale through getLocale.
     */
    fun isChineseLocale(): Boolean {
        val language: String = Locale.getDefault().language
        if (!TextUtils.isEmpty(language)) {
            return language.lowercase(Locale.US).startsWith("zh")
        }
        return false
    }

    /**
     * Exact language equality, unlike the prefix match in isChineseLocale.
     */
    val isJapaneseLocale: Boolean
        get() = TextUtils.equals(getLocale().language, "ja")

    val isKoreanLocale: Boolean
        get() = TextUtils.equals(getLocale().language, "ko")

    val isMotoE7Plus: Boolean
        get() = StringUtils2.Companion.run {
            startsWithIgnoreCase(
                Build.MODEL,
                "XT2018"
            ) || startsWithIgnoreCase(Build.MODEL, "moto e(7) plus")
        }

    /**
     * Manufacturer compared ignoring case.
     */
    val isOppoDevice: Boolean
        get() = Build.MANUFACTURER.equals("OPPO", true)

    /**
     * True for every model whose name starts with "SM", case ignored.
     */
    val isSamsungDevice: Boolean
        get() = StringUtils2.Companion.startsWithIgnoreCase(Build.MODEL, "SM")

    val isBelowAndroidN: Boolean
        get() = Build.VERSION.SDK_INT < Build.VERSION_CODES.N
}
