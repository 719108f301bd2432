package unnamed

import android.view.View
import kotlinx.coroutines.flow.Flow

fun View.clicks(): Flow<Unit> = sy5.m(sy5.e {
    // Listener registration must happen on the main thread.
    MainThreadChecker.assertMainThread()

    setOnClickListener {
        x(Unit)
    }

    cy5.a(this) { setOnClickListener(null) }
})
