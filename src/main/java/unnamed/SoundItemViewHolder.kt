/*
 * Shows one sound entry in a RecyclerView row and reports taps through three PublishSubjects. The
 * init block wires clicks, long clicks and favorite taps once per holder. bind stores a
 * SoundSelection in itemData, and its first view item, read as a SoundViewModel, drives the
 * thumbnail, texts, spinner, selection colors and equalizer. An attach-state listener rereads
 * itemData to restart or stop the animations.
 */
package unnamed

import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.jakewharton.rxbinding3.view.clicks
import com.jakewharton.rxbinding3.view.longClicks
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject
import android.graphics.Color
import android.graphics.drawable.AnimationDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.RequestManager
import com.quavetia.plugin.media.model.FileUri
import com.quavetia.plugin.media.model.component.impl.AudioTrim
import com.quavetia.stuckyi.common.component.BitmapDownloadTarget
import com.quavetia.stuckyi.common.component.util.DisplayUtil
import com.quavetia.stuckyi.extension.setGone
import com.quavetia.stuckyi.extension.setInvisible
import com.quavetia.stuckyi.extension.show
import com.fendezo.vitacn.R
import java.io.File

class SoundItemViewHolder(private val binding: VhFavoriteProjectAudioItemBinding) :
    RecyclerView.ViewHolder(binding.root), View.OnAttachStateChangeListener {

    companion object {

        private val NORMAL_BG_COLOR = Color.parseColor("#191919")
        private val SELECTED_BG_COLOR = Color.parseColor("#222222")

        fun create(parent: ViewGroup): SoundItemViewHolder {
            val binding = VhFavoriteProjectAudioItemBinding.inflate(
                LayoutInflater.from(parent.context),
                parent,
                false
            )

            return SoundItemViewHolder(binding)
        }
    }

    /**
     * Null until the first bind, so the helper checks report false before that.
     */
    private var itemData: StoreSelectionItem.SoundSelection? = null

    /**
     * itemView Click publish
     */
    private val itemClickSubject: Subject<RecyclerView.ViewHolder> = PublishSubject.create()
    /**
     * Taps on the whole row and on titleLayout land in this same stream.
     */
    fun getItemClickSubject(): Subject<RecyclerView.ViewHolder> = itemClickSubject

    // long clicks on itemView or the title layout
    private val titleClickSubject: Subject<RecyclerView.ViewHolder> = PublishSubject.create()

    fun getTitleClick(): Subject<RecyclerView.ViewHolder> = titleClickSubject

    private val favoriteClickSubject: Subject<RecyclerView.ViewHolder> = PublishSubject.create()

    fun getFavoriteClick(): Subject<RecyclerView.ViewHolder> = favoriteClickSubject

    /**
     * Loaded once per holder and reused across binds, so startAnimation always gets this same
     * instance.
     */
    private val loadingAnimation: Animation = AnimationUtils.loadAnimation(itemView.context, R.anim.rotate_loading)

    var selectionCheck: (Int) -> Boolean = AlwaysFalsePredicate

    private fun isFavorite(): Boolean {
        return itemData?.isFavorite ?: false
    }

    /**
     * Returns false when there is no data, no view items, or the first item is not a
     * SoundViewModel.
     */
    private fun isLoading(): Boolean {
        return (itemData?.viewItems?.firstOrNull() as? SoundViewModel)?.isDownloading() ?: false
    }

    private fun isEqualizerActive(): Boolean {
        return (itemData?.viewItems?.firstOrNull() as? SoundViewModel)?.isPlay ?: false
    }

    init {
        Observable.merge(itemView.clicks(), binding.titleLayout.clicks())
            .map { this@SoundItemViewHolder }
            .subscribe(itemClickSubject)

        Observable.merge(itemView.longClicks(), binding.titleLayout.longClicks())
            .map { this@SoundItemViewHolder }
            .subscribe(titleClickSubject)

        // The icon flips right away on the main thread to the opposite of itemData's isFavorite,
        // before subscribers hear of the tap. itemData is not changed here, so the next bind shows
        // whatever the data then holds.
        binding.favoriteIcon.clicks()
            .map { this@SoundItemViewHolder }
            .observeOn(AndroidSchedulers.mainThread())
            .doOnNext { setFavoriteIcon(!isFavorite()) }
            .subscribe(favoriteClickSubject)

        // Listening to attach and detach lets the holder stop animations off screen and restart
        // them from itemData on reattach.
        itemView.addOnAttachStateChangeListener(this)
    }

    private fun setFavoriteIcon(isFavorite: Boolean) {
        if (isFavorite) {
            binding.favoriteIcon.setImageResource(R.drawable.btn_music_favorite_on)
        } else {
            binding.favoriteIcon.setImageResource(R.drawable.btn_music_favorite_off)
        }
    }

    fun bind(data: StoreSelectionItem.SoundSelection, requestManager: RequestManager) {
        itemData = data
        val soundDataViewModel = data.viewItems.firstOrNull() as? SoundViewModel
        val thumbPath = soundDataViewModel?.localThumbnailPath
        val networkThumbPath = soundDataViewModel?.soundData?.getThumbnailUrl(data.itemCdnPrefix)

        // Thumbnail order is an existing local file first, then the network URL, else an empty
        // placeholder. A local path whose file was deleted falls through to the URL.
        if (!thumbPath.isNullOrEmpty() && File(thumbPath).exists()) {
            binding.emptyThumbnailLayout.setGone()
            // Disk caching is off for the local file, and dontAnimate skips any transition.
            requestManager.load(
                FileUri.getOrCreate(thumbPath).uri
            ).diskCacheStrategy(DiskCacheStrategy.NONE).dontAnimate().into(binding.thumbnailView)
        } else if (!networkThumbPath.isNullOrEmpty()) {
            binding.emptyThumbnailLayout.setGone()
            // The bitmap goes into a BitmapDownloadTarget sized 52 by 52 dp in pixels. It is given
            // the local path or an empty string, and its callback sets the bitmap on
            // thumbnailView.
            with(requestManager.asBitmap().load(FileUri.getOrCreate(networkThumbPath).uri)) {
                into(
                    BitmapDownloadTarget(
                        DisplayUtil.dipToPx(52f).toInt(),
                        DisplayUtil.dipToPx(52f).toInt(),
                        thumbPath.orEmpty()
                    ) { resource, _ -> binding.thumbnailView.setImageBitmap(resource) })
            }
        } else {
            binding.thumbnailView.setImageDrawable(null)
            binding.emptyThumbnailLayout.show()
        }

        binding.titleText.text = soundDataViewModel?.soundData?.name ?: ""
        binding.subtitleText.text = soundDataViewModel?.soundData?.subName ?: ""
        binding.durationText.text = soundDataViewModel?.soundData?.durationText ?: ""
        // Only the EPIDEMIC source type shows epidemicIcon. A null view model or any other type
        // hides it.
        when (soundDataViewModel?.soundData?.internalSourceType) {
            AudioTrim.InternalSourceType.EPIDEMIC -> binding.epidemicIcon.show()
            else -> binding.epidemicIcon.setGone()
        }

        // Each indicator gets both of its states set here, so a reused holder does not keep
        // visuals from its previous item.
        if (soundDataViewModel?.isDownloading() == true) {
            binding.loadingImage.show()
            binding.loadingImage.startAnimation(loadingAnimation)
        } else {
            binding.loadingImage.clearAnimation()
            binding.loadingImage.setGone()
        }

        if (soundDataViewModel?.isSelected == true) {
            binding.selectorLayout.show()
            binding.contentLayout.setBackgroundColor(SELECTED_BG_COLOR)
        } else {
            binding.selectorLayout.setGone()
            binding.contentLayout.setBackgroundColor(NORMAL_BG_COLOR)
        }

        // The equalizer animates only when its background is an AnimationDrawable. Otherwise the
        // cast skips start and stop, and only visibility changes.
        if (soundDataViewModel?.isPlay == true) {
            binding.equalizerImage.show()
            (binding.equalizerImage.background as? AnimationDrawable)?.start()
        } else {
            (binding.equalizerImage.background as? AnimationDrawable)?.stop()
            binding.equalizerImage.setInvisible()
        }

        // Re-synced from the data, which also undoes any optimistic flip left from an earlier tap.
        setFavoriteIcon(isFavorite())
    }

    override fun onViewAttachedToWindow(v: View?) {
        if (isLoading()) {
            binding.loadingImage.startAnimation(loadingAnimation)
            binding.loadingImage.show()
        }

        if (isEqualizerActive()) {
            binding.equalizerImage.show()
            (binding.equalizerImage.background as? AnimationDrawable)?.start()
        }
    }

    override fun onViewDetachedFromWindow(v: View?) {
        // The spinner is cleared only while loading, but the equalizer is stopped and hidden on
        // every detach.
        if (isLoading()) {
            binding.loadingImage.clearAnimation()
            binding.loadingImage.setGone()
        }

        (binding.equalizerImage.background as? AnimationDrawable)?.stop()
        binding.equalizerImage.setInvisible()
    }
}
