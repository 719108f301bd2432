/*
 * Captures the generic HashMap<Long, Float> type for Gson, which erasure would otherwise lose.
 */
package unnamed

import com.google.gson.reflect.TypeToken

class EffectStrengthTypeToken : TypeToken<HashMap<Long, Float>>()
