package com.quavetia.stuckyi.presentation.editor

import com.quavetia.stuckyi.idleUntil
import android.content.Intent
import android.os.Looper
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.fendezo.vitacn.R
import com.quavetia.plugin.media.model.MaskType
import com.quavetia.stuckyi.data.local.model.Project
import com.quavetia.stuckyi.presentation.loader.VideoViewItem
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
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
        val intent = Intent(ApplicationProvider.getApplicationContext(), MediaActivity::class.java)
            .putExtra("project", Project.create(listOf(VideoViewItem.firstItem.data))).putExtra("isNewProject", true)
        val activity = Robolectric.buildActivity(MediaActivity::class.java, intent).setup().get()
        val editor = activity.supportFragmentManager.findFragmentByTag(MediaFragment.TAG) as MediaFragment
        val viewModel = editor.editorViewModel
        idleUntil { viewModel.getMediaPlayInfos().isNotEmpty() && viewModel.isPlayerReady() }
        viewModel.setPlaybackLocked()
        val clip = viewModel.getMediaPlayInfos().first()
        viewModel.setSelectedInfo(clip.hash)
        editor.openMenu(EditorMenuType.MEDIA_TRIM)
        val menu = { editor.childFragmentManager.findFragmentByTag(EditorMenuType.MEDIA_TRIM.name) as ViewBindingFragment? }
        idleUntil { menu()?.isResumed == true && (menu()!!.commonBinding.menuRecyclerView.adapter?.itemCount ?: 0) > 0 }
        val buttons = menu()!!.commonBinding.menuRecyclerView
        val position = menu()!!.submenuViewModel.getSelectedSubMenu()!!.items
            .indexOfFirst { (it as? EditorMenuItem.EditorMenuButton)?.menuType == EditorMenuType.MEDIA_MASK }
        buttons.scrollToPosition(position)
        shadowOf(Looper.getMainLooper()).idle()
        buttons.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        val mask = { menu()!!.childFragmentManager.findFragmentByTag("EditorMaskFragment") }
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
