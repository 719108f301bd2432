package com.quavetia.stuckyi.presentation.cover

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import androidx.annotation.IdRes
import androidx.fragment.app.Fragment
import com.bumptech.glide.RequestManager
import com.fendezo.vitacn.R
import com.jakewharton.rxbinding3.view.clicks
import com.quavetia.plugin.media.codec.common.VideoThumbnailCache
import com.quavetia.plugin.media.model.component.CoverTrimType
import com.quavetia.stuckyi.common.component.AppPreferences
import com.quavetia.stuckyi.common.downloader.ContentDownloader
import com.quavetia.stuckyi.data.local.DebugSettings
import com.quavetia.stuckyi.data.scheme.SchemeRouter2
import com.quavetia.stuckyi.extension.setGone
import com.quavetia.stuckyi.extension.show
import com.quavetia.stuckyi.presentation.editor.template.edit.TemplateLoader
import com.quavetia.stuckyi.common.view.colorpicker.ColorPickerViewModel
import com.quavetia.stuckyi.presentation.viewmodel.EditorViewModel2
import com.quavetia.stuckyi.presentation.viewmodel.findDecorationByTag
import com.quavetia.stuckyi.presentation.viewmodel.saveProjectCover
import com.quavetia.stuckyi.presentation.effect.adjust.EffectAdjustViewModel
import com.quavetia.stuckyi.presentation.viewmodel.StickerTrimViewModel
import unnamed.StickerViewModel2
import com.quavetia.stuckyi.presentation.viewmodel.TextEditorViewModel
import com.quavetia.stuckyi.stack.EditorLabel
import com.quavetia.stuckyi.stack.EventStack
import com.quavetia.stuckyi.stack.EventStackMediator
import com.quavetia.stuckyi.ui.decoration.data.DecorationTextItem
import com.quavetia.stuckyi.ui.decoration.view.DecoEvent
import com.quavetia.stuckyi.ui.decoration.view.DecoEventStatus
import dagger.android.support.DaggerFragment
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import unnamed.BackPressHandler
import unnamed.DecoChooserFragment
import unnamed.EffectCategory
import unnamed.FragmentCoverBinding
import unnamed.SingleStateObject
import com.quavetia.stuckyi.common.downloader.StickerDownloadManager

/**
 * The cover page of the editor: over the editor's preview the user picks the cover frame (or a
 * photo), puts a cover template, text and stickers on it, undoes and redoes those steps on the
 * cover's own event stack, and saves it. The page slides in over the editor and out again.
 */
class CoverFragment : DaggerFragment(), BackPressHandler {

    @Inject
    lateinit var viewModelFactory: CoverTemplateViewModel

    @Inject
    lateinit var stickerViewModel: StickerTrimViewModel

    @Inject
    lateinit var coverSessionViewModel: StickerViewModel2

    @Inject
    lateinit var editorViewModel: EditorViewModel2

    @Inject
    lateinit var colorPicker: ColorPickerViewModel

    @Inject
    lateinit var textEditorViewModel: TextEditorViewModel

    @Inject
    lateinit var effectAdjuster: EffectAdjustViewModel

    @Inject
    lateinit var coverViewModel: CoverEditViewModel

    @Inject
    lateinit var templateLoader: TemplateLoader

    @Inject
    lateinit var glideManager: RequestManager

    @Inject
    lateinit var localDataSource: DebugSettings

    @Inject
    lateinit var downloader: StickerDownloadManager

    @Inject
    lateinit var downloadManager: ContentDownloader

    @Inject
    lateinit var codecManager: VideoThumbnailCache

    @Inject
    lateinit var schemeDispatcher: SchemeRouter2

    @Inject
    lateinit var componentHelper: AppPreferences

    /** The page's views; null before onCreateView and after onDestroyView. */
    var overlayBinding: FragmentCoverBinding? = null
        private set

    val binding: FragmentCoverBinding
        get() = checkNotNull(overlayBinding) { "CoverFragment has no view" }

    /** Subscriptions that live as long as the page's view. */
    val eventBus = CompositeDisposable()

    /** True from the moment the page shows until it starts to leave. */
    var coverEnabled = false
        private set

    private var tabAdapter: CoverTabAdapter? = null

    private val isPushedFragment: Boolean
        get() = arguments?.getBoolean(KEY_PUSHED, false) ?: false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        overlayBinding = FragmentCoverBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        coverEnabled = true
        // The player shows the cover's trims while the page is open; the editor shows none (NONE).
        editorViewModel.coverTrimTypes.onNext(CoverTrimType.COVER)
        initEventStack()
        setupTabs()
        bindButtons()
        bindDecorations()
        bindCoverTemplates()
        bindCoverState()
        bindPickedMedia()
        startAnimation(true)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        editorViewModel.coverTrimTypes.onNext(CoverTrimType.NONE)
        eventBus.clear()
        tabAdapter = null
        overlayBinding = null
    }

    /**
     * The open child page (template, text, sticker ...) takes the back key first; with none open,
     * the page leaves and the cover's edits stay.
     */
    override fun onBackPressed(): Boolean {
        val child = childFragmentManager.fragments.lastOrNull { it.isVisible }
        if (child is BackPressHandler && !child.onBackPressed()) return false
        if (childFragmentManager.backStackEntryCount > 0) {
            childFragmentManager.popBackStackImmediate()
            showMenu()
            return false
        }
        coverEnabled = false
        coverViewModel.applyEventStackOptions()
        return true
    }

    private fun initEventStack() {
        coverViewModel.initEventStack(EventStackMediator(viewLifecycleOwner)) { stack ->
            stack.dataStore = localDataSource
            stack.setStackHandler(StackTransitionHandler(this))
            stack.setOnRestore(StackEndHandler(this))
            stack.setTrimsProvider(CoverTrimsProvider(this))
            stack.setMediaInfoProvider(CoverMediaProvider(this))
            stack.setTrimFilter(CoverTrimFilter)
            stack.setMediaInfoFilter(CoverMediaFilter)
        }
    }

    private fun setupTabs() {
        val steps = coverViewModel.editSteps
        tabAdapter = CoverTabAdapter(resources.displayMetrics.widthPixels / steps.size).apply {
            items = steps
            getClickSubject()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { holder -> steps.getOrNull(holder.adapterPosition)?.let { onTabClicked(it) } }
                .addTo(eventBus)
        }
        binding.categoryList.adapter = tabAdapter
    }

    private fun onTabClicked(tab: CoverTabItem) {
        when (tab) {
            is CoverTabItem.TemplateTab -> showChildFragment(
                fragmentType = "CoverTemplateFragment",
                label = EditorLabel.ProjectCoverLabel,
                fragmentProvider = { CoverTemplateFragment.newInstance(null) },
            )
            is CoverTabItem.TextTab -> {
                binding.textFrameArea.show()
                showChildFragment(
                    fragmentType = "TextEditorFragment",
                    label = EditorLabel.TextLabel.TextButtonLabel,
                    fragmentProvider = TextEditorFragmentFactory(false, DecorationTextItem.createWithStyle(), this),
                )
            }
            is CoverTabItem.StickerTab -> showChildFragment(
                fragmentType = "DecoChooserFragment",
                label = EditorLabel.StickerLabel.StickerButtonLabel,
                fragmentProvider = { DecoChooserFragment.newInstance(EffectCategory.STICKER.value, coverMode = true) },
            )
            is CoverTabItem.FrameTab -> showChildFragment(
                fragmentType = "CoverEffectChooserFragment",
                label = EditorLabel.EffectLabel.EffectButtonLabel,
                fragmentProvider = { DecoChooserFragment.newInstance(EffectCategory.COVER_EFFECT.value, coverMode = true) },
            )
            is CoverTabItem.PhotoTab -> showChildFragment(
                fragmentType = "PickMediaFragment",
                label = EditorLabel.ProjectCoverLabel,
                fragmentProvider = MediaLoaderFragmentFactory,
            )
        }
    }

    private fun bindButtons() {
        binding.btnEdit.clicks()
            .throttleFirst(300L, TimeUnit.MILLISECONDS)
            .subscribe { openPage(R.id.match_fragment_area, "CoverEditFragment") { CoverEditFragment() } }
            .addTo(eventBus)
        binding.btnChangeMedia.clicks()
            .throttleFirst(300L, TimeUnit.MILLISECONDS)
            .subscribe { openPage(R.id.match_fragment_area, "PickMediaFragment", MediaLoaderFragmentFactory) }
            .addTo(eventBus)
        binding.undoBtn.clicks()
            .throttleFirst(300L, TimeUnit.MILLISECONDS)
            .subscribe { coverViewModel.eventStack?.undo() }
            .addTo(eventBus)
        binding.redoBtn.clicks()
            .throttleFirst(300L, TimeUnit.MILLISECONDS)
            .subscribe { coverViewModel.eventStack?.redo() }
            .addTo(eventBus)
        binding.closeBtn.clicks()
            .subscribe { startAnimation(false) }
            .addTo(eventBus)
        binding.saveLayout.clicks()
            .subscribe { binding.saveMenuLayout.show() }
            .addTo(eventBus)
        binding.saveMenuLayout.bgClick
            .subscribe { binding.saveMenuLayout.setGone() }
            .addTo(eventBus)
        binding.saveMenuLayout.saveToClipClick
            .subscribe {
                binding.saveMenuLayout.setGone()
                coverViewModel.notifyEventStack(EditorLabel.ProjectCoverLabel)
                startAnimation(false)
            }
            .addTo(eventBus)
        binding.saveMenuLayout.saveToDeviceClick
            .subscribe {
                binding.saveMenuLayout.setGone()
                coverViewModel.notifyEventStack(EditorLabel.ProjectCoverLabel)
                startAnimation(false)
            }
            .addTo(eventBus)
    }

    /**
     * A text put on the cover opens the text editor in cover mode; a copied decoration records its
     * copy label on the cover's stack.
     */
    private fun bindDecorations() {
        binding.layoutDeco.decoEventSubject
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { event -> onDecoEvent(event) }
            .addTo(eventBus)
    }

    private fun onDecoEvent(event: DecoEvent) {
        when (event.status) {
            DecoEventStatus.EDIT -> if (event.item is DecorationTextItem) TextFrameAction(this, event).invoke()
            DecoEventStatus.SELECT -> editorViewModel.findDecorationByTag(event.item.tag)?.let { trim ->
                val item = event.item
                if (item is DecorationTextItem) DecorationTextSelectAction(this, item).invoke(trim) else CaptureTrimSetter(this).invoke(trim)
            }
            DecoEventStatus.COPY -> editorViewModel.findDecorationByTag(event.item.tag)?.let(DecorationTypeHandler(this))
            else -> Unit
        }
    }

    /**
     * A cover template chosen on the template page is loaded onto the cover; the page stays blocked
     * while it loads.
     */
    private fun bindCoverTemplates() {
        val unblock = { overlayBinding?.baseBlockingView?.setGone(); Unit }
        coverViewModel.coverResultSubject
            .observeOn(AndroidSchedulers.mainThread())
            .doOnNext { overlayBinding?.baseBlockingView?.show() }
            .flatMapMaybe { data ->
                templateLoader.loadCover(data.meta, data.downloadErrorModels, null)
                    .doOnError { ErrorCallbackHandler({ viewModelFactory.selectCover(CoverTemplateSelectInfo.unselected) }, true, this, unblock).invoke(it) }
                    .onErrorComplete()
            }
            .subscribe {
                ConditionalCallbackRunner(
                    { coverViewModel.notifyEventStack(EditorLabel.ProjectCoverLabel) },
                    true,
                    this,
                    { unblock(); reloadCover() },
                ).invoke()
            }
            .addTo(eventBus)
    }

    /**
     * The template page tells whether the cover may be saved (dimmed save button otherwise) and
     * which template the cover now uses.
     */
    private fun bindCoverState() {
        coverViewModel.saveEnabledSubject
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { enabled ->
                binding.saveLayout.isEnabled = enabled
                binding.saveLayout.alpha = if (enabled) 1f else 0.4f
            }
            .addTo(eventBus)
        coverViewModel.groupIdSubject
            .subscribe { coverViewModel.groupId = it }
            .addTo(eventBus)
    }

    /**
     * A photo (or video) picked on the photo page opens the trim dialog on it at the project's
     * ratio. The framing it gives back becomes the cover's media and is saved with the cover's
     * trims; the dialog waits on the latch until then.
     */
    private fun bindPickedMedia() {
        coverViewModel.pickedImageSubject
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { item ->
                val size = editorViewModel.originalSize
                val ratio = if (size.isEmpty()) -1.0 else size.width.toDouble() / size.height
                CoverDialogFragment.newInstance(item.data, ratio, false).show(childFragmentManager, CoverDialogFragment.TAG)
            }
            .addTo(eventBus)
        coverViewModel.trimResultSubject
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { (applied, info, lock) ->
                if (applied && info != null) {
                    coverViewModel.mediaPlayInfo = info
                    coverViewModel.mediaItemType = info.videoResolution.mediaType
                    editorViewModel.saveProjectCover(editorViewModel.frameCounter.get(), info, info.videoResolution.mediaType)
                    coverViewModel.notifyEventStack(EditorLabel.ProjectCoverLabel)
                    showMenu(usePopAnim = true)
                }
                lock?.countDown()
            }
            .addTo(eventBus)
    }

    /** Puts the cover's frame (or photo) on the preview again, after a trim or step changed. */
    fun reloadCover() {
        overlayBinding ?: return
        binding.layoutDeco.invalidate()
        editorViewModel.editorHostState?.runWhenReady { binding.baseBlockingView.setGone() }
    }

    /** Hides the child page areas so that the cover itself is seen whole. */
    fun hideCover() {
        overlayBinding ?: return
        binding.textFrameArea.setGone()
        binding.stickerFrameArea.setGone()
        binding.templateFrameArea.setGone()
        binding.effectFrameArea.setGone()
    }

    /** Turns the page's buttons on or off once per state object. */
    fun bindEnabledState(state: SingleStateObject<Boolean>) {
        val enabled = state.take() ?: return
        overlayBinding ?: return
        binding.saveLayout.isEnabled = enabled
        binding.categoryList.isEnabled = enabled
        coverViewModel.enabledSubject.onNext(enabled)
    }

    /**
     * Shows the tab menu again for a state of the cover's stack (undo, redo or restore); onEnd runs
     * once the menu stands.
     */
    fun showMenu(stack: EventStack? = null, usePopAnim: Boolean = false, onEnd: () -> Unit = {}) {
        if (overlayBinding == null) {
            onEnd()
            return
        }
        if (usePopAnim && childFragmentManager.backStackEntryCount > 0) {
            childFragmentManager.popBackStackImmediate()
        }
        hideCover()
        binding.categoryList.show()
        binding.naviLayout.show()
        if (stack != null) reloadCover()
        onEnd()
    }

    /**
     * Opens a child page of the cover (template list, text editor, photo picker ...) in the area
     * that belongs to its kind, and records the step label on the cover's stack.
     */
    fun showChildFragment(fragmentType: String, label: EditorLabel, fragmentProvider: () -> Fragment) {
        openPage(containerFor(label), fragmentType, fragmentProvider)
        coverViewModel.eventStack?.commitState(label)
    }

    /** Slides a child page into the given area over the tab menu. */
    private fun openPage(@IdRes containerId: Int, tag: String, fragmentProvider: () -> Fragment) {
        binding.root.findViewById<View>(containerId)?.show()
        binding.categoryList.setGone()
        val fragment = childFragmentManager.findFragmentByTag(tag) ?: fragmentProvider()
        SlideAnimationTransaction(childFragmentManager.beginTransaction())
            .replace(containerId, fragment, tag)
            .addToBackStack(tag)
            .commit()
    }

    @IdRes
    private fun containerFor(label: EditorLabel): Int = when (label) {
        is EditorLabel.TextLabel -> R.id.text_frame_area
        is EditorLabel.StickerLabel -> R.id.sticker_frame_area
        is EditorLabel.EffectLabel -> R.id.effect_frame_area
        else -> R.id.template_frame_area
    }

    /** Slides the page in (showing) or out; leaving ends with the page taken off. */
    private fun startAnimation(isShowing: Boolean) {
        val view = view ?: return
        val animation = AnimationUtils.loadAnimation(
            requireContext(),
            if (isShowing) R.anim.slide_from_bottom_200 else R.anim.slide_to_bottom_200
        )
        animation.setAnimationListener(object : Animation.AnimationListener {
            private val listener = CoverAnimationListener(isShowing, this@CoverFragment)
            override fun onAnimationStart(animation: Animation?) = listener.onAnimationStart(animation)
            override fun onAnimationRepeat(animation: Animation?) = listener.onAnimationRepeat(animation)
            override fun onAnimationEnd(animation: Animation?) {
                listener.onAnimationEnd(animation)
                if (!isShowing && isAdded) leave()
            }
        })
        view.startAnimation(animation)
    }

    /** A page pushed over another page is popped; one opened from the menu is taken off. */
    private fun leave() {
        if (isPushedFragment) {
            parentFragmentManager.popBackStack()
        } else {
            parentFragmentManager.beginTransaction().remove(this).commitAllowingStateLoss()
        }
    }

    companion object {
        private const val KEY_PUSHED = "isPushedFragment"

        @JvmStatic
        fun tag(): String = "CoverFragment"

        /**
         * isPushedFragment tells that the page was pushed over another page (with a tag) rather than
         * opened from the editor's menu.
         */
        @JvmStatic
        fun create(isPushedFragment: Boolean = false): CoverFragment = CoverFragment().apply {
            arguments = Bundle().apply { putBoolean(KEY_PUSHED, isPushedFragment) }
        }
    }
}
