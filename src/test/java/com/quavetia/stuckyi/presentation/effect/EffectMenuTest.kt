package com.quavetia.stuckyi.presentation.effect

import android.os.Bundle
import android.view.View
import android.view.accessibility.AccessibilityNodeInfo
import android.widget.SeekBar
import androidx.recyclerview.widget.RecyclerView
import com.fendezo.vitacn.R
import com.linecorp.b612.android.utils.DeviceInfo
import com.quavetia.stuckyi.ViewIds
import com.quavetia.stuckyi.idleUntil
import com.quavetia.stuckyi.openEditorMenu
import com.quavetia.stuckyi.openPausedEditor
import com.quavetia.stuckyi.pause
import com.quavetia.stuckyi.seek
import com.quavetia.stuckyi.selectOnTimeline
import com.quavetia.stuckyi.tapEditorButton
import com.quavetia.stuckyi.data.local.model.Project
import com.quavetia.stuckyi.media.model.GroupTrim
import com.quavetia.stuckyi.media.model.KuruSceneTrim
import com.quavetia.stuckyi.presentation.editor.EditorMenuType
import com.quavetia.stuckyi.presentation.editor.MediaFragment
import com.quavetia.stuckyi.presentation.editor.ShadowBitmapFactoryResource
import com.quavetia.stuckyi.presentation.editor.ShadowExifInterface
import com.quavetia.stuckyi.presentation.home.HomeActivity
import com.quavetia.stuckyi.presentation.loader.VideoViewItem
import com.quavetia.stuckyi.presentation.viewmodel.effectTrims
import localapi.LocalApiServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowChoreographer
import unnamed.EditorMenuItem
import unnamed.EffectTrimFragment

/** The buttons of a selected effect layer in the effect menu; each edit is one undo step. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowExifInterface::class, ShadowBitmapFactoryResource::class], qualifiers = "w411dp-h891dp")
class EffectMenuTest {

    private lateinit var server: LocalApiServer

    @Before
    fun startServer() {
        server = LocalApiServer.startForApp()
    }

    @After
    fun stopServer() {
        server.close()
    }

    /** Copy puts a copy of the selected effect right after it; undo takes it out. */
    @Test
    fun copyPutsACopyAfterTheEffect() {
        val (editor, menu, effect) = placeEffect()
        val effects = { editor.editorViewModel.effectTrims }
        tap(menu) { it is EditorMenuItem.CopyTabButton }
        idleUntil { effects().size == 2 }

        val copy = effects().single { it.id != effect.id }
        assertEquals(effect.anchor.endPresentationTimeUs + 1 to effect.anchor.duration, copy.anchor.startPresentationTimeUsInWorld to copy.anchor.duration)
        tapEditorButton(editor, R.id.undo)
        assertEquals(listOf(effect.id), effects().map { it.id })
    }

    /** At the effect's start there is nothing to split or cut before it: split and cut until now are dimmed, and a tap on split leaves the effect whole. */
    @Test
    fun splitIsDimmedAtTheEffectsStart() {
        val (editor, menu, effect) = placeEffect()
        seek(editor, effect.anchor.startPresentationTimeUsInWorld)
        idleUntil(20) { false }
        tap(menu) { it is EditorMenuItem.SplitTabButton }
        idleUntil(10) { false }

        val items = menu.submenuViewModel.getSelectedSubMenu()!!.items
        assertEquals(listOf(false, false), listOf(items.single { it is EditorMenuItem.SplitTabButton }.isEnabled, items.single { it is EditorMenuItem.CutUntilNowTabButton }.isEnabled))
        assertEquals(listOf(effect.id), editor.editorViewModel.effectTrims.map { it.id })
    }

    /** Delete takes the selected effect out; undo puts it back. */
    @Test
    fun deleteTakesTheEffectOut() {
        val (editor, menu, effect) = placeEffect()
        val effects = { editor.editorViewModel.effectTrims }
        tap(menu) { it is EditorMenuItem.DeleteAltButton }
        idleUntil { effects().isEmpty() }

        assertEquals(0, effects().size)
        tapEditorButton(editor, R.id.undo)
        assertEquals(listOf(effect.id), effects().map { it.id })
    }

    /** The layer chooser of a selected effect (its object button) closes on its back arrow, and its frame with it. */
    @Test
    fun layerChooserClosesOnBack() {
        val (_, menu, _) = placeEffect()
        tap(menu) { it is EditorMenuItem.EffectPipObjectButton }
        val layers = { menu.childFragmentManager.findFragmentByTag("EffectLayerChooserFragment") }
        idleUntil { layers()?.isResumed == true }
        layers()!!.requireView().findViewById<View>(R.id.navigate).performClick()
        idleUntil { layers() == null }

        assertEquals(null to View.GONE, layers() to menu.requireView().findViewById<View>(R.id.layerFragmentLayout).visibility)
    }

    /** Taps the selected effect's menu button that [matches] (the picked cell's loading ring keeps the menu's list from laying out). */
    /** Split at the play head leaves two effects that meet there. */
    @Test
    fun splitCutsTheEffectAtThePlayHead() {
        val (editor, menu, effect) = placeEffect()
        val effects = { editor.editorViewModel.effectTrims }
        val end = effect.anchor.endPresentationTimeUs
        val cut = effect.anchor.startPresentationTimeUsInWorld + 1_000_000L
        seek(editor, cut)
        idleUntil(20) { false }
        tap(menu) { it is EditorMenuItem.SplitTabButton }
        idleUntil { effects().size == 2 }
        val first = effects().single { it.id == effect.id }
        val second = effects().single { it.id != effect.id }
        // The play head settles near the seek (the timeline's scroll moves it a little): the cut is where it is.
        val at = first.anchor.endPresentationTimeUs
        assertTrue(at > effect.anchor.startPresentationTimeUsInWorld && at < end && Math.abs(at - cut) < 100_000L)
        assertEquals(listOf(at + 1, end - at), listOf(second.anchor.startPresentationTimeUsInWorld, second.anchor.duration))
        tapEditorButton(editor, R.id.undo) // one undo takes the whole split back
        assertEquals(listOf(effect.id to end), effects().map { it.id to it.anchor.endPresentationTimeUs })
    }

    /** Replace opens the effect chooser; the effect picked there with OK takes the replaced effect's place. */
    @Test
    fun replacePutsThePickedEffectInItsPlace() {
        val (editor, menu, effect) = placeEffect()
        tap(menu) { it is EditorMenuItem.ReplaceAltButton }
        pickEffect(editor, menu, 1, open = false)

        val trim = editor.editorViewModel.effectTrims.single()
        assertEquals(2002L to effect.anchor.startPresentationTimeUsInWorld, trim.stickerId to trim.anchor.startPresentationTimeUsInWorld)
    }

    /** The adjust page of an effect with a strength opens on the adjust button, its slider sets the effect's strength, and its OK leaves that effect alone in the project. */
    @Test
    fun adjustSliderSetsTheEffectsStrength() {
        val (editor, menu, effect) = placeEffect(1)
        tap(menu) { it is EditorMenuItem.AdjustMainButton }
        val page = { menu.childFragmentManager.findFragmentByTag("EffectAdjustmentFragment") }
        idleUntil { page()?.isResumed == true }
        // The paused frames lay out no list: the page's rows are laid out here.
        val list = page()!!.requireView().findViewById<RecyclerView>(R.id.rc_adjust)
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.AT_MOST))
        list.layout(0, 0, list.measuredWidth, list.measuredHeight)
        // The user sets the slider (as a screen reader does); a progress set by code is no user's move.
        list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<SeekBar>(R.id.adjust_seekbar).performAccessibilityAction(
            AccessibilityNodeInfo.AccessibilityAction.ACTION_SET_PROGRESS.id,
            Bundle().apply { putFloat(AccessibilityNodeInfo.ACTION_ARGUMENT_PROGRESS_VALUE, 30f) }
        )
        idleUntil(5) { false }
        page()!!.requireView().findViewById<View>(ViewIds.submit).performClick()
        idleUntil { page() == null }
        val strengths = editor.editorViewModel.effectTrims.map { it.id to (it.source.trimList.first() as KuruSceneTrim).source.stickerSliderStrengthList!!.map { item -> item.value } }
        assertEquals(listOf(effect.id to listOf(0.3f)), strengths)
    }

    /** An effect tapped in the chooser shows the favorite banner, which fades out by itself after its 4 s. */
    @Test
    fun favoriteBannerFadesOutAfterAnEffectIsTapped() {
        val (_, menu) = openEffectMenu()
        ShadowChoreographer.setPaused(true)
        menu.onItemSelected(EditorMenuItem.EffectButton())
        val cells = {
            menu.childFragmentManager.findFragmentByTag("StickerChooserFragment")?.childFragmentManager?.fragments.orEmpty()
                .mapNotNull { it.view?.findViewById<RecyclerView>(R.id.recyclerView) }
                .firstOrNull { list -> (list.adapter?.itemCount ?: 0) > 0 }
        }
        repeat(4) { idleUntil { cells()?.findViewHolderForAdapterPosition(0) != null } }
        cells()!!.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val banner = menu.requireView().findViewById<View>(R.id.favoriteBannerLayout)
        idleUntil { banner.isShown }
        assertTrue(banner.isShown)
        idleUntil(600) { !banner.isShown }
        assertFalse(banner.isShown)
    }

    private fun tap(menu: EffectTrimFragment, matches: (EditorMenuItem) -> Boolean) {
        idleUntil { menu.submenuViewModel.getSelectedSubMenu()?.items?.any(matches) == true }
        menu.onItemSelected(menu.submenuViewModel.getSelectedSubMenu()!!.items.first(matches))
        idleUntil(5) { false }
    }

    /**
     * The paused editor on a project of three clips (6 s) whose effect menu's chooser has placed
     * the API's effect at [position] (stand-in server; the first, 2001, unless given) at the play head; the effect is selected on the menu's timeline.
     */
    private fun placeEffect(position: Int = 0): Triple<MediaFragment, EffectTrimFragment, GroupTrim> {
        val (editor, menu) = openEffectMenu()
        pickEffect(editor, menu, position)
        val effect = editor.editorViewModel.effectTrims.single()
        selectOnTimeline(menu, effect.id) // as a long press on its bar selects it
        return Triple(editor, menu, effect)
    }

    /** The paused editor on a project of three clips (6 s), the app started at home (its store loads), with the effect menu open. */
    private fun openEffectMenu(): Pair<MediaFragment, EffectTrimFragment> {
        Robolectric.buildActivity(HomeActivity::class.java).setup()
        val clip = VideoViewItem.firstItem.data
        val editor = openPausedEditor(Project.create(listOf(clip, clip, clip)))
        val menu = openEditorMenu<EffectTrimFragment>(editor, EditorMenuType.EFFECT)
        DeviceInfo.setMaxTextureSize(4096)
        return editor to menu
    }

    /** Taps the open effect chooser's cell at [position] (the effect 2001 + position) and its OK; waits for the effect it places. The chooser is opened with the effect button unless [open] is false (it stands open). */
    private fun pickEffect(editor: MediaFragment, menu: EffectTrimFragment, position: Int, open: Boolean = true) {
        // The chooser's loading rings turn for ever: frames come only with the clock's steps, so that no idle() runs frames without end.
        ShadowChoreographer.setPaused(true)
        if (open) menu.onItemSelected(EditorMenuItem.EffectButton())
        val chooser = { menu.childFragmentManager.findFragmentByTag("StickerChooserFragment") }
        val cells = {
            chooser()?.childFragmentManager?.fragments.orEmpty()
                .mapNotNull { it.view?.findViewById<RecyclerView>(R.id.recyclerView) }
                .firstOrNull { list -> (list.adapter?.itemCount ?: 0) > 0 }
        }
        repeat(4) { idleUntil { cells()?.findViewHolderForAdapterPosition(position) != null } }
        cells()!!.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        val ok = chooser()!!.requireView().findViewById<View>(R.id.selectOKBtn)
        val picked = { editor.editorViewModel.effectTrims.filter { it.stickerId == 2001L + position } }
        repeat(4) { idleUntil { ok.alpha == 1f && picked().isNotEmpty() } }
        val preview = picked().single().id
        ok.performClick()
        repeat(4) { idleUntil { picked().any { it.id != preview } } }
        pause(editor) // the OK plays the placed effect
        idleUntil(20) { false }
    }
}
