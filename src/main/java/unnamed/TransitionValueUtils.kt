/*
 * Static entry points that forward their arguments unchanged to ValueSource and ValueResolver.
 * @JvmStatic lets Java code call them as plain static methods.
 */
package unnamed

object TransitionValueUtils {
    @JvmStatic
    fun getDefaultInt(): Int = ValueSource.readInt()

    /**
     * Value, default and bounds go straight to ValueResolver, which decides how out-of-range or
     * unparsable input is handled.
     */
    @JvmStatic
    fun getIntValue(value: String?, default: Int, min: Int, max: Int): Int =
        ValueResolver.resolveInt(value, default, min, max)

    @JvmStatic
    fun getLongValue(value: String?, default: Long, min: Long, max: Long): Long =
        ValueResolver.resolveLong(value, default, min, max)

    @JvmStatic
    fun getStringValue(value: String?): String = ValueSource.readString(value)

    @JvmStatic
    fun getBooleanValue(value: String?, default: Boolean): Boolean =
        ValueResolver.resolveBoolean(value, default)

    /**
     * Mask and marker are forwarded as given, together with the value, the default and the bounds.
     * Whatever ValueResolver returns is returned unchanged.
     */
    @JvmStatic
    fun getIntValueWithDefault(
        value: String?,
        default: Int,
        min: Int,
        max: Int,
        mask: Int,
        marker: Any?
    ): Int = ValueResolver.resolveIntWithDefault(value, default, min, max, mask, marker)

    @JvmStatic
    fun getLongValueWithDefault(
        value: String?,
        default: Long,
        min: Long,
        max: Long,
        mask: Int,
        marker: Any?
    ): Long = ValueResolver.resolveLongWithDefault(value, default, min, max, mask, marker)
}
