package unnamed

import com.quavetia.plugin.media.model.MediaPlayInfo
import kotlin.jvm.internal.Ref

/** Stores into [holder] the result of the fragment's lookup function for the media's hash. */
internal class MediaHashCapture(
    private val holder: Ref.ObjectRef<Any?>,
    private val fragment: BaseFragment,
) : Function1<MediaPlayInfo, Unit> {
    override fun invoke(info: MediaPlayInfo) {
        // Overwrites any earlier value in holder; the result may be null, since element is Any?.
        holder.element = BaseFragment.getMatchFunction(fragment)(info.hash)
    }
}
