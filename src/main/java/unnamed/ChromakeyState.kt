/*
 * Holds a pending chroma-key parameter and publishes the bitmap captured for it. setParam stores
 * the parameter. applyFilter or applyFrame, when the filter accepts it, captures a bitmap, emits a
 * BitmapHolder and clears the parameter, so each setParam yields at most one emission. The GL
 * helpers are created lazily on first get and freed by reset.
 */
package unnamed

import android.graphics.Bitmap
import android.graphics.Rect
import com.quavetia.stuckyi.engine.gl.drawer.ShaderDrawer
import com.quavetia.stuckyi.presentation.editor.chromakey.ChromakeyParam
import io.reactivex.subjects.BehaviorSubject

class ChromakeyState {

    data class BitmapHolder(val param: ChromakeyParam?, val bitmap: Bitmap?) {
        companion object {
            val EMPTY = BitmapHolder(null, null)
        }
    }

    private var param: ChromakeyParam? = null
    private var holder: BitmapHolder = BitmapHolder.EMPTY
    /**
     * Replays the latest holder to each new subscriber, starting with EMPTY.
     */
    private val holderSubject: BehaviorSubject<BitmapHolder> = BehaviorSubject.createDefault(holder)
    private var filterDrawer: ColorReplaceFilter? = null
    private var renderer: ShaderDrawer? = null

    fun getRenderer(): ShaderDrawer = renderer ?: ShaderDrawer(false).also { renderer = it }

    fun getHolderSubject(): BehaviorSubject<BitmapHolder> = holderSubject

    fun getFilterDrawer(): ColorReplaceFilter = filterDrawer ?: ColorReplaceFilter(false).also { filterDrawer = it }

    /**
     * Returns false while no parameter is pending.
     */
    fun hasMatchingParam(filter: (ChromakeyParam) -> Boolean): Boolean = param?.let(filter) ?: false

    fun applyFilter(filter: (ChromakeyParam) -> Boolean, bind: () -> Rect, unbind: () -> Unit) {
        val param = param ?: return
        if (!filter.invoke(param)) return

        val rect = bind()
        // The pixels are read after bind and before unbind, from the rectangle that bind returns.
        holder = BitmapHolder(this.param, GlUtil.readBitmap(rect.left, rect.top, rect.width(), rect.height()))
        unbind()

        holderSubject.onNext(holder)
        this.param = null
    }

    /**
     * As applyFilter, for a frame already read into a bitmap (the player's last decoded frame of
     * the trim, where no GL frame is drawn). Nothing happens while frame gives null.
     */
    fun applyFrame(filter: (ChromakeyParam) -> Boolean, frame: () -> Bitmap?) {
        val param = param ?: return
        if (!filter.invoke(param)) return

        // A null frame returns before anything is stored, so the parameter stays pending and a
        // later call can retry.
        holder = BitmapHolder(param, frame() ?: return)
        holderSubject.onNext(holder)
        this.param = null
    }

    fun setParam(param: ChromakeyParam) {
        this.param = param
    }

    /**
     * Does not emit EMPTY or clear the pending parameter, so subscribers keep the last bitmap they
     * received.
     */
    fun reset() {
        holder = BitmapHolder.EMPTY
        filterDrawer?.release()
        filterDrawer = null
        renderer?.release()
        renderer = null
    }
}
