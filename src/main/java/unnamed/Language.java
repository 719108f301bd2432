package unnamed;

import java.util.Locale;

/**
 * Languages that RegionUtils tells apart by the language code of their locale.
 */
public enum Language {
    HINDI(new Locale("hi")),
    INDONESIAN(new Locale("id")),
    THAILAND(new Locale("th")),
    VIETNAMESE(new Locale("vi"));

    public final Locale locale;

    Language(Locale locale) {
        this.locale = locale;
    }
}
