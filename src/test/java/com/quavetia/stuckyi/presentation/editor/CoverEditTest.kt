package com.quavetia.stuckyi.presentation.editor

import android.view.View
import com.fendezo.vitacn.R
import com.quavetia.plugin.media.codec.common.FillMode
import com.quavetia.stuckyi.idleUntil
import com.quavetia.stuckyi.openLoadedEditor
import com.quavetia.stuckyi.media.model.PreviewTrim
import com.quavetia.stuckyi.presentation.cover.CoverFragment
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * The cover page's edit page frames the cover's video frame: Fit and Fill set the framing of the
 * project's cover preview trim, OK keeps it in the project's trims, Close puts back the framing the
 * page opened with.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowExifInterface::class, ShadowBitmapFactoryResource::class])
class CoverEditTest {

    @Test
    fun fillKeptByOkFramesTheEditPageOpenedAgain() {
        val editor = openLoadedEditor()
        val page = openCoverEditPage(editor)

        page.findViewById<View>(R.id.btnFill).performClick()
        page.findViewById<View>(R.id.btnOk).performClick()
        idleUntil { cover(editor).childFragmentManager.findFragmentByTag("CoverEditFragment") == null }
        assertEquals(FillMode.PRESERVE_ASPECT_CROP, storedPreviewTrim(editor)?.source?.transform?.fillMode)

        // The page opened again starts from the kept framing: its Close keeps Fill.
        Thread.sleep(350) // the edit button takes one tap each 300 ms
        val again = openCoverEditPage(editor)
        again.findViewById<View>(R.id.btnClose).performClick()
        idleUntil { cover(editor).childFragmentManager.findFragmentByTag("CoverEditFragment") == null }
        assertEquals(FillMode.PRESERVE_ASPECT_CROP, storedPreviewTrim(editor)?.source?.transform?.fillMode)
    }

    @Test
    fun closeAfterFillPutsBackTheFramingThePageOpenedWith() {
        val editor = openLoadedEditor()
        val page = openCoverEditPage(editor)

        page.findViewById<View>(R.id.btnFill).performClick()
        idleUntil { storedPreviewTrim(editor) != null }
        assertEquals(FillMode.PRESERVE_ASPECT_CROP, storedPreviewTrim(editor)?.source?.transform?.fillMode)
        page.findViewById<View>(R.id.btnClose).performClick()
        idleUntil { cover(editor).childFragmentManager.findFragmentByTag("CoverEditFragment") == null }
        assertEquals(FillMode.PRESERVE_ASPECT_FIT, storedPreviewTrim(editor)?.source?.transform?.fillMode)
    }

    private fun storedPreviewTrim(editor: MediaFragment): PreviewTrim? =
        editor.editorViewModel.getTrims().filterIsInstance<PreviewTrim>().firstOrNull()

    private fun cover(editor: MediaFragment): CoverFragment =
        editor.childFragmentManager.findFragmentByTag(CoverFragment.tag()) as CoverFragment

    /** The cover menu's page and, from its edit button, the cover's edit page (its view). */
    private fun openCoverEditPage(editor: MediaFragment): View {
        if (editor.childFragmentManager.findFragmentByTag(CoverFragment.tag()) == null) editor.openMenu(EditorMenuType.COVER)
        idleUntil { editor.childFragmentManager.findFragmentByTag(CoverFragment.tag())?.view != null }
        cover(editor).requireView().findViewById<View>(R.id.btnEdit).performClick()
        val page = { cover(editor).childFragmentManager.findFragmentByTag("CoverEditFragment") }
        idleUntil { page()?.isResumed == true }
        return page()!!.requireView()
    }
}
