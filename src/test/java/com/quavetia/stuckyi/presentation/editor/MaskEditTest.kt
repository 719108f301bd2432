package com.quavetia.stuckyi.presentation.editor

import com.quavetia.stuckyi.idleUntil
import com.quavetia.stuckyi.menuItemView
import com.quavetia.stuckyi.openEditorMenu
import com.quavetia.stuckyi.openPausedEditor
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.fendezo.vitacn.R
import com.quavetia.plugin.media.model.MaskType
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import unnamed.EditorMenuItem
import unnamed.ViewBindingFragment

/** The clip menu's mask tool: a mask tapped in its list lands on the selected clip. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowExifInterface::class, ShadowBitmapFactoryResource::class])
class MaskEditTest {

    /**
     * Each tapped mask becomes the clip's mask, the second too (the mask's handles on the preview
     * are laid on the centre guides of its button layout), and the submit keeps it.
     */
    @Test
    fun tappedMasksLandOnTheClip() {
        val editor = openPausedEditor()
        val viewModel = editor.editorViewModel
        val clip = viewModel.getMediaPlayInfos().first()
        viewModel.setSelectedInfo(clip.hash)
        val menu = openEditorMenu<ViewBindingFragment>(editor, EditorMenuType.MEDIA_TRIM)
        menuItemView(menu) { (it as? EditorMenuItem.EditorMenuButton)?.menuType == EditorMenuType.MEDIA_MASK }.performClick()
        val mask = { menu.childFragmentManager.findFragmentByTag("EditorMaskFragment") }
        idleUntil { mask()?.view != null }
        val list = mask()!!.requireView().findViewById<RecyclerView>(R.id.rc_mask)
        idleUntil { list.findViewHolderForAdapterPosition(2) != null }

        list.findViewHolderForAdapterPosition(1)!!.itemView.performClick() // Linear
        idleUntil { clip.transform.maskData.type != MaskType.NONE }
        assertEquals(MaskType.LINEAR, clip.transform.maskData.type)
        Thread.sleep(150) // the list takes one tap each 100 ms
        list.findViewHolderForAdapterPosition(2)!!.itemView.performClick() // Mirror
        idleUntil { clip.transform.maskData.type != MaskType.LINEAR }
        assertEquals(MaskType.MIRROR, clip.transform.maskData.type)

        mask()!!.requireView().findViewById<View>(R.id.submitView).performClick()
        idleUntil { mask() == null }
        assertEquals(MaskType.MIRROR, viewModel.findMediaPlayInfo(clip.hash)!!.transform.maskData.type)
    }
}
