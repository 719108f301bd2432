package com.quavetia.stuckyi.presentation.editor

import com.quavetia.stuckyi.realDeviceVideo
import com.quavetia.stuckyi.idleUntil
import com.quavetia.stuckyi.openEditorMenu
import com.quavetia.stuckyi.openLoadedEditor
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.fendezo.vitacn.R
import com.linecorp.b612.android.utils.DeviceInfo
import com.quavetia.stuckyi.data.local.model.Project
import com.quavetia.stuckyi.presentation.editor.caption.AutoCaptionFragment
import com.quavetia.stuckyi.presentation.home.HomeActivity
import com.quavetia.stuckyi.presentation.viewmodel.decorationTrims
import com.quavetia.stuckyi.ui.decoration.data.DecorationTextItem
import localapi.LocalApiServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import unnamed.DecorationEditFragment
import unnamed.EditorMenuItem

/**
 * Auto caption from the Text menu: the clip's audio, extracted to MP3 by ffmpeg (the machine's),
 * goes to the speech-to-text server (stand-in server: a placeholder caption every 2 s of the length
 * uploaded) and each caption becomes a text of the recommended text style.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowExifInterface::class, ShadowBitmapFactoryResource::class])
class AutoCaptionTest {

    private val server = LocalApiServer.startForApp()

    @After
    fun closeServer() = server.close()

    /** The Text menu's auto caption page generates the captions: they land in the project as texts of the recommended style. */
    @Test
    fun generatedCaptionsLandInTheProjectAsTexts() {
        // The app starts at home: its store loads, then the text categories the recommended style comes from.
        Robolectric.buildActivity(HomeActivity::class.java).setup()
        val editor = openLoadedEditor(Project.create(listOf(realDeviceVideo())))
        val textMenu = openEditorMenu<DecorationEditFragment>(editor, EditorMenuType.TEXT)
        DeviceInfo.setMaxTextureSize(4096)

        textMenu.onItemSelected(EditorMenuItem.AutoCaptionButton())
        val page = { textMenu.childFragmentManager.findFragmentByTag("EditorAutoCaptionFragment") as AutoCaptionFragment? }
        idleUntil { page()?.view != null }
        // The page's clip row: the tapped clip is the one the captions are made for.
        val clips = page()!!.requireView().findViewById<RecyclerView>(R.id.media_list)
        idleUntil { clips.findViewHolderForAdapterPosition(0) != null }
        clips.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        idleUntil { page()!!.viewModel.mediaPlayInfo != null }
        page()!!.requireView().findViewById<View>(R.id.generate_btn).performClick()
        idleUntil(400) { editor.editorViewModel.decorationTrims.size == 5 }

        val texts = editor.editorViewModel.decorationTrims.map { it.source.decorationItem as DecorationTextItem }
        assertEquals((1..5).map { "Caption $it" }, texts.map { it.text })
        assertEquals(List(5) { 3001L }, texts.map { it.textStyle.id })
        assertEquals((0..4).map { it * 2_000_000L }, editor.editorViewModel.decorationTrims.map { it.anchor.startPresentationTimeUsInWorld })
    }
}
