package com.quavetia.stuckyi.presentation.effect

import com.quavetia.stuckyi.idleUntil
import com.quavetia.stuckyi.openLoadedEditor
import com.quavetia.stuckyi.openEditorMenu
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.fendezo.vitacn.R
import com.linecorp.b612.android.utils.DeviceInfo
import com.quavetia.stuckyi.presentation.editor.EditorMenuType
import com.quavetia.stuckyi.presentation.editor.ShadowBitmapFactoryResource
import com.quavetia.stuckyi.presentation.editor.ShadowExifInterface
import com.quavetia.stuckyi.presentation.home.HomeActivity
import com.quavetia.stuckyi.presentation.viewmodel.addAudioTrim
import com.quavetia.stuckyi.presentation.viewmodel.effectTrims
import com.quavetia.plugin.media.model.component.impl.AudioTrim
import localapi.LocalApiServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowChoreographer
import com.quavetia.stuckyi.presentation.style.StyleFragment
import unnamed.EditorMenuItem
import unnamed.EffectTrimFragment

/** The effect menu's chooser shows the effects of the API (stand-in server); a picked one lands as an effect trim. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowExifInterface::class, ShadowBitmapFactoryResource::class])
class EffectPickTest {

    /**
     * The app's start fetches the effect overview; the effect button opens the chooser on its pack,
     * a tapped effect is downloaded and previewed, and the chooser's OK puts it on the timeline as
     * an effect trim of that effect and closes the chooser.
     */
    @Test
    fun pickedEffectLandsAsAnEffectTrim() {
        val server = LocalApiServer.startForApp()
        try {
            Robolectric.buildActivity(HomeActivity::class.java).setup()
            val editor = openLoadedEditor()
            // A music the project already has stays when the effect is applied.
            editor.editorViewModel.addAudioTrim(1L, "music.wav", "music", 0L, 300_000L, 0L, 300_000L, 300_000L, 1.0, false, false, AudioTrim.AudioType.NONE, 0)
            val menu = openEditorMenu<EffectTrimFragment>(editor, EditorMenuType.EFFECT)
            DeviceInfo.setMaxTextureSize(4096)

            menu.onItemSelected(EditorMenuItem.EffectButton())
            val chooser = { menu.childFragmentManager.findFragmentByTag("StickerChooserFragment") }
            val cells = {
                chooser()?.childFragmentManager?.fragments.orEmpty()
                    .mapNotNull { it.view?.findViewById<RecyclerView>(R.id.recyclerView) }
                    .firstOrNull { list -> (list.adapter?.itemCount ?: 0) > 0 }
            }
            repeat(4) { idleUntil { cells() != null } }
            val list = cells()!!
            assertEquals(2, list.adapter!!.itemCount) // the effect pack's two effects

            // The picked cell's loading ring turns for ever: frames come with the clock's steps.
            ShadowChoreographer.setPaused(true)
            list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
            val ok = chooser()!!.requireView().findViewById<View>(R.id.selectOKBtn)
            repeat(4) { idleUntil { ok.alpha == 1f && editor.editorViewModel.effectTrims.isNotEmpty() } }
            val preview = editor.editorViewModel.effectTrims.single().id
            ok.performClick()
            repeat(4) { idleUntil { editor.editorViewModel.effectTrims.any { it.id != preview } } }
            idleUntil { chooser() == null }
            assertEquals(0, menu.childFragmentManager.backStackEntryCount) // OK took the chooser off the menu's back stack

            val trim = editor.editorViewModel.effectTrims.single()
            assertNotEquals(preview, trim.id) // the effect's own trim took the preview's place
            assertEquals(2001L, trim.stickerId)
            assertEquals("music", editor.editorViewModel.audioTrims.single().source.fileName)
        } finally {
            server.close()
        }
    }

    /** The editor's style menu lists the styles the API (stand-in server) picks for the project's clips. */
    @Test
    fun styleMenuListsTheStylesOfTheApi() {
        val server = LocalApiServer.startForApp()
        try {
            val editor = openLoadedEditor()
            editor.openMenu(EditorMenuType.STYLE)
            val list = {
                editor.childFragmentManager.fragments.filterIsInstance<StyleFragment>().firstOrNull()
                    ?.view?.findViewById<RecyclerView>(R.id.style_list)
            }
            repeat(4) { idleUntil { (list()?.adapter?.itemCount ?: 0) > 0 } }
            assertEquals(2, list()!!.adapter!!.itemCount) // the styles of its one category
        } finally {
            server.close()
        }
    }
}
