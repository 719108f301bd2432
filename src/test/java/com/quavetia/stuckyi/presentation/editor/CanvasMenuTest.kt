/*
 * Robolectric tests that drive the editor's canvas menus through real view clicks and then check
 * the editor view model. Each test opens the editor through open(), opens a menu, waits for the
 * RecyclerView holder it needs to bind, and clicks it. It then polls with idleUntil until the view
 * model reflects the change, and only then asserts. The filter test also starts a LocalApiServer
 * and sets up HomeActivity before the editor opens, and closes the server in a finally block.
 */
package com.quavetia.stuckyi.presentation.editor

import com.quavetia.stuckyi.idleUntil
import com.quavetia.stuckyi.openEditor
import com.quavetia.stuckyi.openEditorMenu
import com.quavetia.stuckyi.tapSlider
import android.os.Looper
import android.view.View
import android.widget.SeekBar
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.fendezo.vitacn.R
import com.quavetia.plugin.media.model.BackgroundColor
import com.quavetia.plugin.media.model.component.TrimType
import com.quavetia.stuckyi.media.model.GroupTrim
import com.quavetia.stuckyi.media.model.KuruSceneTrim
import com.quavetia.stuckyi.presentation.home.HomeActivity
import localapi.LocalApiServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import unnamed.BackgroundEditorFragment
import unnamed.BackgroundListAdapter
import unnamed.EditorMenuItem
import unnamed.FilterEditorFragment
import unnamed.PhotoBackgroundFragment
import unnamed.SubMenuAdapter

/** The canvas menus of the editor: ratio, background and filter, tapped as a user does. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowExifInterface::class, ShadowBitmapFactoryResource::class])
class CanvasMenuTest {

    /**
     * Returns only once the clip list is non-empty and the player host has bounds, so later menu
     * taps and first() calls act on a loaded project.
     */
    private fun open(): MediaFragment {
        val editor = openEditor()
        idleUntil { editor.editorViewModel.getMediaPlayInfos().isNotEmpty() && editor.editorViewModel.playerHost?.bounds != null }
        return editor
    }

    /** A tap on a ratio of the ratio menu makes it the project's ratio; the preview's surface takes it. */
    @Test
    fun ratioTapSetsTheProjectRatioAndTheSurface() {
        val editor = open()
        val list = openEditorMenu<Fragment>(editor, EditorMenuType.RATIO).requireView().findViewById<RecyclerView>(R.id.ratio_rv)
        // findViewHolderForAdapterPosition stays null until the list has laid out position 3, so
        // clicking earlier would fail on the !!.
        idleUntil { list.findViewHolderForAdapterPosition(3) != null }
        // Guards against a project that already has 16:9; without this check the test would pass
        // even if the tap did nothing.
        assertNotEquals(16.0 / 9, editor.editorViewModel.project!!.configuration.ratio, 0.01)

        list.findViewHolderForAdapterPosition(3)!!.itemView.performClick() // 16:9
        // The ratio changes asynchronously after the click, so the test polls with a tolerance
        // rather than comparing doubles exactly.
        idleUntil { Math.abs(editor.editorViewModel.project!!.configuration.ratio - 16.0 / 9) < 0.001 }
        assertEquals(16.0 / 9, editor.editorViewModel.project!!.configuration.ratio, 0.001)
        val surface = editor.editorViewModel.surfaceSize.value!!
        // The surface size is in whole pixels, so its ratio is checked more loosely; for example,
        // 1279x720 gives 1.7764 against 1.7778.
        assertEquals(16.0 / 9, surface.width.toDouble() / surface.height, 0.02)
    }

    /** A colour tapped in the background menu's colour list becomes the selected clip's background. */
    @Test
    fun backgroundColourTapSetsTheClipsBackground() {
        val editor = open()
        val viewModel = editor.editorViewModel
        val clip = viewModel.getMediaPlayInfos().first()
        viewModel.setSelectedInfo(clip.hash)
        val menu = openEditorMenu<BackgroundEditorFragment>(editor, EditorMenuType.CANVAS_BACKGROUND)

        val buttons = menu.requireView().findViewById<RecyclerView>(R.id.menuRecyclerView)
        // The colour button's index is looked up rather than fixed, then scrolled to so that its
        // holder gets bound.
        val colourButton = (buttons.adapter as SubMenuAdapter).items!!.indexOfFirst { it is EditorMenuItem.ColorButton }
        buttons.scrollToPosition(colourButton)
        idleUntil { buttons.findViewHolderForAdapterPosition(colourButton) != null }
        buttons.findViewHolderForAdapterPosition(colourButton)!!.itemView.performClick()
        // This is a lambda because the panel fragment only appears after the click; it returns
        // null until then.
        val panel = { menu.childFragmentManager.findFragmentByTag("EditorBackgroundFragment") as PhotoBackgroundFragment? }
        idleUntil { panel()?.view?.findViewById<RecyclerView>(R.id.recycler_view)?.findViewHolderForAdapterPosition(3) != null }
        val list = panel()!!.requireView().findViewById<RecyclerView>(R.id.recycler_view)

        // The first preset colour the clip does not have yet (a new clip's background is a plain colour).
        val before = (clip.transform.backgroundData as BackgroundColor).value
        // Items whose data is not a BackgroundColor give null, which compares false, so they are
        // skipped. If every colour equals the current one, indexOfFirst gives -1 and the next line
        // throws.
        val position = (list.adapter as BackgroundListAdapter).items!!.indexOfFirst { (it.data as? BackgroundColor)?.value?.let { c -> c != before } == true }
        val colour = (list.adapter as BackgroundListAdapter).items!![position].data as BackgroundColor
        list.scrollToPosition(position)
        idleUntil { list.findViewHolderForAdapterPosition(position) != null }
        list.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        // Reads the clip by hash on each poll, so the check sees whatever object the view model
        // holds at that moment.
        idleUntil { (viewModel.findMediaPlayInfo(clip.hash)!!.transform.backgroundData as? BackgroundColor)?.value == colour.value }
        assertEquals(colour.value, (viewModel.findMediaPlayInfo(clip.hash)!!.transform.backgroundData as BackgroundColor).value)
    }

    /**
     * The filter menu lists the API's filters (stand-in server); a tapped filter is downloaded and
     * lands on the selected clip as its filter trim, and the strength slider, dragged, changes the
     * strength that trim plays with.
     */
    @Test
    fun pickedFilterLandsOnTheClipAndTheSliderSetsItsStrength() {
        // The server is closed in finally, so a failed assertion does not leave it running for
        // later tests.
        val server = LocalApiServer.startForApp()
        try {
            Robolectric.buildActivity(HomeActivity::class.java).setup()
            val editor = open()
            val viewModel = editor.editorViewModel
            val clip = viewModel.getMediaPlayInfos().first()
            viewModel.setSelectedInfo(clip.hash)
            editor.openMenu(EditorMenuType.FILTER)
            // Both lookups are lambdas because the menu fragment is removed on submit and a new
            // one is made when the menu reopens.
            val menu = { editor.childFragmentManager.findFragmentByTag(EditorMenuType.FILTER.name) as FilterEditorFragment? }
            val list = { menu()?.view?.findViewById<RecyclerView>(R.id.filter_recycler_view) }
            // Runs the same wait three times in a row; once the holder is bound, each further pass
            // returns at once.
            repeat(3) { idleUntil { list()?.findViewHolderForAdapterPosition(0) != null } }

            list()!!.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
            // Stays null until the tapped filter has been downloaded and its trim added.
            val filterTrim = { viewModel.getTrims().firstOrNull { it.type == TrimType.Filter } as GroupTrim? }
            repeat(3) { idleUntil { filterTrim() != null } }
            assertEquals(2001L, filterTrim()!!.stickerId)
            assertEquals(2001L, viewModel.filterStrengthManager.getStickerId(clip.hash))
            // The strength is read from the group's first child trim, which is cast to
            // KuruSceneTrim.
            val strength = { (filterTrim()!!.source.trimList.first() as KuruSceneTrim).source.filterStrength }
            assertEquals(0.8f, strength(), 0.001f) // the filter's own strength (its meta)

            val slider = menu()!!.requireView().findViewById<SeekBar>(R.id.filter_strength_slider)
            // tapSlider needs a shown slider with a real width to turn the 0.3 fraction into a
            // touch position.
            idleUntil { slider.isShown && slider.width > 0 }
            tapSlider(slider, 0.3f)
            // Drains the main looper so the slider's change reaches the trim before the strength
            // is read.
            shadowOf(Looper.getMainLooper()).idle()
            assertEquals(0.3f, strength(), 0.02f)

            // Submitted and opened again (with no filter named), the menu shows the clip's filter at its strength.
            menu()!!.requireView().findViewById<View>(R.id.submitView).performClick()
            // Waits until the menu fragment is gone, so that the next openMenu builds a fresh one.
            idleUntil { menu() == null }
            editor.openMenu(EditorMenuType.FILTER)
            repeat(3) { idleUntil { list()?.findViewHolderForAdapterPosition(0) != null } }
            val again = menu()!!.requireView().findViewById<SeekBar>(R.id.filter_strength_slider)
            assertEquals(View.VISIBLE, again.visibility)
            // Strength 0.3 is expected to show as progress 30, within 2.
            assertEquals(30.0, again.progress.toDouble(), 2.0)
        } finally {
            server.close()
        }
    }
}
