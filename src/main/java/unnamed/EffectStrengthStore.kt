/*
 * Persists a map from Long ids to Float strengths as one JSON string under the effectStrength key
 * in the effectPrefs preferences.
 */
package unnamed

import android.content.Context
import com.f2prateek.rx.preferences2.Preference
import com.google.gson.Gson
import com.quavetia.stuckyi.data.local.RxPreferenceStore
import javax.inject.Inject

class EffectStrengthStore @Inject constructor(context: Context) :
    RxPreferenceStore(context, "effectPrefs", 0) {
    private val strengthPreference: Preference<String>
        get() = rxPreferences.getString(
            "effectStrength",
            ""
        )

    fun loadStrengths(): HashMap<Long, Float> {
        val type = EffectStrengthTypeToken().type
        var map = HashMap<Long, Float>()
        try {
            // Any parse failure leaves the empty map created above in place. The type from
            // EffectStrengthTypeToken makes Gson build Long keys and Float values.
            map = Gson().fromJson(strengthPreference.get(), type)
        } catch (e: Exception) {
            // empty map, no problem if exception.
        }
        return map
    }

    fun saveStrengths(hashMap: HashMap<Long, Float>) {
        strengthPreference.set(Gson().toJson(hashMap))
    }
}
