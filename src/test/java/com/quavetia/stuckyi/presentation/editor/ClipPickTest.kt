package com.quavetia.stuckyi.presentation.editor

import com.quavetia.stuckyi.idleUntil
import com.quavetia.stuckyi.openEditor
import com.quavetia.stuckyi.openLoadedEditor
import com.quavetia.stuckyi.openEditorMenu
import com.quavetia.stuckyi.allFragments
import com.quavetia.stuckyi.shownGrid
import com.quavetia.stuckyi.setUpMediaStore
import android.Manifest
import android.app.Application
import android.graphics.Bitmap
import android.view.View
import androidx.test.core.app.ApplicationProvider
import com.fendezo.vitacn.R
import com.quavetia.stuckyi.common.view.ConfirmDialog
import com.quavetia.plugin.media.component.video.VideoItem
import com.quavetia.stuckyi.data.local.model.Project
import com.quavetia.stuckyi.media.model.MosaicTrim
import com.quavetia.stuckyi.presentation.editor.pip.PipEditorFragment
import com.quavetia.stuckyi.presentation.loader.VideoLoaderDialog
import com.quavetia.stuckyi.presentation.loader.VideoViewItem
import com.quavetia.stuckyi.presentation.viewmodel.pipTrims
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import unnamed.EditorMenuItem
import unnamed.MosaicEditorFragment
import unnamed.ReplaceVideoTrimFragment
import unnamed.ViewBindingFragment

/**
 * The editor's clip pickers: the clip menu's replace and the PIP menu's add open the media picker
 * on the device's media (one PNG here) and take the picked media; the mosaic menu adds a mosaic.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowExifInterface::class, ShadowBitmapFactoryResource::class])
class ClipPickTest {

    companion object {
        /** The device's one image (a PNG in the app's files), as the media store lists it to the picker. */
        val pickedRow get() = mapOf("_data" to picked.path, "mime_type" to "image/png", "height" to 16, "width" to 16, "duration" to 0L, "_id" to 7L)
        val picked: File by lazy {
            File(ApplicationProvider.getApplicationContext<Application>().filesDir, "picked.png").also { file ->
                file.outputStream().use { Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
            }
        }
    }

    @Before
    fun giveTheDeviceOneImage() {
        shadowOf(ApplicationProvider.getApplicationContext<Application>())
            .grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        setUpMediaStore(pickedRow)
    }

    /**
     * The clip menu's replace opens the picker on the selected clip; the picked image opens the
     * replace trim page on it, set to take the selected clip's place (the page's confirm waits for
     * its player's GL surface, which Robolectric never makes).
     */
    @Test
    fun replaceOpensTheTrimPageOfThePickedMediaForTheSelectedClip() {
        val item = VideoViewItem.firstItem.data
        val editor = openEditor(Project.create(listOf(item, item)))
        val viewModel = editor.editorViewModel
        idleUntil { viewModel.getMediaPlayInfos().size == 2 }
        val clips = viewModel.getMediaPlayInfos().map { it.hash }
        viewModel.setSelectedInfo(clips[0])
        val menu = openEditorMenu<ViewBindingFragment>(editor, EditorMenuType.MEDIA_TRIM)

        menu.onItemSelected(EditorMenuItem.ReplaceButton())
        repeat(3) { idleUntil { shownGrid(menu)?.findViewHolderForAdapterPosition(1) != null } }
        // The replace grid starts with the blank cell; the device's image follows it.
        shownGrid(menu)!!.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        val trimPage = { allFragments(menu.childFragmentManager).filterIsInstance<ReplaceVideoTrimFragment>().firstOrNull() }
        idleUntil { trimPage()?.view != null }

        assertEquals(picked.path, trimPage()!!.requireArguments().getParcelable<VideoItem>("item")!!.path)
        val picker = allFragments(menu.childFragmentManager).filterIsInstance<unnamed.VideoLoaderFragment>().single()
        assertEquals(clips[0], picker.replaceVideoViewModel.playInfoSource.value!!.hash)
    }

    /**
     * Without storage access, the clip menu's replace opens the picker, which asks for it; the
     * declined request closes the picker.
     */
    @Test
    fun replacePickerClosesWhenStorageAccessIsDeclined() {
        val editor = openLoadedEditor()
        val viewModel = editor.editorViewModel
        viewModel.setSelectedInfo(viewModel.getMediaPlayInfos()[0].hash)
        val menu = openEditorMenu<ViewBindingFragment>(editor, EditorMenuType.MEDIA_TRIM)
        shadowOf(ApplicationProvider.getApplicationContext<Application>())
            .denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)

        menu.onItemSelected(EditorMenuItem.ReplaceButton())
        idleUntil { (ShadowDialog.getLatestDialog() as? ConfirmDialog)?.isShowing == true }
        assertTrue(menu.childFragmentManager.findFragmentByTag("videoReplace") != null)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_cancel_bg).performClick()
        idleUntil { menu.childFragmentManager.findFragmentByTag("videoReplace") == null }

        assertNull(menu.childFragmentManager.findFragmentByTag("videoReplace"))
    }

    /**
     * The PIP menu's add button opens the picker in PIP mode; the picked image lands as a PIP layer
     * at the playhead, and the picker closes.
     */
    @Test
    fun pipAddPutsThePickedMediaOnANewLayer() {
        val editor = openLoadedEditor()
        val viewModel = editor.editorViewModel
        val pipMenu = openEditorMenu<PipEditorFragment>(editor, EditorMenuType.PIP)

        pipMenu.onItemSelected(EditorMenuItem.PipButton())
        repeat(3) { idleUntil { shownGrid(pipMenu)?.findViewHolderForAdapterPosition(0) != null } }
        shownGrid(pipMenu)!!.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        idleUntil { viewModel.pipTrims.isNotEmpty() }

        val pip = viewModel.pipTrims.single()
        assertEquals(picked.path, pip.source.mediaPlayInfo.filepath)
        assertEquals(viewModel.frameCounter.get(), pip.anchor.startPresentationTimeUsInWorld)
        assertEquals(pip.id, pipMenu.pipViewModel.selectedId)
        idleUntil { pipMenu.childFragmentManager.findFragmentByTag("VideoLoaderDialog") == null }
        assertNull(pipMenu.childFragmentManager.findFragmentByTag("VideoLoaderDialog") as VideoLoaderDialog?)
    }

    /**
     * Without storage access, the PIP menu's add opens the picker, which asks for it; the declined
     * request closes the picker and leaves the editor open.
     */
    @Test
    fun pipAddPickerClosesWhenStorageAccessIsDeclined() {
        val editor = openLoadedEditor()
        val pipMenu = openEditorMenu<PipEditorFragment>(editor, EditorMenuType.PIP)
        shadowOf(ApplicationProvider.getApplicationContext<Application>())
            .denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)

        pipMenu.onItemSelected(EditorMenuItem.PipButton())
        idleUntil { (ShadowDialog.getLatestDialog() as? ConfirmDialog)?.isShowing == true }
        assertTrue(pipMenu.childFragmentManager.findFragmentByTag("VideoLoaderDialog") != null)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_cancel_bg).performClick()
        idleUntil { pipMenu.childFragmentManager.findFragmentByTag("VideoLoaderDialog") == null }

        assertNull(pipMenu.childFragmentManager.findFragmentByTag("VideoLoaderDialog"))
        assertTrue(!editor.requireActivity().isFinishing)
    }

    /**
     * The mosaic menu opens with a new mosaic (the menu adds one when the project has none), the
     * one its chooser edits.
     */
    @Test
    fun mosaicMenuAddsAMosaicTrim() {
        val editor = openLoadedEditor()
        val viewModel = editor.editorViewModel
        editor.openMenu(EditorMenuType.MOSAIC)
        idleUntil { viewModel.getTrims().any { it is MosaicTrim } }

        val menu = editor.childFragmentManager.findFragmentByTag(EditorMenuType.MOSAIC.name) as MosaicEditorFragment
        val mosaic = viewModel.getTrims().filterIsInstance<MosaicTrim>().single()
        assertEquals(menu.editorMosaicViewModel.selectedItem!!.tag, mosaic.viewTag)
        assertTrue(menu.childFragmentManager.findFragmentByTag("MosaicChooserFragment")?.isResumed == true)
    }
}
