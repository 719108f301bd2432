/*
 * Holds a fixed set of int values under font-related names. alpha is assigned in a static
 * initializer, so unlike the others it is not a compile-time constant: other classes read it at
 * run time instead of inlining it.
 */
package unnamed;

public final class FontAttrs {
    public static final int alpha;
    public static final int font = 2130968965;
    public static final int fontProviderAuthority = 2130968967;
    public static final int fontProviderCerts = 2130968968;
    public static final int fontProviderFetchStrategy = 2130968969;
    public static final int fontProviderFetchTimeout = 2130968970;
    public static final int fontProviderPackage = 2130968971;
    public static final int fontProviderQuery = 2130968972;
    public static final int fontStyle = 2130968973;
    public static final int fontVariationSettings = 2130968974;
    public static final int fontWeight = 2130968975;
    public static final int ttcIndex = 2130969518;

    static {
        alpha = 2130968620;
    }
}
