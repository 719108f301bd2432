/*
 * Shows a screen that turns a rendered video, passed in as a URI argument, into an uploadable
 * template. It previews the video on a TextureView through a MediaPlayer, lists the project's
 * media, decoration and picture-in-picture items so each can be toggled, and lets the user capture
 * a thumbnail and start an upload. onActivityCreated stores the URI in the upload view model and
 * then runs setupPlayer, setupViews and observeViewModel in that order. Subscriptions from
 * buttons, adapters and view model subjects all go into one CompositeDisposable, which is cleared
 * when the view is destroyed. An upload combines trim, size and duration data from the editor view
 * model with the title and description fields and a thumbnail path keyed by the source duration.
 */
package unnamed

import io.reactivex.android.schedulers.AndroidSchedulers
import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.graphics.SurfaceTexture
import android.media.AudioManager
import android.media.MediaPlayer
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.Surface
import android.view.TextureView
import android.view.View
import android.view.ViewGroup
import android.widget.SeekBar
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.RequestManager
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.jakewharton.rxbinding3.view.clicks
import com.quavetia.plugin.media.codec.common.ImageUtils
import com.quavetia.plugin.media.codec.common.MediaCodecHelper
import com.quavetia.plugin.media.config.PluginConfig
import com.quavetia.plugin.media.model.FileUri
import com.quavetia.stuckyi.common.component.EdgeSpacingDecoration
import com.quavetia.stuckyi.common.component.util.MainThreadUtils
import com.quavetia.stuckyi.extension.formatTime
import com.quavetia.stuckyi.presentation.viewmodel.EditorViewModel2
import com.quavetia.stuckyi.presentation.viewmodel.syncProjectTrim
import dagger.android.support.DaggerFragment
import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit
import javax.inject.Inject

/**
 * DaggerFragment performs injection when the fragment attaches, so the injected fields below are
 * set before onCreateView and onActivityCreated read them.
 */
class TemplateMakerFragment : DaggerFragment() {
    @Inject
    lateinit var templateMakerViewModel: TemplateUploadViewModel

    @Inject
    lateinit var requestManager: RequestManager

    @Inject
    lateinit var mediaPlayerViewModel: EditorViewModel2

    /**
     * Set in onCreateView; requireBinding throws if any view access happens before then.
     */
    private var binding: FragmentTemplateMakerBinding? = null
    private fun requireBinding() = binding!!
    private var frameAdapter: ItemListAdapter? = null
    private var previewAdapter: ItemListAdapter? = null
    private var audioAdapter: ItemListAdapter? = null
    /**
     * The player and its Surface are created together when the texture becomes available and
     * released together when it is destroyed, so a null player means no preview is currently
     * attached.
     */
    private var mediaPlayer: MediaPlayer? = null
    private var surface: Surface? = null
    private val disposables = CompositeDisposable()

    /**
     * Default size used until setupPlayer reads the real video size; it also sizes the Glide frame
     * grab in the update handler.
     */
    private var previewWidth = 200
    private var previewHeight = 200

    private fun setupViews() {
        frameAdapter = ItemListAdapter(requestManager)
        previewAdapter = ItemListAdapter(requestManager)
        audioAdapter = ItemListAdapter(requestManager)

        // The three lists share the same horizontal layout and edge spacing and differ only in
        // their adapter and data source.
        requireBinding().decorationRecyclerView.apply {
            adapter = previewAdapter
            layoutManager = LinearLayoutManager(this@TemplateMakerFragment.context, RecyclerView.HORIZONTAL, false)
            addItemDecoration(EdgeSpacingDecoration(DensityUtils.dpToPxInt(10.0F), DensityUtils.dpToPxInt(30.0F)))
        }

        requireBinding().mediaRecyclerView.apply {
            adapter = frameAdapter
            layoutManager = LinearLayoutManager(this@TemplateMakerFragment.context, RecyclerView.HORIZONTAL, false)
            addItemDecoration(EdgeSpacingDecoration(DensityUtils.dpToPxInt(10.0F), DensityUtils.dpToPxInt(30.0F)))
        }

        requireBinding().pipRecyclerView.apply {
            adapter = audioAdapter
            layoutManager = LinearLayoutManager(this@TemplateMakerFragment.context, RecyclerView.HORIZONTAL, false)
            addItemDecoration(EdgeSpacingDecoration(DensityUtils.dpToPxInt(10.0F), DensityUtils.dpToPxInt(30.0F)))
        }

        // Each LiveData is observed with viewLifecycleOwner, so updates stop when the view is
        // destroyed and never reach a stale binding.
        templateMakerViewModel.getMediaItems().observe(viewLifecycleOwner) {
            frameAdapter?.submitList(it)
        }

        templateMakerViewModel.getDecorationTexts().observe(viewLifecycleOwner) {
            previewAdapter?.submitList(it)
        }

        templateMakerViewModel.getPipItems().observe(viewLifecycleOwner) {
            audioAdapter?.submitList(it)
        }

        // Adapter subjects emit view holders, and the holder's bindingAdapterPosition is used as
        // the item index in the view model's list.
        previewAdapter?.viewHolderSubject?.subscribe({
            templateMakerViewModel.toggleDecorationSelected(it.bindingAdapterPosition)
        }, {

        })?.addTo(disposables)

        frameAdapter?.viewHolderSubject?.subscribe({
            templateMakerViewModel.toggleMediaSelected(it.bindingAdapterPosition)
        }, {

        })?.addTo(disposables)

        // On the media and pip lists, selectSubject toggles mute, while viewHolderSubject toggles
        // selection for the same position.
        frameAdapter?.selectSubject?.subscribe({
            templateMakerViewModel.toggleMediaMuted(it.bindingAdapterPosition)
        }, {

        })?.addTo(disposables)

        audioAdapter?.viewHolderSubject?.subscribe({
            templateMakerViewModel.toggleSecondaryMediaSelected(it.bindingAdapterPosition)
        }, {

        })?.addTo(disposables)

        audioAdapter?.selectSubject?.subscribe({
            templateMakerViewModel.toggleSecondaryMediaMuted(it.bindingAdapterPosition)
        }, {

        })?.addTo(disposables)

        // take(1) completes the stream after the first click, so a double tap cannot pop the back
        // stack twice.
        requireBinding().btBack.clicks().take(1).subscribe({
            fragmentManager?.popBackStack()
        }, {
            it.printStackTrace()
        })?.addTo(disposables)

        // The source duration doubles as the key for the thumbnail path, so this label shows which
        // thumbnail slot the buttons will use.
        requireBinding().sourceDurationText.text = templateMakerViewModel.getSourceDuration().toString()

        // throttleFirst drops further taps for 3 seconds after one is accepted, so only one
        // capture and save runs at a time.
        requireBinding().makeThumbnailBtn.clicks()
            .throttleFirst(3, TimeUnit.SECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // The caption state is raised for the capture and lowered again once the save
                // succeeds or fails.
                mediaPlayerViewModel.setCaptionState(true)
                // TextureView.getBitmap must run on the UI thread, so the frame is grabbed here
                // and only the PNG encoding moves to the io scheduler.
                val bitmap = requireBinding().textureView.bitmap
                Single.fromCallable {
                    ImageUtils.savePng(
                        bitmap,
                        templateMakerViewModel.getThumbnailPath(
                            templateMakerViewModel.getSourceDuration()
                        )
                    )
                }
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({
                        // The caption state is reset 300 ms after a successful save instead of at
                        // once.
                        MainThreadUtils.postDelayed({
                            mediaPlayerViewModel.setCaptionState(false)
                        }, 300L)
                        Toast.makeText(context, "make thumbnail success", Toast.LENGTH_SHORT).show()
                    }, {
                        mediaPlayerViewModel.setCaptionState(false)
                        Toast.makeText(context, "make thumbnail fail", Toast.LENGTH_SHORT).show()
                    })
                    .addTo(disposables)

            }, {
                Toast.makeText(context, "make thumbnail fail", Toast.LENGTH_SHORT).show()
            })
            .addTo(disposables)

        // Tapping create subscribes to the upload progress. Each emitted value becomes the new
        // source duration and label text, and updateTemplateBtn is then clicked in code, so its
        // own 3 second throttle still applies.
        requireBinding().createTemplateBtn.clicks()
            .throttleFirst(1, TimeUnit.SECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                templateMakerViewModel.getUploadProgress()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({
                        templateMakerViewModel.setSourceDuration(it)
                        requireBinding().sourceDurationText.text = templateMakerViewModel.getSourceDuration().toString()
                        requireBinding().updateTemplateBtn.callOnClick()
                    }, {
                        Toast.makeText(context, "create template error : ${it.message}", Toast.LENGTH_LONG).show()
                    })
            }, {

            })
            .addTo(disposables)

        requireBinding().updateTemplateBtn.clicks()
            .throttleFirst(3, TimeUnit.SECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // If a thumbnail already exists for the current source duration, it is uploaded as
                // is. Otherwise a frame is pulled from the result video and saved first, so every
                // upload carries a thumbnail path.
                if (templateMakerViewModel.hasThumbnail(templateMakerViewModel.getSourceDuration())) {
                    templateMakerViewModel.startUpload(
                        mediaPlayerViewModel.syncProjectTrim(),
                        mediaPlayerViewModel.originalSize,
                        mediaPlayerViewModel.projectDurationUs,
                        FileUri.fromUri(templateMakerViewModel.getResultUri()).filepath,
                        templateMakerViewModel.getThumbnailPath(
                            templateMakerViewModel.getSourceDuration()
                        ),
                        requireBinding().titleEditText.text.toString(),
                        requireBinding().descriptionEditText.text.toString()
                    )
                } else {
                    // Glide's frame option takes microseconds, so 1000L asks for the frame at 1
                    // ms. The bitmap is decoded to the video size that setupPlayer read.
                    requestManager.asBitmap()
                        .load(templateMakerViewModel.getResultUri())
                        .apply(RequestOptions().frame(1000L))
                        .into(object : SimpleTarget<Bitmap>(previewWidth, previewHeight) {
                            override fun onResourceReady(
                                resource: Bitmap,
                                transition: Transition<in Bitmap>?
                            ) {
                                // The PNG is written synchronously inside the Glide callback, and
                                // the path savePng returns is uploaded instead of a freshly
                                // computed one.
                                val thumbnailPath = ImageUtils.savePng(
                                    resource, templateMakerViewModel.getThumbnailPath(
                                        templateMakerViewModel.getSourceDuration()
                                    )
                                )
                                // The arguments match the other branch except for the thumbnail
                                // path.
                                templateMakerViewModel.startUpload(
                                    mediaPlayerViewModel.syncProjectTrim(),
                                    mediaPlayerViewModel.originalSize,
                                    mediaPlayerViewModel.projectDurationUs,
                                    FileUri.fromUri(templateMakerViewModel.getResultUri()).filepath,
                                    thumbnailPath,
                                    requireBinding().titleEditText.text.toString(),
                                    requireBinding().descriptionEditText.text.toString()
                                )
                            }
                        })
                }
            }, {

            })
            .addTo(disposables)
    }

    @SuppressLint("CheckResult")
    private fun setupPlayer() {
        // The video size is read before any listener is installed, so the aspect-ratio fit and the
        // Glide frame target both use the real dimensions.
        val size = MediaCodecHelper.readVideoSize(templateMakerViewModel.getResultUri(), true)
        previewWidth = size.width
        previewHeight = size.height

        requireBinding().textureView.surfaceTextureListener = object : TextureView.SurfaceTextureListener {
            override fun onSurfaceTextureSizeChanged(
                surface: SurfaceTexture,
                width: Int,
                height: Int
            ) {

            }

            override fun onSurfaceTextureUpdated(surface: SurfaceTexture) {

            }

            // Returning true tells TextureView it may release the SurfaceTexture itself, once the
            // player and the wrapping Surface have been released here.
            override fun onSurfaceTextureDestroyed(surface: SurfaceTexture): Boolean {
                mediaPlayer?.release()
                mediaPlayer = null
                this@TemplateMakerFragment.surface?.release()
                this@TemplateMakerFragment.surface = null
                return true
            }

            override fun onSurfaceTextureAvailable(
                surface2: SurfaceTexture,
                width: Int,
                height: Int
            ) {
                // Here surface is the fragment field, since the parameter is named surface2. An
                // existing Surface means a player is already attached, so a second callback does
                // not build another one.
                if (surface != null) return
                surface = Surface(surface2)
                try {
                    mediaPlayer = MediaPlayer()
                    mediaPlayer!!.apply {
                        isLooping = false
                        setDataSource(
                            PluginConfig.appContext,
                            templateMakerViewModel.getResultUri(),
                            null
                        )
                        setSurface(surface)
                        setAudioStreamType(AudioManager.STREAM_MUSIC)
                        // This listener seeks to 1 ms once preparation is reported, so the texture
                        // shows an early frame instead of staying blank.
                        setOnPreparedListener {
                            Log.e(TAG, "prepare")
                            mediaPlayer!!.seekTo(1)
                        }
                        // prepare() blocks until the player is ready, and duration is only valid
                        // after that, which is why the labels and seek bar range are set below it.
                        prepare()
                        val duration = mediaPlayer!!.duration
                        requireBinding().durationText.text = duration.toLong().formatTime()
                        // The seek bar works in the player's millisecond units, so a progress
                        // value can be passed straight to seekTo.
                        requireBinding().progressSeekBar.max = mediaPlayer!!.duration

                        // Fit the texture view to the video's aspect ratio
                        val tw = requireBinding().textureView.width
                        val th = requireBinding().textureView.height
                        val layoutParams = requireBinding().textureView.layoutParams
                        // Landscape video scales to the full view width; portrait or square video
                        // scales to the full height. For example, 1600x900 in an 800x400 view
                        // gives h = 450, which exceeds 400, so newW = 800 - 50*1600/900 = 800 - 88
                        // = 712 and the result is 712x400 (integer division truncates). In an
                        // 800x600 view, h = 450 fits and the result is 800x450.
                        if (previewWidth > previewHeight) {
                            val h = previewHeight * tw / previewWidth
                            if (h > th) {
                                val newW = tw - (h - th) * previewWidth / previewHeight
                                layoutParams.width = newW
                                layoutParams.height = th
                            } else {
                                layoutParams.width = tw
                                layoutParams.height = h
                            }
                        } else {
                            // For example, a 1080x1920 video in an 800x1000 view gives w =
                            // 1080*1000/1920 = 562, which fits, so the view becomes 562x1000.
                            val w = previewWidth * th / previewHeight
                            if (w > tw) {
                                val newH = th - (w - tw) * previewHeight / previewWidth
                                layoutParams.width = tw
                                layoutParams.height = newH
                            } else {
                                layoutParams.width = w
                                layoutParams.height = th
                            }
                        }
                        // Assigning layoutParams again is what triggers the new layout; changing
                        // the object alone does not request one.
                        requireBinding().textureView.layoutParams = layoutParams
                    }
                } catch (e: Exception) {
                    // Any failure while creating, preparing or sizing the player is only logged,
                    // so the screen stays open without a preview.
                    e.printStackTrace()
                }
            }

        }

        requireBinding().progressSeekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                // Only user drags seek the player, so programmatic progress updates cannot trigger
                // a seek.
                if (fromUser) {
                    val pos = seekBar!!.progress.toLong()
                    // The millisecond position is multiplied by 1000 before being formatted for
                    // the position label.
                    requireBinding().positionText.text = StringUtils2.formatSecondsFull(pos * 1000)
                    // The two-argument seekTo with SEEK_CLOSEST exists only from API 26. Older
                    // devices use the one-argument form, which may land on a nearby sync frame
                    // instead of the exact position.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                        mediaPlayer!!.seekTo(pos.toInt())
                    } else {
                        mediaPlayer!!.seekTo(pos, MediaPlayer.SEEK_CLOSEST)
                    }
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {}

            override fun onStopTrackingTouch(seekBar: SeekBar?) {}

        })
    }

    /**
     * setupPlayer runs before setupViews, so the preview size is updated from the video before the
     * button handlers are wired.
     */
    private fun setupUi() {
        setupPlayer()
        setupViews()
    }

    private fun observeViewModel() {
        // Loads the item lists from the editor's synced trim data; the LiveData observers
        // registered in setupViews then fill the three adapters.
        templateMakerViewModel.loadTemplateItems(mediaPlayerViewModel.syncProjectTrim())
        // Progress events are forwarded to the editor view model's progressDialog subject rather
        // than shown here.
        templateMakerViewModel.getProgressSubject().subscribe({
            mediaPlayerViewModel.progressDialog.onNext(it)
        }, {})
            .addTo(disposables)

        templateMakerViewModel.getErrorSubject().subscribe({
            Toast.makeText(context, it, Toast.LENGTH_LONG).show()
        }, {})
            .addTo(disposables)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // A missing argument falls back to Uri.EMPTY so that the check below can close the screen.
        templateMakerViewModel.setResultUri(arguments?.getParcelable<Uri>(fileUriKey) ?: Uri.EMPTY)
        // This is an identity comparison, so it matches when the stored value is the Uri.EMPTY
        // instance itself, as supplied by the fallback above.
        if (templateMakerViewModel.getResultUri() === Uri.EMPTY) {
            fragmentManager?.popBackStack()
            return
        }
        setupUi()
        observeViewModel()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = FragmentTemplateMakerBinding.inflate(inflater, container, false)
        return requireBinding().root
    }

    override fun onDestroyView() {
        // clear disposes the current subscriptions but keeps the composite usable, so handlers
        // added for a recreated view can still be collected.
        disposables.clear()
        super.onDestroyView()
    }

    override fun onDestroy() {
        // Subscriptions added to disposables are cleared in onDestroyView and disposed here.
        disposables.dispose()
        super.onDestroy()
    }

    companion object {
        val TAG = "TemplateMakerFragment"
        val fileUriKey = "fileurikey"
        /**
         * The URI is stored under fileUriKey, which is the same key onActivityCreated reads back.
         */
        fun newInstance(fileUri: Uri): TemplateMakerFragment {
            val ta = TemplateMakerFragment()
            ta.arguments = Bundle().apply {
                putParcelable(fileUriKey, fileUri)
            }
            return ta
        }
    }
}
