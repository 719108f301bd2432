/*
 * Keeps decoration screen state: a default image item, a timestamp and two path lists that are
 * emptied when the view model is cleared.
 */
package unnamed

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import com.quavetia.stuckyi.ui.decoration.data.DecorationImageItem

class DecorationViewModel(application: Application) : AndroidViewModel(application) {

    val imageItem = DecorationImageItem.createDefault()

    var timestamp = 0L
    private var pendingPaths: MutableList<String>? = null
    private var cachedPaths: MutableList<String>? = null
    /**
     * Lists that were never created stay null; only existing ones are emptied.
     */
    fun clearLists() {
        pendingPaths?.clear()
        cachedPaths?.clear()
    }

    fun acceptIndex(selectedIndex: Int?) {
    }

    override fun onCleared() {
        super.onCleared()
        clearLists()
    }
}
