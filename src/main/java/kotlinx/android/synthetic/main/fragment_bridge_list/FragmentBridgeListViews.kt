package kotlinx.android.synthetic.main.fragment_bridge_list

import android.app.Activity
import android.app.Dialog
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.fendezo.vitacn.R

/**
 * Views of layout fragment_bridge_list, as extension properties of the Activity, Fragment or Dialog that shows it:
 * each looks its view up by id in the receiver's content (a Fragment's own view).
 */
val Activity.list_empty: TextView
    get() = findViewById(R.id.list_empty)

val Fragment.list_empty: TextView
    get() = requireView().findViewById(R.id.list_empty)

val Dialog.list_empty: TextView
    get() = findViewById(R.id.list_empty)

val Activity.rc_bridge: RecyclerView
    get() = findViewById(R.id.rc_bridge)

val Fragment.rc_bridge: RecyclerView
    get() = requireView().findViewById(R.id.rc_bridge)

val Dialog.rc_bridge: RecyclerView
    get() = findViewById(R.id.rc_bridge)
