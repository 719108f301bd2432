package com.quavetia.stuckyi.presentation.editor

import com.quavetia.stuckyi.idleUntil
import android.content.Intent
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.fendezo.vitacn.R
import com.linecorp.b612.android.utils.DeviceInfo
import com.quavetia.plugin.media.component.video.MediaItemType
import com.quavetia.plugin.media.component.video.VideoItem
import com.quavetia.stuckyi.data.local.model.Project
import com.quavetia.stuckyi.presentation.editor.caption.AutoCaptionFragment
import com.quavetia.stuckyi.presentation.home.HomeActivity
import com.quavetia.stuckyi.presentation.viewmodel.decorationTrims
import com.quavetia.stuckyi.ui.decoration.data.DecorationTextItem
import java.io.File
import localapi.LocalApiServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import org.robolectric.shadows.util.DataSource
import unnamed.DecorationEditFragment
import unnamed.EditorMenuItem

/**
 * Auto caption from the Text menu: the clip's audio goes to the speech-to-text server (stand-in
 * server: a placeholder caption every 2 s of the length uploaded) and each caption becomes a text
 * of the recommended text style.
 */
@RunWith(RobolectricTestRunner::class)
@Config(
    shadows = [ShadowExifInterface::class, ShadowBitmapFactoryResource::class, ShadowAudioExtraction::class],
    instrumentedPackages = ["com.arthenica.ffmpegkit"]
)
class AutoCaptionTest {

    private val server = LocalApiServer.startForApp()

    @After
    fun closeServer() = server.close()

    /** A video of 10 s with sound, as the device's media store describes it. */
    private fun video(): VideoItem {
        val file = File(ApplicationProvider.getApplicationContext<android.content.Context>().filesDir, "clip.mp4")
        file.writeBytes(ByteArray(16))
        val keys = mapOf(
            MediaMetadataRetriever.METADATA_KEY_DURATION to "10000",
            MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH to "1280",
            MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT to "720",
            MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION to "0",
            MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO to "yes",
            MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO to "yes"
        )
        val sources = listOf(
            DataSource.toDataSource(file.path),
            DataSource.toDataSource(ApplicationProvider.getApplicationContext(), Uri.fromFile(file))
        )
        for (source in sources) for ((key, value) in keys) ShadowMediaMetadataRetriever.addMetadata(source, key, value)
        return VideoItem(file.path, 10_000L, 1280, 720, 7L, MediaItemType.VIDEO)
    }

    /** The Text menu's auto caption page generates the captions: they land in the project as texts of the recommended style. */
    @Test
    fun generatedCaptionsLandInTheProjectAsTexts() {
        // The app starts at home: its store loads, then the text categories the recommended style comes from.
        Robolectric.buildActivity(HomeActivity::class.java).setup()
        val intent = Intent(ApplicationProvider.getApplicationContext(), MediaActivity::class.java)
            .putExtra("project", Project.create(listOf(video()))).putExtra("isNewProject", true)
        val activity = Robolectric.buildActivity(MediaActivity::class.java, intent).setup().get()
        val editor = activity.supportFragmentManager.findFragmentByTag(MediaFragment.TAG) as MediaFragment
        idleUntil { editor.editorViewModel.getMediaPlayInfos().isNotEmpty() }
        editor.openMenu(EditorMenuType.TEXT)
        idleUntil { editor.childFragmentManager.findFragmentByTag(EditorMenuType.TEXT.name)?.isResumed == true }
        val textMenu = editor.childFragmentManager.findFragmentByTag(EditorMenuType.TEXT.name) as DecorationEditFragment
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
