/*
 * Decides the user's region from the SIM country code, falling back to the default locale's
 * language only when that code is empty. getLocale asks a build-flavor check for China, then tries
 * the other regions in a fixed order and returns the first match, or DEFAULT.
 */
package unnamed;

import android.text.TextUtils;

import com.fendezo.common.beauty.BeautyManager;

import java.util.Locale;

public class RegionUtils {
	/**
	 * First match wins, so the order of these checks decides the result when more than one could
	 * be true.
	 */
	public static BeautyManager.Locale getLocale() {
		if (BuildFlavor.Checks.isChina()) {
			return BeautyManager.Locale.CHINA;
		} else if (isJapan()) {
			return BeautyManager.Locale.JAPAN;
		} else if (isVietnam()) {
			return BeautyManager.Locale.VIETNAM;
		} else if (isIndonesia()) {
			return BeautyManager.Locale.INDONESIA;
		} else if (isThailand()) {
			return BeautyManager.Locale.THAI;
		} else if (isIndia()) {
			return BeautyManager.Locale.INDIA;
		} else {
			return BeautyManager.Locale.DEFAULT;
		}
	}

	public static boolean isChina() {
		final String simCountryIso = SimCountryProvider.getCountryIso();

		// SIM 국가가 없으면 기기 언어로 판단합니다.
		return !TextUtils.isEmpty(simCountryIso) ? simCountryIso.toUpperCase(java.util.Locale.US).equals("CN") : isChineseLanguage();
	}

	public static boolean isIndia() {
		final String simCountryIso = SimCountryProvider.getCountryIso();

		// SIM 국가가 없으면 기기 언어로 판단합니다.
		if (!TextUtils.isEmpty(simCountryIso)) {
			return simCountryIso.toUpperCase(java.util.Locale.US).equals("IN");
		}
		final String language = Locale.getDefault().getLanguage();
		return !TextUtils.isEmpty(language) && language.equalsIgnoreCase(Language.HINDI.locale.getLanguage());
	}

	public static boolean isIndonesia() {
		return matchesLocale(Language.INDONESIAN.locale);
	}

	public static boolean isJapan() {
		return matchesLocale(Locale.JAPAN);
	}

	public static boolean isKorea() {
		return matchesLocale(Locale.KOREA);
	}

	public static boolean isChineseLanguage() {
		final String language = Locale.getDefault().getLanguage();

		// Any language code starting with zh counts.
		return !TextUtils.isEmpty(language) && language.toLowerCase(Locale.US).startsWith("zh");
	}

	private static boolean matchesLocale(Locale locale) {
		final String countryIso = SimCountryProvider.getCountryIso();

		// SIM 국가가 없으면 기기 언어로 판단합니다.
		if (!StringUtils2.isNullOrEmpty(countryIso)) {
			// With a SIM present the language is never consulted, so a CN SIM on a device set to
			// Japanese gives false for isJapan.
			return countryIso.equalsIgnoreCase(locale.getCountry());
		}
		final String language = Locale.getDefault().getLanguage();
		// Prefix match on the language code, e.g. a default language of ja matches Locale.JAPAN.
		return !StringUtils2.isNullOrEmpty(language) && language.toLowerCase(Locale.US).startsWith(locale.getLanguage());
	}

	public static boolean isThailand() {
		return matchesLocale(Language.THAILAND.locale);
	}

	public static boolean isVietnam() {
		return matchesLocale(Language.VIETNAMESE.locale);
	}

}
