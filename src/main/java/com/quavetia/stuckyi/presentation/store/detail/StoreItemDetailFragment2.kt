package com.quavetia.stuckyi.presentation.store.detail

import android.view.MotionEvent
import io.reactivex.android.schedulers.AndroidSchedulers
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.quavetia.plugin.media.codec.common.MediaCodecHelper
import com.quavetia.stuckyi.presentation.audio.EpidemicGuideFragment
import unnamed.DeviceUtils
import unnamed.DisposableUtils
import unnamed.ListItem
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.CoroutineScope

class StoreItemDetailFragment2() {

    object AudioFragmentProvider : () -> Fragment {
        override fun invoke() = EpidemicGuideFragment.newInstance()
    }

    class TitleFadeScrollListener(
        private val scrollThresholdPx: Float,
        private val fragment: StoreItemDetailFragment2
    ) : RecyclerView.OnScrollListener() {
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            // The title is either fully shown or fully hidden, with no partial fade. An offset
            // equal to the threshold still hides it.
            if (recyclerView.computeVerticalScrollOffset().toFloat() > scrollThresholdPx) {
                fragment.binding?.titleText?.alpha = 1F
            } else {
                fragment.binding?.titleText?.alpha = 0F
            }
        }

        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {}
    }

    /** 터치 다운 시 진행 중인 스크롤 정지 */
    class ScrollStopTouchListener : RecyclerView.OnItemTouchListener {
        /**
         * Always returns false, so the gesture is never taken from the list or its children; only
         * the ACTION_DOWN side effect matters.
         */
        override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent) = false.also {
            if (e.action == MotionEvent.ACTION_DOWN) rv.z1()
        }

        override fun onTouchEvent(rv: RecyclerView, e: MotionEvent) {}
        override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {}
    }

    class ViewStateResetAction(private val fragment: StoreItemDetailFragment2) : () -> Unit {
        override fun invoke() = resetViewState()

        fun resetViewState() {
            fragment.stopPlayback()
            fragment.refreshHeaderState()
        }
    }

    companion object {
        class DetailPlaybackLoader(
            private val item: ListItem.VideoItem2,
            private val fragment: StoreItemDetailFragment2
        ) {

            suspend fun load() {
                val itemId = item.getFilePath()
                // The codec probe runs on the background dispatcher, and load suspends until it
                // returns.
                val result = CoroutineScope(Dispatchers.IO).async {
                    StoreDetailCodecCheck(itemId, fragment).check()
                }.await()

                val (canPlayDirectly, aspectRatio) = result

                if (canPlayDirectly && DeviceUtils.isCapableDevice()) {
                    item.setVisible(false)
                    // Only an unset ratio of 0.0 is overwritten. A null probe ratio writes 0.0
                    // again.
                    if (item.getRatio() == 0.0) item.setRatio(aspectRatio?.toDouble() ?: 0.0)
                    fragment.adapter?.notifyDataSetChanged()
                } else {
                    // Otherwise a playback path is fetched. The subscription joins the fragment's
                    // lifecycle disposables and is also kept through setDisposable.
                    fragment.getStoreItemDetailViewModel()
                        .loadPlaybackPath(itemId, fragment.getStoreItemDetailViewModel().getThumbnailUrlFromPath(itemId))
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(
                            { result -> applyDetailSuccess(item, fragment, result) },
                            { error -> applyDetailError(item, fragment, error) }
                        )
                        .apply { DisposableUtils.addDisposable(this, fragment.getLifecycleDisposables()) }
                        .also(fragment::setDisposable)
                }
            }

            companion object {
                private fun applyDetailSuccess(
                    item: ListItem.VideoItem2,
                    fragment: StoreItemDetailFragment2,
                    result: String
                ) {
                    item.setPlaybackPath(result)
                    item.setVisible(false)
                    item.setReady(false)
                    fragment.adapter?.notifyDataSetChanged()
                }

                private fun applyDetailError(item: ListItem.VideoItem2, fragment: StoreItemDetailFragment2, error: Throwable) {
                    item.setPlaybackPath(null)
                    item.setVisible(false)
                    // On error the path is cleared and ready is set to true, the opposite of the
                    // success branch.
                    item.setReady(true)
                    fragment.adapter?.notifyDataSetChanged()
                }
            }

            class StoreDetailCodecCheck(
                private val itemId: String,
                private val fragment: StoreItemDetailFragment2
            ) {
                fun check(): Pair<Boolean, Float?> {
                    val info = MediaCodecHelper.getVideoMimeAndRatio(itemId)
                    // An unreadable format is treated as HEVC, so the device's HEVC support
                    // decides the result.
                    val mime = info?.first ?: "video/hevc"
                    // Any other MIME type counts as supported. The ratio is null whenever the
                    // format could not be read.
                    val supported = if (mime == "video/hevc") fragment.dispatcher.isHevcSupported() else true
                    return supported to info?.second
                }
            }
        }
    }
}
