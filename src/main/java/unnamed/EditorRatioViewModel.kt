/*
 * Exposes a fixed list of aspect-ratio choices for an editor screen, each with a label, a
 * width-to-height value and an icon. The list is built once per view model instance, and clearing
 * the view model calls release, which does nothing.
 */
package unnamed

import android.app.Application

import androidx.lifecycle.AndroidViewModel

import com.quavetia.stuckyi.StuckyiApplication
import com.fendezo.vitacn.R

class EditorRatioViewModel(
    application: Application
) : AndroidViewModel(application) {

    /**
     * The first entry takes its label from a string resource resolved at construction, so a later
     * locale change does not update it, and its value is -1.0. The other values are width divided
     * by height, so 16:9 gives 1.777…
     */
    val ratios = listOf(
        RatioItem(StuckyiApplication.instance().getString(R.string.origin_btn) , -1.0, R.drawable.btn_transition_none),
        RatioItem("1:1", 1.0, R.drawable.btn_ratio_1_to_1),
        RatioItem("4:5", 0.8, R.drawable.btn_ratio_4_to_5),
        RatioItem("16:9", 1.777777777777778, R.drawable.btn_ratio_16_to_9),
        RatioItem("9:16", 9.0 / 16.0, R.drawable.btn_ratio_9_to_16),
        RatioItem("3:4", 0.75, R.drawable.btn_ratio_3_to_4),
        RatioItem("4:3", 4.0 / 3.0, R.drawable.btn_ratio_4_to_3),
        RatioItem("2:3", 0.67, R.drawable.btn_ratio_2_to_3),
        RatioItem("3:2", 1.5, R.drawable.btn_ratio_3_to_2),
        RatioItem("2:1", 2.0, R.drawable.btn_ratio_2_to_1),
        RatioItem("1:2", 0.5, R.drawable.btn_ratio_2_to_3),
        RatioItem("2.35:1", 2.35, R.drawable.btn_ratio_2_35_to_1)
    )


    override fun onCleared() {
        super.onCleared()

        release()
    }

    fun release() {

    }
}
