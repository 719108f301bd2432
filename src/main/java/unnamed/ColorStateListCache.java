/*
 * Resolves ColorStateList resources for a Context, and below API 23 keeps its own cache of
 * inflated lists keyed by Context and resource id. On API 23 and later getColorStateList goes
 * straight to the platform. Otherwise it tries the cache, then inflates the XML itself and caches
 * a success, and finally falls back to ContextCompat. Each cache entry stores the Configuration
 * that was current when it was added, and the entry is dropped once the context's configuration no
 * longer equals it. All cache access is serialized on cacheLock, while the scratch TypedValue is
 * kept per thread.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.Log;
import android.util.SparseArray;
import android.util.TypedValue;

import androidx.core.content.ContextCompat;

import java.util.WeakHashMap;

@SuppressLint("RestrictedAPI")
public final class ColorStateListCache {
    /**
     * Contexts are held as weak keys, so a Context with no other references can be collected
     * together with its SparseArray of entries.
     */
    private static final WeakHashMap<Context, SparseArray<CacheEntry>> cache = new WeakHashMap<>(0);
    private static final Object cacheLock = new Object();
    /**
     * Holds one TypedValue per thread. isColorResourceType reuses it for every lookup, so no value
     * is allocated and none is shared between threads.
     */
    private static final ThreadLocal<TypedValue> typedValueHolder = new ThreadLocal<>();

    private static class CacheEntry {
        final ColorStateList colorStateList;
        final Configuration configuration;

        CacheEntry(ColorStateList csl, Configuration config) {
            this.colorStateList = csl;
            this.configuration = config;
        }
    }

    private static void cacheColorStateList(Context context, int resId, ColorStateList csl) {
        synchronized (cacheLock) {
            SparseArray<CacheEntry> entries = cache.get(context);
            if (entries == null) {
                entries = new SparseArray<>();
                cache.put(context, entries);
            }
            // SparseArray.append falls back to an ordinary put when resId is not above the largest
            // key, so an existing entry for the same id is replaced.
            entries.append(resId, new CacheEntry(csl, context.getResources().getConfiguration()));
        }
    }

    private static ColorStateList getCachedColorStateList(Context context, int resId) {
        synchronized (cacheLock) {
            SparseArray<CacheEntry> entries = cache.get(context);
            if (entries == null || entries.size() <= 0) {
                return null;
            }
            CacheEntry entry = entries.get(resId);
            if (entry != null) {
                // A stale entry, for example one cached before a rotation or a night-mode switch,
                // is removed here so that the next call inflates and caches a fresh list.
                if (entry.configuration.equals(context.getResources().getConfiguration())) {
                    return entry.colorStateList;
                }
                entries.remove(resId);
            }
            return null;
        }
    }

    public static ColorStateList getColorStateList(Context context, int resId) {
        if (Build.VERSION.SDK_INT >= 23) {
            return context.getColorStateList(resId);
        }
        ColorStateList csl = getCachedColorStateList(context, resId);
        if (csl != null) {
            return csl;
        }
        // Null comes back both for plain color values and for failed inflation. Neither case is
        // cached; both reach the ContextCompat fallback below.
        ColorStateList tintList = loadColorStateList(context, resId);
        if (tintList != null) {
            cacheColorStateList(context, resId, tintList);
            return tintList;
        }
        return ContextCompat.getColorStateList(context, resId);
    }

    public static Drawable getDrawable(Context context, int resId) {
        return androidx.appcompat.widget.ResourceManagerInternal.get().getDrawable(context, resId);
    }

    private static TypedValue getTypedValue() {
        TypedValue tv = typedValueHolder.get();
        if (tv != null) {
            return tv;
        }
        TypedValue tv2 = new TypedValue();
        typedValueHolder.set(tv2);
        return tv2;
    }

    private static ColorStateList loadColorStateList(Context context, int resId) {
        if (isColorResourceType(context, resId)) {
            return null;
        }
        Resources r = context.getResources();
        // The parser is opened before the try block, so the finally clause closes it on both the
        // success path and the failure path.
        XmlResourceParser xml = r.getXml(resId);
        try {
            return androidx.core.content.res.ColorStateListInflaterCompat.createFromXml(r, xml, context.getTheme());
        } catch (Exception e) {
            // Any inflation exception is logged and turned into null, which makes
            // getColorStateList fall back to ContextCompat.
            Log.e("AppCompatResources", "Failed to inflate ColorStateList, leaving it to the framework", e);
            return null;
        } finally {
            xml.close();
        }
    }

    private static boolean isColorResourceType(Context context, int resId) {
        TypedValue value = getTypedValue();
        // The true argument resolves references, so a resource that points at a color reports the
        // referenced color's type.
        context.getResources().getValue(resId, value, true);
        // Types 28 to 31 are the integer color forms. A resource of one of these types is a single
        // color rather than a state-list XML, so loadColorStateList does not parse it.
        int type = value.type;
        // TypedValue.TYPE_FIRST_COLOR_INT .. TYPE_LAST_COLOR_INT
        return type >= 28 && type <= 31;
    }
}
