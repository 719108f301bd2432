package com.quavetia.stuckyi.presentation.editor

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.InputDevice
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import com.fendezo.vitacn.R
import com.quavetia.stuckyi.common.view.navigator.TimelineNavigator3
import com.quavetia.stuckyi.common.view.navigator.VideoNavigatorView
import androidx.recyclerview.widget.RecyclerView
import com.quavetia.plugin.media.model.component.TrimType
import com.quavetia.stuckyi.allFragments
import com.quavetia.stuckyi.data.local.model.Project
import com.quavetia.stuckyi.idleUntil
import com.quavetia.stuckyi.media.model.TransitionTrim
import com.quavetia.stuckyi.presentation.home.HomeActivity
import com.quavetia.stuckyi.presentation.loader.VideoViewItem
import com.quavetia.stuckyi.tapEditorButton
import localapi.LocalApiServer
import org.junit.Assert.assertNull
import org.junit.Assert.assertFalse
import com.quavetia.stuckyi.presentation.toast.ToastFragment
import com.quavetia.stuckyi.presentation.viewmodel.isApplyAllTooltipNeeded
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowChoreographer
import unnamed.EditorTransitionFragment
import com.quavetia.stuckyi.openPausedEditor
import com.quavetia.stuckyi.presentation.cover.CoverFragment
import com.quavetia.stuckyi.seek
import com.quavetia.stuckyi.tapAt
import com.quavetia.stuckyi.tapMenuBar
import androidx.test.core.app.ApplicationProvider
import androidx.viewpager.widget.ViewPager
import com.quavetia.plugin.media.model.component.impl.AudioTrim
import com.quavetia.stuckyi.data.api.model.epidemic.EpidemicChannel
import com.quavetia.stuckyi.data.local.EpidemicAccountPreferences
import com.quavetia.stuckyi.menuItemView
import com.quavetia.stuckyi.openEditorMenu
import com.quavetia.stuckyi.openLoadedEditor
import com.quavetia.stuckyi.openSoundList
import com.quavetia.stuckyi.presentation.audio.SoundListAdapter
import com.quavetia.stuckyi.presentation.viewmodel.ProjectPhase
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.robolectric.annotation.Config
import unnamed.EditorMenuItem
import unnamed.EffectCategory
import unnamed.EffectTrimFragment
import unnamed.SoundViewModel
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Editor jobs started from the editor's own controls: the single menus' timeline (the menu bar's
 * adjust menu) opens the cover page from its cover cell and zooms with a pinch; the editor shows its
 * view model's notices; the export asks for the licence of an Epidemic sound; the face effect button opens the face effects.
 */
@RunWith(RobolectricTestRunner::class)
class EditorJobsTest {

    /** Opens the menu bar's adjust menu; its timeline, laid out. */
    private fun adjustMenuTimeline(editor: MediaFragment): VideoNavigatorView {
        tapMenuBar(editor, EditorMenuType.CUSTOM_FILTER)
        val menu = editor.childFragmentManager.findFragmentByTag(EditorMenuType.CUSTOM_FILTER.name)!!
        val timeline = menu.requireView().findViewById<VideoNavigatorView>(R.id.timeline_view)
        idleUntil { timeline.width > 0 && timeline.bridge != null }
        return timeline
    }

    /**
     * The export of a project with an Epidemic sound (the stand-in's sound overview has one) asks for its licence first: the licence
     * popup's upload asks the licence server (stand-in, which always refuses) about the user's channel, and the refused channel opens
     * the account page instead of the encode.
     */
    @Test
    @Config(shadows = [ShadowExifInterface::class], qualifiers = "w411dp-h891dp")
    fun exportWithAnEpidemicSoundAsksForItsLicence() = LocalApiServer.startForApp().use {
        val channel = EpidemicChannel("https://www.youtube.com/channel/mine", EpidemicChannel.Platform.YOUTUBE)
        EpidemicAccountPreferences(ApplicationProvider.getApplicationContext()).saveEpidemicAccounts(setOf(channel.url!!), channel.platform!!)
        Robolectric.buildActivity(HomeActivity::class.java).setup()
        val editor = openLoadedEditor()
        val list = openSoundList(openEditorMenu(editor, EditorMenuType.SOUND))
        val sounds = (list()!!.adapter as SoundListAdapter).items!!.map { it as SoundViewModel }
        val epidemic = sounds.indexOfFirst { it.soundData.internalSourceType == AudioTrim.InternalSourceType.EPIDEMIC }
        list()!!.scrollToPosition(epidemic)
        idleUntil { list()!!.findViewHolderForAdapterPosition(epidemic) != null }
        val row = list()!!.findViewHolderForAdapterPosition(epidemic)!!.itemView
        row.findViewById<View>(R.id.titleLayout).performClick()
        idleUntil { sounds[epidemic].isSelected && sounds[epidemic].isReady() }
        row.findViewById<View>(R.id.iv_music_use).performClick()
        idleUntil { editor.editorViewModel.audioTrims.isNotEmpty() }
        repeat(2) { tapEditorButton(editor, R.id.export) }
        val licence = { editor.childFragmentManager.findFragmentByTag("EpidemicLicensePopupExportFragment")?.view }
        idleUntil { licence() != null }
        licence()!!.findViewById<View>(R.id.input_layout).performClick()
        val accounts = { editor.childFragmentManager.findFragmentByTag("epidemicAccountSetting")?.childFragmentManager?.fragments?.firstOrNull() }
        idleUntil { accounts()?.view != null }
        assertEquals(arrayListOf(channel), accounts()!!.requireArguments().getSerializable("keyFailedChannels"))
        assertNotEquals(ProjectPhase.ENCODING, editor.editorViewModel.projectPhase)
    }

    /** The effect menu's face effect button opens the effect chooser on its face effects (the stand-in's pack of an effect that finds faces). */
    @Test
    fun faceEffectButtonOpensTheFaceEffects() = LocalApiServer.startForApp().use {
        Robolectric.buildActivity(HomeActivity::class.java).setup()
        val menu = openEditorMenu<EffectTrimFragment>(openLoadedEditor(), EditorMenuType.EFFECT)
        menuItemView(menu) { it is EditorMenuItem.FaceEffectButton }.performClick()
        val pager = { menu.childFragmentManager.findFragmentByTag("StickerChooserFragment")?.view?.findViewById<ViewPager>(R.id.pager_decoration_list) }
        idleUntil { (pager()?.currentItem ?: 0) > 0 }
        val pack = menu.chooserViewModel.getPackListSubject(EffectCategory.EFFECT.value).value!![pager()!!.currentItem]
        assertEquals(listOf(2003L), pack.items.map { it.id })
    }

    /** A tap on the timeline's cover cell, left of the first clip's start, opens the cover page. */
    @Test
    fun coverCellOnTheTimelineOpensTheCoverPage() {
        val editor = openPausedEditor()
        seek(editor, 0L)
        val timeline = adjustMenuTimeline(editor)
        // A frame of the timeline places the cell: it ends 18 dp before the play head (the first
        // clip's start) and is as wide as the 52 dp track, which lies 22 dp below the top.
        timeline.draw(Canvas(Bitmap.createBitmap(timeline.width, timeline.height, Bitmap.Config.ARGB_8888)))
        val dp = timeline.resources.displayMetrics.density
        tapAt(timeline, timeline.width / 2 - 44 * dp, 48 * dp)
        val cover = { editor.childFragmentManager.findFragmentByTag(CoverFragment.tag()) }
        idleUntil { cover()?.isResumed == true }
        assertTrue(cover()?.isResumed == true)
    }

    /** Two fingers spread on the timeline zoom it in: a pixel stands for less time. */
    @Test
    fun pinchOnTheTimelineZoomsIt() {
        val editor = openPausedEditor()
        val timeline = adjustMenuTimeline(editor)
        val navigator = timeline.bridge as TimelineNavigator3
        val before = navigator.usPerPx
        val cx = timeline.width / 2f
        val y = timeline.height / 2f
        val fingers = Array(2) { MotionEvent.PointerProperties().apply { id = it; toolType = MotionEvent.TOOL_TYPE_FINGER } }
        fun touch(time: Long, action: Int, half: Float, count: Int = 2) = MotionEvent.obtain(
            0L, time, action, count, fingers,
            Array(2) { i -> MotionEvent.PointerCoords().apply { x = if (i == 0) cx - half else cx + half; this.y = y; pressure = 1f; size = 1f } },
            0, 0, 1f, 1f, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0
        )
        val second = 1 shl MotionEvent.ACTION_POINTER_INDEX_SHIFT
        timeline.dispatchTouchEvent(touch(0L, MotionEvent.ACTION_DOWN, 100f, 1))
        timeline.dispatchTouchEvent(touch(10L, MotionEvent.ACTION_POINTER_DOWN or second, 100f))
        for (step in 1..5) timeline.dispatchTouchEvent(touch(10L + step * 10, MotionEvent.ACTION_MOVE, 100f + step * 10))
        timeline.dispatchTouchEvent(touch(70L, MotionEvent.ACTION_POINTER_UP or second, 150f))
        timeline.dispatchTouchEvent(touch(80L, MotionEvent.ACTION_UP, 150f, 1))
        assertTrue(navigator.usPerPx < before)
    }

    /** A pinch the system breaks off (ACTION_CANCEL) leaves the timeline scrollable: a later drag moves the play head. */
    @Test
    fun dragAfterACancelledPinchScrollsTheTimeline() {
        val editor = openPausedEditor()
        val timeline = adjustMenuTimeline(editor)
        val navigator = timeline.bridge as TimelineNavigator3
        val cx = timeline.width / 2f
        val y = timeline.height / 2f
        val fingers = Array(2) { MotionEvent.PointerProperties().apply { id = it; toolType = MotionEvent.TOOL_TYPE_FINGER } }
        fun touch(time: Long, action: Int, x0: Float, half: Float, count: Int = 2) = MotionEvent.obtain(
            0L, time, action, count, fingers,
            Array(2) { i -> MotionEvent.PointerCoords().apply { x = if (i == 0) x0 - half else x0 + half; this.y = y; pressure = 1f; size = 1f } },
            0, 0, 1f, 1f, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0
        )
        val second = 1 shl MotionEvent.ACTION_POINTER_INDEX_SHIFT
        timeline.dispatchTouchEvent(touch(0L, MotionEvent.ACTION_DOWN, cx, 100f, 1))
        timeline.dispatchTouchEvent(touch(10L, MotionEvent.ACTION_POINTER_DOWN or second, cx, 100f))
        for (step in 1..5) timeline.dispatchTouchEvent(touch(10L + step * 10, MotionEvent.ACTION_MOVE, cx, 100f + step * 10))
        timeline.dispatchTouchEvent(touch(70L, MotionEvent.ACTION_CANCEL, cx, 150f))
        val before = navigator.currentTimeUs
        timeline.dispatchTouchEvent(touch(100L, MotionEvent.ACTION_DOWN, cx, 0f, 1))
        for (step in 1..10) timeline.dispatchTouchEvent(touch(100L + step * 10, MotionEvent.ACTION_MOVE, cx - step * 20f, 0f, 1))
        timeline.dispatchTouchEvent(touch(210L, MotionEvent.ACTION_UP, cx - 200f, 0f, 1))
        assertNotEquals(before, navigator.currentTimeUs)
    }

    /** The adjust screen's apply-to-all (a press held on it) tells of itself in the editor's center notice. */
    @Test
    fun applyToAllNoticeShowsInTheEditor() {
        val editor = openPausedEditor()
        tapMenuBar(editor, EditorMenuType.CUSTOM_FILTER)
        val menu = editor.childFragmentManager.findFragmentByTag(EditorMenuType.CUSTOM_FILTER.name)!!
        val adjust = { menu.childFragmentManager.findFragmentByTag("CustomFilterFragment")?.view }
        idleUntil { adjust() != null }
        val applyAll = adjust()!!.findViewById<View>(R.id.container)
        applyAll.dispatchTouchEvent(MotionEvent.obtain(0L, 0L, MotionEvent.ACTION_DOWN, 1f, 1f, 0))
        val notice = editor.requireView().findViewById<TextView>(R.id.center_toast)
        idleUntil(20) { notice.visibility == View.VISIBLE }
        applyAll.dispatchTouchEvent(MotionEvent.obtain(0L, 0L, MotionEvent.ACTION_UP, 1f, 1f, 0))
        assertEquals(View.VISIBLE, notice.visibility)
        assertEquals(editor.getString(R.string.apply_to_all_toast_desc), notice.text.toString())
    }

    /** The adjust screen's apply-to-all bubble (the toast dialog) closes after its 1.5 s, and its dismiss action marks the tooltip seen. */
    @Test
    fun applyToAllBubbleMarksItsTooltipSeenAsItCloses() {
        val editor = openPausedEditor()
        assertTrue(editor.editorViewModel.isApplyAllTooltipNeeded())
        tapMenuBar(editor, EditorMenuType.CUSTOM_FILTER)
        val bubble = { editor.childFragmentManager.fragments.firstOrNull { it is ToastFragment } }
        idleUntil { bubble() != null }
        assertTrue(bubble() != null)
        idleUntil(40) { bubble() == null }
        assertNull(bubble())
        assertFalse(editor.editorViewModel.isApplyAllTooltipNeeded())
    }

    /**
     * A tap on the transition mark between the editor's two clips opens the transition menu on that
     * boundary; its list shows the API's transitions (stand-in server), and a tapped one is
     * downloaded and lands on the boundary as one undo step.
     */
    @Test
    fun boundaryMarkOpensTheTransitionListAndATappedOneLandsThere() {
        val server = LocalApiServer.startForApp()
        try {
            Robolectric.buildActivity(HomeActivity::class.java).setup() // the home screen loads the sticker overviews
            val item = VideoViewItem.firstItem.data
            val editor = openPausedEditor(Project.create(listOf(item, item)))
            val first = editor.editorViewModel.getMediaPlayInfos().first().hash
            // The strip centres the two clips' thumbnails: the mark between them lies in its middle.
            val strip = editor.requireView().findViewById<VideoNavigatorView>(R.id.timeline_view)
            idleUntil { strip.width > 0 }
            strip.draw(Canvas(Bitmap.createBitmap(strip.width, strip.height, Bitmap.Config.ARGB_8888)))
            tapAt(strip, strip.width / 2f, strip.height / 2f)
            val menu = { editor.childFragmentManager.findFragmentByTag(EditorMenuType.TRANSITION.name) as EditorTransitionFragment? }
            idleUntil { menu()?.isResumed == true }
            assertEquals(first, menu()!!.focusedMediaHash)

            val cells = {
                allFragments(menu()!!.childFragmentManager).mapNotNull { it.view?.findViewById<RecyclerView>(R.id.recyclerView) }
                    .firstOrNull { (it.adapter?.itemCount ?: 0) > 0 }
            }
            idleUntil { cells()?.findViewHolderForAdapterPosition(0) != null }
            ShadowChoreographer.setPaused(true) // the tapped cell's loading ring turns for ever
            cells()!!.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
            val transition = { (editor.editorViewModel.findTrimByType(first, TrimType.Transition) as? TransitionTrim)?.source?.transitionModel }
            repeat(4) { idleUntil { transition() != null } }
            assertEquals(7001L, transition()!!.stickerId)

            tapEditorButton(editor, R.id.undo)
            idleUntil { transition() == null }
            assertNull(transition())
        } finally {
            server.close()
        }
    }
}
