/*
 * Shows up to six audio categories in two rows of three thumbnail and title slots, and turns
 * thumbnail taps into category indexes. newInstance stores the list as a serializable argument.
 * onViewCreated reads that list back, binds item n to slot n through bindItem, then maps each
 * slot's click stream to that item's categoryListIndex and feeds it into selectionSubject.
 * audioCategories is the state shared by the binding and the click mapping, and it is assigned
 * before any click mapping is wired.
 */
package unnamed

import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import javax.inject.Inject
import com.jakewharton.rxbinding3.view.clicks
import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.RequestManager
import com.quavetia.plugin.media.model.FileUri
import com.quavetia.stuckyi.common.component.BitmapDownloadTarget
import com.quavetia.stuckyi.common.component.util.DisplayUtil
import com.quavetia.stuckyi.extension.show
import java.io.File

class AudioCategoryFragment : BindingFragment<FragmentAudioCategoryBinding>(
    FragmentAudioCategoryBinding::inflate
) {

    @Inject
    lateinit var requestManager: RequestManager
    /**
     * Stays null when the argument is absent or is not an ArrayList; every click stream filters on
     * it before indexing.
     */
    private var audioCategories: List<AudioCategoryPagerData>? = null
    /**
     * Emits the tapped item's categoryListIndex, not the slot number; as a PublishSubject it
     * passes subscribers only the taps made after they subscribe.
     */
    val selectionSubject: Subject<Int> = PublishSubject.create()

    /** [dp] in pixels of this screen (the thumbnail corner radius). */
    private fun dpToPx(dp: Float): Int = DisplayUtil.dipToPx(dp).toInt()

    /**
     * Makes both views visible, then picks the thumbnail source: an existing file at
     * localThumbnailPath loads directly, otherwise a non-empty thumbnailUrl is fetched as a
     * bitmap; with neither, the image view is shown but no image is loaded into it.
     */
    private fun bindItem(view: ImageView, titleView: TextView, item: AudioCategoryPagerData) {
        view.show()
        titleView.show()
        titleView.text = item.title

        // Prefer the cached local thumbnail, otherwise download it
        if (File(item.localThumbnailPath).exists()) {
            // Disk caching is turned off and the fade-in is skipped; the corners are rounded by 4
            // dp converted to pixels.
            requestManager.load(FileUri.getOrCreate(item.localThumbnailPath).uri)
                .apply(RequestOptions().diskCacheStrategy(DiskCacheStrategy.NONE).dontAnimate())
                .transform(RoundedCorners(dpToPx(4f)))
                .into(view)

        } else if (item.thumbnailUrl.isNotEmpty()) {
            // Loads into a BitmapDownloadTarget that is sized 70 by 70 dp and given
            // localThumbnailPath; its callback puts the bitmap into the image view.
            requestManager
                .asBitmap().load(FileUri.getOrCreate(item.thumbnailUrl).uri)
                .transform(RoundedCorners(dpToPx(4f)))
                .into(BitmapDownloadTarget(
                    DisplayUtil.dipToPx(70f).toInt(),
                    DisplayUtil.dipToPx(70f).toInt(),
                    item.localThumbnailPath) { bitmap, _ ->
                    view.setImageBitmap(bitmap)
                })
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireArguments().getSerializable(KEY_AUDIO_CATEGORY)?.let { indexList ->
            if (indexList !is ArrayList<*>) return@let
            // Entries that are not AudioCategoryPagerData are dropped, which moves the later items into
            // lower slots.
            audioCategories = indexList.filterIsInstance<AudioCategoryPagerData>()

            // Item n goes to slot n, top row first, so index 4 fills the second bottom slot; items
            // past index 5 match no branch and are not bound.
            audioCategories!!.forEachIndexed { index, item ->
                when (index) {
                    0 -> bindItem(binding.ivUpFirstThumbnail, binding.tvUpFirstTitle, item)
                    1 -> bindItem(binding.ivUpSecondThumbnail, binding.tvUpSecondTitle, item)
                    2 -> bindItem(binding.ivUpThirdThumbnail, binding.tvUpThirdTitle, item)
                    3 -> bindItem(binding.ivDownFirstThumbnail, binding.tvDownFirstTitle, item)
                    4 -> bindItem(binding.ivDownSecondThumbnail, binding.tvDownSecondTitle, item)
                    5 -> bindItem(binding.ivDownThirdThumbnail, binding.tvDownThirdTitle, item)
                }
            }
        }

        // Each slot maps a tap to the categoryListIndex of the item at its own position, 0 to 5,
        // read at the moment of the tap.
        binding.ivUpFirstThumbnail.clicks()
            .filter { audioCategories != null }
            .map { audioCategories!!.first().categoryListIndex }
            .subscribe(selectionSubject)

        binding.ivUpSecondThumbnail.clicks()
            .filter { audioCategories != null }
            .map { audioCategories!![1].categoryListIndex }
            .subscribe(selectionSubject)

        binding.ivUpThirdThumbnail.clicks()
            .filter { audioCategories != null }
            .map { audioCategories!![2].categoryListIndex }
            .subscribe(selectionSubject)

        binding.ivDownFirstThumbnail.clicks()
            .filter { audioCategories != null }
            .map { audioCategories!![3].categoryListIndex }
            .subscribe(selectionSubject)

        binding.ivDownSecondThumbnail.clicks()
            .filter { audioCategories != null }
            .map { audioCategories!![4].categoryListIndex }
            .subscribe(selectionSubject)

        binding.ivDownThirdThumbnail.clicks()
            .filter { audioCategories != null }
            .map { audioCategories!![5].categoryListIndex }
            .subscribe(selectionSubject)
    }

    companion object {
        private const val KEY_AUDIO_CATEGORY = "KEY_AUDIO_CATEGORY"
        /**
         * Puts the list under KEY_AUDIO_CATEGORY; onViewCreated reads it back with
         * getSerializable.
         */
        fun newInstance(
            indexList: ArrayList<AudioCategoryPagerData>,
        ): AudioCategoryFragment {
            val fragment = AudioCategoryFragment()
            val bundle = Bundle()
            bundle.putSerializable(KEY_AUDIO_CATEGORY, indexList)
            fragment.arguments = bundle
            return fragment
        }
    }
}
