/*
 * Runs the template menu of the video editor. It lists templates in a horizontal row, applies the
 * chosen one to the project through the two view models, and adds that template's caption stickers
 * as text decorations over the video. onActivityCreated restores the menu type and control-area
 * height, sizes the views, builds the timeline navigator and collects every subscription in one
 * CompositeDisposable. On the first pick a click caches the media list; on later picks it restores
 * that list and removes the previous pick's captions, then moves the highlight and passes the
 * template to templateViewModel. onDestroyView ends the subscriptions and, unless submit was
 * pressed, puts the cached media list back.
 */
package com.quavetia.stuckyi.presentation.editor.template

import android.graphics.PointF
import com.quavetia.stuckyi.media.model.DecorationTrim
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.RequestManager
import com.quavetia.plugin.media.codec.common.VideoThumbnailCache
import com.quavetia.plugin.media.model.MediaPlayInfo
import com.quavetia.plugin.media.model.component.TrimExpressionType
import com.quavetia.plugin.media.model.component.TrimType
import com.quavetia.stuckyi.ViewIds
import com.quavetia.stuckyi.common.view.MediaControlBar
import com.quavetia.stuckyi.common.view.TitleBar
import com.quavetia.stuckyi.common.view.navigator.NavigatorFactory
import com.quavetia.stuckyi.common.view.navigator.TimelineNavigatorDrawer
import com.quavetia.stuckyi.common.view.navigator.VideoNavigatorView
import com.quavetia.stuckyi.data.sticker.Sticker
import com.quavetia.stuckyi.data.template.ProjectTemplate
import com.quavetia.stuckyi.extension.setInvisible
import com.quavetia.stuckyi.presentation.editor.EditorMenuType
import com.quavetia.stuckyi.presentation.viewmodel.EditorViewModel2
import com.quavetia.stuckyi.presentation.viewmodel.addDecorationTrim
import com.quavetia.stuckyi.presentation.viewmodel.applyTemplate
import com.quavetia.stuckyi.presentation.viewmodel.updateTrimExpressions
import com.quavetia.stuckyi.presentation.viewmodel.ProjectPhase
import com.quavetia.stuckyi.presentation.viewmodel.TemplateEditorViewModel
import com.quavetia.stuckyi.ui.decoration.GLDisplayObject
import com.quavetia.stuckyi.ui.decoration.data.CaptionTextStyle
import com.quavetia.stuckyi.ui.decoration.data.DecorationTextItem
import com.quavetia.stuckyi.ui.decoration.view.DecorationLayout
import com.quavetia.stuckyi.ui.decoration.view.DecorationType
import com.quavetia.stuckyi.ui.decoration.view.addDecorationView
import com.quavetia.stuckyi.ui.decoration.view.invokeForTag
import com.fendezo.vitacn.R
import dagger.android.support.DaggerFragment
import java.util.concurrent.TimeUnit
import javax.inject.Inject

class TemplateMenuFragment : DaggerFragment() {

    @Inject
    lateinit var mediaViewModel: EditorViewModel2
    @Inject
    lateinit var templateViewModel: TemplateEditorViewModel

    @Inject
    lateinit var requestManager: RequestManager

    @Inject
    lateinit var frameThumbnailProvider: VideoThumbnailCache

    /**
     * Created anew in each onActivityCreated, so selection and clickEvents start fresh for each
     * view.
     */
    private var adapter: TemplateAdapter? = null
    /**
     * onDestroyView calls clear, not dispose, so the same container can take the subscriptions of
     * a recreated view.
     */
    private val disposables = CompositeDisposable()

    /**
     * Stays -1 until it is read from saved state or arguments, and is written back in
     * onSaveInstanceState.
     */
    private var controlAreaHeight: Int = -1

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_editor_menu_template, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        (findCachedView(ViewIds.layout_deco) as DecorationLayout).setInvisible()

        // Saved state wins over arguments because getParcelable yields null for a missing key,
        // which falls through to the next source and finally to CANVAS_SCALE.
        val menuType = savedInstanceState?.getParcelable<EditorMenuType>("menuType") ?: arguments?.getParcelable<EditorMenuType>("menuType")
            ?: EditorMenuType.CANVAS_SCALE

        templateViewModel.setMenuType(menuType)

        // When savedInstanceState exists, getInt gives 0 for an absent key rather than null, so
        // arguments are read only when there is no saved state.
        controlAreaHeight = savedInstanceState?.getInt("controlAreaHeight") ?: arguments?.getInt("controlAreaHeight") ?: -1

        (findCachedView(ViewIds.control_area) as ConstraintLayout).layoutParams =
            ((findCachedView(ViewIds.control_area) as ConstraintLayout).layoutParams as ConstraintLayout.LayoutParams).apply {
                // If no height was passed, -1 is applied, which layout params treat as
                // MATCH_PARENT.
                height = controlAreaHeight
            }

        (findCachedView(ViewIds.layout_deco) as DecorationLayout).layoutParams =
            ((findCachedView(ViewIds.layout_deco) as DecorationLayout).layoutParams as ConstraintLayout.LayoutParams).apply {
                // Gives the decoration layout the size of the video surface;
                // selectCaptionDecoration later divides caption positions by this layout's
                // measured size.
                height = mediaViewModel.getSurfaceSize().height
                width = mediaViewModel.getSurfaceSize().width
            }

        // Created only while null; onDestroyView clears it, so each view gets a navigator bound to
        // its own timeline view.
        if (navigator == null) {
            // The navigator is built from the menu type and the current timeline view, and the
            // player thumbnails are bound to it. Timeline selections go to onTrimSelected.
            navigator = NavigatorFactory.create(
                menuType,
                findCachedView(ViewIds.timeline_view) as VideoNavigatorView,
                mediaViewModel
            ) as TimelineNavigatorDrawer?
            navigator?.apply {
                bindPlayer(frameThumbnailProvider)
                setOnSelectListener(::onTrimSelected)
            }
        }

        // The phase stays EDITOR with TEMPLATE until onDestroyView sets it back to PLAY.
        mediaViewModel.setPhase(ProjectPhase.EDITOR, EditorMenuType.TEMPLATE)

        adapter = TemplateAdapter(requestManager)
        (findCachedView(ViewIds.template_rv) as RecyclerView).layoutManager =
            LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        (findCachedView(ViewIds.template_rv) as RecyclerView).adapter = adapter

        // For each click, the saved media list is restored before the highlight moves, and the
        // template is taken from the latest list of templateViewModel.templateListSubject at the holder's index.
        adapter!!.clickEvents
            .throttleLatest(100L, TimeUnit.MILLISECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .doOnNext(::syncSelectedMedia)
            .doOnNext(::onAdapterItemSelected)
            .withLatestFrom(templateViewModel.templateListSubject) { position, items -> items[position.adapterPosition] }
            .doOnNext(::onTemplateSelected)
            .subscribe(::onTemplateReceived)
            .let { it.addTo(disposables) }

        // Each new media list is sent to the timeline navigator before the subscriber runs.
        mediaViewModel.mediaInfoListState
            .observeOn(AndroidSchedulers.mainThread())
            .doOnNext(::updateNavigatorItems)
            .subscribe(::onMediaPlayInfoReceived, ::logSubscribeError)
            .let { it.addTo(disposables) }

        // Every template list replaces the adapter items in the same order. The click chain
        // indexes this same subject's latest list, so a row position equals a template index.
        templateViewModel.templateListSubject
            .observeOn(AndroidSchedulers.mainThread())
            .doOnNext {
                adapter?.apply {
                    val newList = it.map { t -> TemplateItem(t) }
                    items = newList
                }
            }
            .subscribe(::onTemplateListReceived, ::logTemplateItemsError)
            .let { it.addTo(disposables) }

        (findCachedView(ViewIds.media_control_bar) as MediaControlBar).playClick
            .subscribe(::onPlayClicked, ::logPlayClickError)
            .let { it.addTo(disposables) }

        (findCachedView(ViewIds.title_bar) as TitleBar).submitClick
            .take(1L)
            .subscribe(::onSubmitClicked, ::logSubmitError)
            .let { it.addTo(disposables) }

        (findCachedView(ViewIds.title_bar) as TitleBar).navigateClick
            .take(1L)
            .subscribe(::onNavigateClicked, ::logNavigateError)
            .let { it.addTo(disposables) }

        // distinctUntilChanged skips repeated states, and the icon shows play whenever playback is
        // stopped.
        mediaViewModel.playState
            .distinctUntilChanged()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(::onPlayStateChanged, ::logPlayStateError)
            .let { it.addTo(disposables) }

        // Runs once per view setup, before the template stream is subscribed.
        mediaViewModel.updateTrimExpressions(TrimType.Decoration, TrimExpressionType.VIEW, TrimExpressionType.DRAWER)

        // Applies each template emitted here. An empty Maybe from applyTemplate lets nothing
        // through. Any error in the steps ends this whole subscription and is printed by
        // logRecyclerError.
        templateViewModel.templateSubject
            .flatMapMaybe(mediaViewModel::applyTemplate)
            .flatMapIterable {
                it.decorations
            }
            .concatMapSingle {
                templateViewModel.loadSticker(it.stickerId).map { sticker ->
                    Pair(it, sticker)
                }
            }
            .observeOn(AndroidSchedulers.mainThread())
            .filter {
                // Only stickers with a caption item pass; the code below then uses the first such
                // item.
                it.second.items.any { item ->
                    item.captionSticker != null
                }
            }
            .doOnNext { (decoration, sticker) ->
                val captionSticker = sticker.items.first { stickerItem ->
                    stickerItem.captionSticker != null
                }.captionSticker!!

                // Kept for the selection callback, which places the caption according to this
                // anchor.
                val anchorType = sticker.anchorType
                // For example, a decoration whose hashCode is 12345 gets the tag "editText12345".
                // The same tag finds the view in selectCaptionDecoration and is stored in
                // templateViewModel.tags so it can be removed later.
                val tag = "editText${decoration.hashCode()}"
                // Starts with an empty PointF and zeroed numbers; the real placement is worked out
                // in selectCaptionDecoration.
                val decorationTextItem = DecorationTextItem(
                    CaptionTextStyle.fromSticker(captionSticker),
                    captionSticker.text,
                    tag,
                    PointF(),
                    0f,
                    0f,
                    0f,
                    false,
                    -1
                )
                (findCachedView(ViewIds.layout_deco) as DecorationLayout).addDecorationView(decorationTextItem, true, false, {
                    // The callback handed to addDecorationView places the caption using this tag
                    // and the sticker's anchor.
                    selectCaptionDecoration(tag, anchorType)
                })
            }
            .toList()
            .doOnSuccess {
                // toList emits only when the upstream completes, so the refresh request and
                // onDecorationsReceived run at that point and not for each template.
                mediaViewModel.requestRefresh.onNext(Unit)
            }
            .subscribe(::onDecorationsReceived, ::logRecyclerError)
            .let { it.addTo(disposables) }
    }

    /**
     * Finds the TEXT decoration with this tag, computes its anchor position from the layout size
     * and the object size, and adds a decoration trim. The tag is recorded only when invokeForTag
     * returns true.
     */
    private fun selectCaptionDecoration(tag: String, anchorType: Sticker.AnchorType) {
        if ((findCachedView(ViewIds.layout_deco) as DecorationLayout).invokeForTag(tag, DecorationType.TEXT) { view, glDisplayObject ->
                val measuredWidth = (findCachedView(ViewIds.layout_deco) as DecorationLayout).measuredWidth
                val measuredHeight = (findCachedView(ViewIds.layout_deco) as DecorationLayout).measuredHeight
                // The anchor position is in layout pixels. It is stored below as fractions: x 540
                // in a 1080-wide layout becomes 0.5.
                val position = Sticker.AnchorType.getPosition(
                    anchorType,
                    measuredWidth,
                    measuredHeight,
                    glDisplayObject.getObjectWidth(measuredWidth, false),
                    glDisplayObject.getObjectHeight(measuredWidth, false)
                )

                // Copies the display object's size, bitmap, tag and texture, and replaces its
                // position with the normalized anchor.
                mediaViewModel.addDecorationTrim(
                    GLDisplayObject(
                        glDisplayObject.objectWidth,
                        glDisplayObject.objectHeight,
                        glDisplayObject.nomalizedWidth,
                        glDisplayObject.ratio,
                        glDisplayObject.rotation,
                        glDisplayObject.scaleX,
                        glDisplayObject.scaleY,
                        glDisplayObject.bitmap,
                        glDisplayObject.viewTag,
                        glDisplayObject.textureId,
                        null,
                        position.x / measuredWidth,
                        position.y / measuredHeight,
                        0f,
                        0f,
                        false,
                        0,
                        0,
                        0f,
                        null
                    ),
                    view.item,
                    null,
                    null,
                    null,
                    0,
                    0L,
                    0L,
                    TrimExpressionType.DRAWER,
                    false,
                    true
                )
            }) {
            // Recording the tag lets syncSelectedMedia remove this trim and view when another
            // template is chosen.
            templateViewModel.addTag(tag)
        }
    }

    /**
     * A null index clears the selection without seeking.
     */
    private fun onTrimSelected(index: Int?) {
        mediaViewModel.setSelectedInfo(index)
        if (index != null) {
            mediaViewModel.seekToMedia(index)
        }
    }

    /**
     * Subscriptions are cleared first so that no callback reaches views being torn down. If submit
     * was not pressed, the media list cached on the first template pick is restored, which drops
     * the template. The view cache and navigator are then reset for the next view.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        disposables.clear()

        if (!isSubmitted) {
            val filteredItems = templateViewModel.mediaInfos
            if (filteredItems != null) {
                mediaViewModel.updateMediaInfos(filteredItems.toMutableList())
            }
        }

        templateViewModel.clearState()
        mediaViewModel.setPhase(ProjectPhase.PLAY)
        clearViewCache()
        navigator = null
    }

    /**
     * Each click flips playback, and playState updates the icon through onPlayStateChanged.
     */
    private fun onPlayClicked(ignored: Unit) {
        mediaViewModel.togglePlayback()
    }

    /**
     * Only onSubmitClicked sets this to true. Leaving through navigate or in any other way keeps
     * it false, so onDestroyView restores the media.
     */
    private var isSubmitted = false

    /**
     * Submit and navigate each take only their first click before popping the back stack.
     */
    private fun onSubmitClicked(ignored: Unit) {
        isSubmitted = true
        fragmentManager?.popBackStack()
    }

    private fun onNavigateClicked(ignored: Unit) {
        isSubmitted = false
        fragmentManager?.popBackStack()
    }

    private fun onPlayStateChanged(playing: Boolean) {
        (findCachedView(ViewIds.media_control_bar) as MediaControlBar).setPlayIcon(!playing)
    }

    /**
     * menuType is saved only when the live data has a value; otherwise onActivityCreated falls
     * back to the arguments.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        templateViewModel.menuTypeLiveData.value?.let {
            outState.putParcelable("menuType", it)
        }
        outState.putInt("controlAreaHeight", controlAreaHeight)
    }

    private fun onTemplateSelected(template: ProjectTemplate) {
        templateViewModel.selectTemplate(template)
    }

    private fun updateNavigatorItems(items: List<MediaPlayInfo>) {
        navigator?.setMediaInfoList(items)
    }

    /**
     * Moves the highlight after syncSelectedMedia and before the template is looked up.
     */
    private fun onAdapterItemSelected(holder: RecyclerView.ViewHolder) {
        adapter?.setSelectedPosition(holder.adapterPosition)
    }

    // The first selection stores the current media list; later selections restore it
    // and remove the text decorations added for the previous template.
    private fun syncSelectedMedia(holder: RecyclerView.ViewHolder) {
        // mediaInfos keeps the list from before the first pick. Choosing A and then B restores
        // that list and removes A's captions before B applies, so templates never pile up.
        val tempCache = templateViewModel.mediaInfos
        if (tempCache == null) {
            templateViewModel.mediaInfos = mediaViewModel.getMediaPlayInfos()
        } else {
            mediaViewModel.updateMediaInfos(tempCache.toMutableList())
            // Removes only decoration trims whose tag was recorded for the previous template.
            mediaViewModel.removeTrims { trim -> trim is DecorationTrim && trim.viewTag in templateViewModel.tags }
            templateViewModel.tags.forEach {
                (findCachedView(ViewIds.layout_deco) as DecorationLayout).removeDecorationByTag(it, false)
            }
            // Emptied after removal so the next template records only its own captions.
            templateViewModel.tags.clear()
        }
    }

    /**
     * Each error handler below only prints the stack trace, and the failed subscription stays
     * ended.
     */
    private fun logRecyclerError(e: Throwable) {
        e.printStackTrace()
    }

    private fun logPlayStateError(e: Throwable) {
        e.printStackTrace()
    }

    private fun logNavigateError(e: Throwable) {
        e.printStackTrace()
    }

    private fun logSubmitError(e: Throwable) {
        e.printStackTrace()
    }

    private fun logPlayClickError(e: Throwable) {
        e.printStackTrace()
    }

    private fun logTemplateItemsError(e: Throwable) {
        e.printStackTrace()
    }

    private fun logSubscribeError(e: Throwable) {
        e.printStackTrace()
    }

    private fun onMediaPlayInfoReceived(infos: List<MediaPlayInfo>) {
    }

    private fun onTemplateReceived(template: ProjectTemplate) {

    }

    private fun onDecorationsReceived(decorations: List<Pair<ProjectTemplate.Decoration, Sticker>>) {

    }

    private fun onTemplateListReceived(list: List<ProjectTemplate>) {
    }

    /**
     * Set to null in onDestroyView and rebuilt in onActivityCreated when null.
     */
    private var navigator: TimelineNavigatorDrawer? = null

    /**
     * Called from onDestroyView so that views of a destroyed hierarchy are not returned later.
     */
    fun clearViewCache() {
        viewCache.clear()
    }

    @JvmField
    var viewCache: MutableMap<Int, View> = mutableMapOf()
    /**
     * Returns the cached view, or looks the id up in the fragment's view and caches it when found.
     * It returns null when there is no view or no match, and a missing id is not cached, so it is
     * searched for again on the next call.
     */
    fun findCachedView(id: Int): View? {
        var view = viewCache[id]
        if (viewCache[id] == null) {
            val v = getView()
            view = if (v != null) {
                v.findViewById<View>(id)?.also { viewCache[id] = it }
            } else null
        }
        return view
    }
}
