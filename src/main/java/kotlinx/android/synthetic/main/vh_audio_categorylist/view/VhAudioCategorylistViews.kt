package kotlinx.android.synthetic.main.vh_audio_categorylist.view

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.fendezo.vitacn.R

/**
 * Views of layout vh_audio_categorylist, as extension properties of the View that holds them: each looks its view up
 * by id among the receiver's descendants.
 */
val View.rc_audio: RecyclerView
    get() = findViewById(R.id.rc_audio)
