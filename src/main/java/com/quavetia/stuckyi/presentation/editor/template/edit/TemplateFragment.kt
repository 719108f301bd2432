/*
 * Binds one template pager page from the item that newInstance puts in the arguments, and plays
 * that template's preview while the page is resumed. onViewCreated fills the thumbnail, title and
 * creator line and wires the out-link, use and like controls. onResume builds a new looping
 * ExoPlayer for the preview URL, and onPause and onDestroyView release it, so a page that is not
 * resumed holds no player. Player errors go to a PlaybackErrorHandler built from this fragment,
 * the item and the URL. cacheVideo puts a downloaded file into whichever player is current, and
 * all Rx subscriptions share one CompositeDisposable.
 */
package com.quavetia.stuckyi.presentation.editor.template.edit

import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.URLSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import androidx.core.text.HtmlCompat
import com.bumptech.glide.RequestManager
import com.fendezo.vitacn.R
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.ui.PlayerView
import com.quavetia.stuckyi.ViewIds
import com.quavetia.stuckyi.common.component.AppPreferences
import com.quavetia.stuckyi.common.downloader.ContentDownloader
import com.quavetia.stuckyi.common.downloader.FileDownloader
import com.quavetia.stuckyi.data.api.model.template.TemplateView
import com.quavetia.stuckyi.data.local.ApiPrefs
import com.quavetia.stuckyi.data.scheme.SchemeRouter2
import com.quavetia.stuckyi.extension.setGone
import com.quavetia.stuckyi.extension.show
import com.quavetia.stuckyi.presentation.editor.template.TemplateViewItem
import com.quavetia.stuckyi.presentation.outlink.OutLinkDialogFragment
import dagger.android.support.DaggerFragment
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import java.io.File
import javax.inject.Inject
import unnamed.AnalyticsDispatcher
import unnamed.FilterRepository
import unnamed.HevcCapability
import unnamed.StickerRepository
import unnamed.StoragePaths
import unnamed.TemplateRepository
import unnamed.UserAgentBuilder

/**
 * One page of the template pager: the template's thumbnail, title and description, and its preview
 * video, which plays while the page is the current one. A preview that cannot be streamed is
 * downloaded to the preview cache and played from there.
 */
class TemplateFragment : DaggerFragment() {

    @Inject
    lateinit var analyticsExecutor: AnalyticsDispatcher

    @Inject
    lateinit var apiPrefs: ApiPrefs

    @Inject
    lateinit var filterHistoryRepository: FilterRepository

    @Inject
    lateinit var glideRequestManager: RequestManager

    @Inject
    lateinit var schemeRouter: SchemeRouter2

    @Inject
    lateinit var stickerDownloader: ContentDownloader

    @Inject
    lateinit var stickerRepository: StickerRepository

    @Inject
    lateinit var userAgentBuilder: UserAgentBuilder

    @Inject
    lateinit var appPreferences: AppPreferences

    @Inject
    lateinit var templateLoader: TemplateLoader

    @Inject
    lateinit var templateRepository: TemplateRepository

    @Inject
    lateinit var templateViewModel: TemplateEditViewModel

    @Inject
    lateinit var fileDownloader: FileDownloader

    /** Tells whether this device decodes HEVC previews. */
    val decoderSelectFactory = HevcCapability

    private var player: SimpleExoPlayer? = null

    private val disposables = CompositeDisposable()

    /**
     * Read from the arguments on every access. It is null when the fragment was not made through
     * newInstance, and then onViewCreated and onResume return without doing anything.
     */
    private val item: TemplateViewItem?
        get() = arguments?.getParcelable(KEY_ITEM)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_template_page, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val item = item ?: return
        glideRequestManager.load(templateViewModel.buildThumbnailUrl(item.template))
            .into(view.findViewById<ImageView>(ViewIds.thumbnail_iv))
        view.findViewById<TextView>(R.id.title).text = item.template.name.orEmpty()
        bindCreatorInfo(view.findViewById(R.id.info), item.template.nickname.orEmpty())
        // The out-link control is shown only when the nickname is neither null nor empty; the same
        // nickname is also parsed as HTML for the creator line.
        view.findViewById<View>(ViewIds.outLinkLayout).apply {
            visibility = if (item.template.nickname.isNullOrEmpty()) View.GONE else View.VISIBLE
            setOnClickListener { showOutLinks(item.template) }
        }
        view.findViewById<View>(R.id.btnUse).setOnClickListener {
            // When no category index is set, -1 is passed in its place.
            templateViewModel.selectTemplate(item.template.id, templateViewModel.categoryIndex ?: -1, TemplateEditViewModel.TemplateEditEvent.TemplateAction.UseTemplate)
            (activity as? EditorTemplateActivity)?.loadTemplateView(item.template.id)
        }
        val like = view.findViewById<CheckBox>(R.id.likeLayout)
        // A click sends the box's new checked state. The liked-ids stream below then sets the box
        // on the main thread, so the box follows the repository's set, checked exactly when this
        // template's id is in it.
        like.setOnClickListener { templateViewModel.applyTemplateSelection(item.template, like.isChecked) }
        templateRepository.likedIdsObservable.observeOn(AndroidSchedulers.mainThread())
            .subscribe({ like.isChecked = item.template.id in it }, Throwable::printStackTrace)
            .addTo(disposables)
    }

    override fun onResume() {
        super.onResume()
        val item = item ?: return
        // A fresh player is built on every resume because onPause always releases the previous
        // one.
        startPreview(item, templateViewModel.buildPreviewVideoUrl(item.template))
    }

    override fun onPause() {
        super.onPause()
        releasePlayer()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // clear rather than dispose keeps the CompositeDisposable usable, so a recreated view can
        // add subscriptions to it again.
        disposables.clear()
        releasePlayer()
    }

    /** Links in the creator line open through UrlSpan: known out-link channels, else the web view. */
    private fun bindCreatorInfo(textView: TextView, creatorInfo: String) {
        // Legacy mode parses the nickname as HTML, so any anchor tags in it become URLSpans.
        val spanned = HtmlCompat.fromHtml(creatorInfo, HtmlCompat.FROM_HTML_MODE_LEGACY)
        val builder = SpannableStringBuilder(spanned)
        // Each URLSpan is replaced over the same range by a UrlSpan that knows this fragment, so a
        // tap is handled here instead of by the default span.
        builder.getSpans(0, builder.length, URLSpan::class.java).forEach { span ->
            val start = builder.getSpanStart(span)
            val end = builder.getSpanEnd(span)
            builder.removeSpan(span)
            builder.setSpan(UrlSpan(span.url, this), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        textView.text = builder
        // Without LinkMovementMethod the TextView would not pass taps on to its spans.
        textView.movementMethod = LinkMovementMethod.getInstance()
    }

    /** The creator's out-links: the template's info (downloaded at the tap) names the creator's channels, which the out-link dialog lists. */
    private fun showOutLinks(template: TemplateView) {
        // A template without a version is requested with 0.
        stickerDownloader.downloadTemplateInfo(template.id, template.version ?: 0L, null, null, null)
            .flatMapSingle { stickerDownloader.templateMetaLoader(it, null) }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ meta ->
                val influencer = meta.templateMetaInfo?.getInfluencerInfo() ?: return@subscribe
                // Shown only when the loaded meta carries influencer info; otherwise the tap does
                // nothing visible.
                OutLinkDialogFragment.newInstance(influencer).show(childFragmentManager, "OutLinkDialogFragment")
            }, Throwable::printStackTrace)
            .addTo(disposables)
    }

    private fun startPreview(item: TemplateViewItem, url: String) {
        // Without a view there is no PlayerView to attach to, so nothing is started.
        val view = view ?: return
        // Any earlier player is released first, so the page holds at most one player.
        releasePlayer()
        showLoadingAndThumbnail()
        val newPlayer = SimpleExoPlayer.Builder(requireContext()).build()
        // The preview loops until the page is paused.
        newPlayer.repeatMode = Player.REPEAT_MODE_ONE
        newPlayer.addListener(object : Player.Listener {
            // A new handler is made for each player, tied to this item and URL.
            private val onError = PlaybackErrorHandler(this@TemplateFragment, item, url)

            override fun onPlaybackStateChanged(state: Int) {
                // The thumbnail and loading view stay visible until the first frame is ready;
                // showLoadingAndThumbnail put them up just before.
                if (state == Player.STATE_READY) hideLoadingAndThumbnail()
            }

            override fun onPlayerError(error: ExoPlaybackException) {
                onError(error)
            }
        })
        view.findViewById<PlayerView>(R.id.player_view).player = newPlayer
        newPlayer.setMediaItem(MediaItem.fromUri(url))
        newPlayer.prepare()
        newPlayer.playWhenReady = true
        // Stored so that releasePlayer and cacheVideo act on this player.
        player = newPlayer
    }

    private fun releasePlayer() {
        player?.release()
        player = null
    }

    /**
     * Downloads the preview video into the preview cache (once; a cached copy is reused) and plays
     * it from there; onCached runs once it plays or the download failed.
     */
    fun cacheVideo(item: TemplateViewItem, url: String, onCached: () -> Unit) {
        // The name is the decimal hashCode of the cache key plus ".mp4"; a hash of 42 gives
        // "42.mp4", and a negative hash keeps its minus sign.
        val file = File(StoragePaths.templatePreviewPath, templateViewModel.buildTemplateCacheKey(item.template).hashCode().toString() + ".mp4")
        // A zero-length file counts as missing and is downloaded again.
        val cached = if (file.exists() && file.length() > 0L) {
            io.reactivex.Maybe.just(Unit)
        } else {
            // The preview directory is created on first use so the download has a place to write.
            file.parentFile?.mkdirs()
            fileDownloader.download(userAgentBuilder.getUserAgent(), url, file)
        }
        cached.observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // If the page was paused meanwhile, there is no player; the cached file is not
                // played and onCached is not called.
                val newPlayer = player ?: return@subscribe
                // playWhenReady is still true from startPreview, so the file starts once it is
                // prepared.
                newPlayer.setMediaItem(MediaItem.fromUri(file.toURI().toString()))
                newPlayer.prepare()
                onCached()
            }, {
                it.printStackTrace()
                // onCached also runs on a failed download, so its caller always hears back unless
                // the player is gone.
                onCached()
            })
            .addTo(disposables)
    }

    fun showLoadingAndThumbnail() {
        view?.findViewById<View>(ViewIds.loading_view)?.show()
        view?.findViewById<View>(ViewIds.thumbnail_iv)?.show()
    }

    fun hideLoadingAndThumbnail() {
        view?.findViewById<View>(ViewIds.loading_view)?.setGone()
        view?.findViewById<View>(ViewIds.thumbnail_iv)?.setGone()
    }

    companion object {
        /**
         * The argument keys; newInstance writes all three, and the item is read back under
         * KEY_ITEM.
         */
        private const val KEY_ITEM = "key_template"
        private const val KEY_POSITION = "key_position"
        private const val KEY_INTERACTIVE = "key_interactive"

        fun newInstance(item: TemplateViewItem, position: Int, interactive: Boolean): TemplateFragment =
            TemplateFragment().apply {
                arguments = Bundle().apply {
                    putParcelable(KEY_ITEM, item)
                    putInt(KEY_POSITION, position)
                    putBoolean(KEY_INTERACTIVE, interactive)
                }
            }
    }
}
