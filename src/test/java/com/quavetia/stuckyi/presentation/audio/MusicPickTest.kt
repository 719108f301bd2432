package com.quavetia.stuckyi.presentation.audio

import android.media.MediaFormat
import android.net.Uri
import android.provider.MediaStore
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.fendezo.vitacn.R
import com.quavetia.plugin.media.common.HashUtils
import com.quavetia.plugin.media.component.video.VideoItem
import com.quavetia.stuckyi.data.local.model.Project
import com.quavetia.stuckyi.deviceVideo
import com.quavetia.stuckyi.idleUntil
import com.quavetia.stuckyi.presentation.editor.MediaFragment
import com.quavetia.stuckyi.presentation.loader.VideoItemAdapter
import com.quavetia.stuckyi.openEditorMenu
import com.quavetia.stuckyi.openEditorWithSound
import com.quavetia.stuckyi.openLoadedEditor
import com.quavetia.stuckyi.pickFirstSound
import com.quavetia.stuckyi.realDeviceVideo
import com.quavetia.stuckyi.streamCodecs
import com.quavetia.stuckyi.setUpMediaStore
import com.quavetia.plugin.media.model.component.impl.AudioTrim
import com.quavetia.stuckyi.presentation.editor.EditorMenuType
import com.quavetia.stuckyi.presentation.editor.ShadowExifInterface
import java.io.File
import localapi.LocalApiServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import com.quavetia.stuckyi.presentation.home.HomeActivity
import unnamed.AudioEditorFragment
import unnamed.SoundPickerTabFragment
import unnamed.AudioWaveRenderer
import unnamed.ChooseAudioExtractFragment
import unnamed.EditorMenuItem
import unnamed.MusicSoundItem
import unnamed.SoundListAdapter
import unnamed.WaveSamplingData
import org.robolectric.shadows.ShadowMediaCodec
import org.robolectric.shadows.ShadowMediaExtractor

/**
 * Music picked in the editor's sound menu lands in the project. A class of its own: surefire runs
 * each class in its own JVM, and EditorOpenTest's cases already fill that JVM's heap.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowExifInterface::class])
class MusicPickTest {

    /**
     * The sound menu's music button opens the music list of the API (stand-in server): a tapped
     * category lists its sounds, a tapped sound is downloaded from the API's CDN, and its use button
     * puts it in the project as an audio trim (the export's audio mix takes the project's audio trims).
     */
    @Test
    @Config(qualifiers = "w411dp-h891dp") // a phone's screen: the sub menu's area below the preview has room for the list
    fun pickedMusicLandsInTheProjectAsAnAudioTrim() {
        val server = LocalApiServer.startForApp()
        try {
            val (_, sound, trim) = openEditorWithSound()
            assertEquals("Morning walk", trim.source.fileName)
            assertEquals(300_000L, trim.anchor.duration) // the sound's whole length (300 ms)
            assertTrue(File(trim.source.filePath).length() > 0)
            assertNull(sound.childFragmentManager.findFragmentByTag("AudioChooserFragment"))
        } finally {
            server.close()
        }
    }

    /** A picked music plays in the editor's preview: play starts its sound where the play head stands in it. */
    @Test
    @Config(qualifiers = "w411dp-h891dp")
    fun pickedMusicPlaysInThePreview() {
        val server = LocalApiServer.startForApp()
        try {
            val (editor, _, trim) = openEditorWithSound(untilClosed = false)
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(trim.source.filePath), ShadowMediaPlayer.MediaInfo(300, 0))
            val sounds = ArrayList<ShadowMediaPlayer>()
            ShadowMediaPlayer.setCreateListener { _, shadow -> sounds.add(shadow) }
            val viewModel = editor.editorViewModel
            idleUntil { viewModel.isPlayerReady() }
            viewModel.setPlaybackLocked()
            viewModel.seekTo(0L)
            viewModel.play()
            val music = { sounds.firstOrNull { it.dataSource == DataSource.toDataSource(trim.source.filePath) } }
            idleUntil { music()?.state == ShadowMediaPlayer.State.STARTED }
            assertEquals(ShadowMediaPlayer.State.STARTED, music()?.state)
            viewModel.setPlaybackLocked()
            idleUntil { music()!!.state != ShadowMediaPlayer.State.STARTED }
            assertEquals(ShadowMediaPlayer.State.PAUSED, music()!!.state)
        } finally {
            server.close()
        }
    }

    /**
     * The sound menu's sound effect button lists the API's sound effects (stand-in server): a tapped
     * sound effect is downloaded from the API's CDN and its use button puts it in the project as a
     * sound effect trim of its length.
     */
    @Test
    @Config(qualifiers = "w411dp-h891dp")
    fun pickedSoundEffectLandsInTheProjectAsAnEffectTrim() {
        val server = LocalApiServer.startForApp()
        try {
            Robolectric.buildActivity(HomeActivity::class.java).setup()
            val editor = openLoadedEditor()
            pickFirstSound(editor, openEditorMenu<AudioEditorFragment>(editor, EditorMenuType.SOUND), effect = true)
            val trim = editor.editorViewModel.audioTrims.single()
            assertEquals("Click", trim.source.fileName)
            assertEquals(AudioTrim.AudioType.EFFECT, trim.source.audioType)
            assertEquals(300_000L, trim.anchor.duration)
            assertTrue(File(trim.source.filePath).length() > 0)
        } finally {
            server.close()
        }
    }

    /** A music's waveform is drawn from its start, where one dot stands for less than a 500 ms sample. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun waveformIsDrawnFromTheMusicsStart() {
        val bitmap = android.graphics.Bitmap.createBitmap(300, 60, android.graphics.Bitmap.Config.ARGB_8888)
        val loud = WaveSamplingData(10_000L, FloatArray(20) { Short.MAX_VALUE.toFloat() })
        AudioWaveRenderer(ApplicationProvider.getApplicationContext())
            .drawWave(android.graphics.Canvas(bitmap), loud, android.graphics.RectF(0f, 0f, 300f, 60f), 0L, 10_000L) { throw it }
        assertTrue(android.graphics.Color.alpha(bitmap.getPixel(150, 20)) > 0)
    }

    /** The my-music page's import button opens the extract page: its grid lists the device's video after its first (blank) cell. */
    @Test
    @Config(qualifiers = "w411dp-h891dp")
    fun extractPageListsTheDevicesVideos() {
        val video = deviceVideo()
        val (_, _, page) = openExtractPage(video)
        val grid = page().binding.videoList
        idleUntil { grid.findViewHolderForAdapterPosition(1) != null }
        assertEquals(listOf(video.path), (grid.adapter as VideoItemAdapter).items!!.drop(1).map { it.item.data.path })
    }

    /**
     * A video tapped on the extract page has its sound extracted (by ffmpeg, the machine's; the media
     * framework's reading of the sound stands in on the test side): the page closes, the sound is
     * listed on the my-music page, and its use button puts it in the project as a video-to-audio trim.
     */
    @Test
    @Config(qualifiers = "w411dp-h891dp")
    fun soundExtractedFromAVideoIsListedAndUsed() {
        val video = realDeviceVideo()
        val (editor, myMusic, page) = openExtractPage(video)
        val sound = page().internalFileProvider.getVToAFilePath(HashUtils.hashString(video.path))
        describeSound(sound)
        val grid = page().binding.videoList
        idleUntil { grid.findViewHolderForAdapterPosition(1) != null }
        grid.findViewHolderForAdapterPosition(1)!!.itemView.performClick()

        val list = myMusic.requireView().findViewById<RecyclerView>(R.id.rc_audio)
        val extracted = { (list.adapter as SoundListAdapter).items?.firstOrNull() as? MusicSoundItem }
        idleUntil { extracted() != null && myMusic.parentFragment!!.childFragmentManager.findFragmentByTag(ChooseAudioExtractFragment.TAG) == null }
        assertEquals(sound, extracted()!!.item.path)
        assertEquals(10_000L, extracted()!!.item.duration)
        idleUntil { list.findViewHolderForAdapterPosition(0) != null }
        list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.iv_music_use).performClick()
        idleUntil { editor.editorViewModel.audioTrims.isNotEmpty() }
        val trim = editor.editorViewModel.audioTrims.single()
        assertEquals(AudioTrim.AudioType.VIDEO_TO_AUDIO, trim.source.audioType)
        assertEquals(sound, trim.source.filePath)
        assertEquals(listOf("aac"), streamCodecs(File(sound)))
    }

    /** A video over 10 whole minutes tapped on the extract page is refused: the editor's notice says so, and nothing is extracted. */
    @Test
    @Config(qualifiers = "w411dp-h891dp")
    fun videoOverTenMinutesIsRefused() {
        val video = deviceVideo()
        val (editor, myMusic, page) = openExtractPage(video, durationMs = 11 * 60_000L)
        val grid = page().binding.videoList
        idleUntil { grid.findViewHolderForAdapterPosition(1) != null }
        grid.findViewHolderForAdapterPosition(1)!!.itemView.performClick()

        val notice = { editor.childFragmentManager.findFragmentByTag("confirmNotification")?.view }
        idleUntil { notice() != null }
        assertEquals(editor.getString(R.string.extract_long_video_error_desc).format("10"), notice()!!.findViewById<android.widget.TextView>(R.id.noti_description).text.toString())
        assertTrue(page().isResumed)
        assertNull((myMusic.requireView().findViewById<RecyclerView>(R.id.rc_audio).adapter as SoundListAdapter).items?.firstOrNull { it is MusicSoundItem })
    }

    /**
     * The editor on a project of the device's [video] (listed in the store as [durationMs] long), its sound menu's music chooser open
     * and the my-music page's import button tapped; the my-music page and the extract page once shown.
     */
    private fun openExtractPage(video: VideoItem, durationMs: Long = 10_000L): Triple<MediaFragment, SoundPickerTabFragment, () -> ChooseAudioExtractFragment> {
        // The device's media store: the video among its files, no audio files.
        val row = mapOf("_data" to video.path, "mime_type" to "video/mp4", "height" to 720, "width" to 1280, "duration" to durationMs, "_id" to 7L)
        setUpMediaStore(row, only = MediaStore.Files.getContentUri("external"))
        val editor = openLoadedEditor(Project.create(listOf(video)))
        val sound = openEditorMenu<AudioEditorFragment>(editor, EditorMenuType.SOUND)
        sound.onItemSelected(EditorMenuItem.MusicButton())
        val chooser = { sound.childFragmentManager.findFragmentByTag("AudioChooserFragment") }
        val myMusic = {
            chooser()?.childFragmentManager?.fragments.orEmpty()
                .firstOrNull { it is SoundPickerTabFragment && it.arguments?.getInt("type") == 1 && it.view != null } as SoundPickerTabFragment?
        }
        repeat(4) { idleUntil { myMusic() != null } }
        myMusic()!!.requireView().findViewById<View>(R.id.importLayer).performClick()
        val page = { chooser()!!.childFragmentManager.findFragmentByTag(ChooseAudioExtractFragment.TAG) as ChooseAudioExtractFragment? }
        idleUntil { page()?.view != null }
        return Triple(editor, myMusic()!!, { page()!! })
    }

    /** The extracted sound at [path] as the device's media framework reads it: one AAC track, and its decoder. */
    private fun describeSound(path: String) {
        val format = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, 48000, 2).apply { setLong(MediaFormat.KEY_DURATION, 10_000_000L) }
        val context = ApplicationProvider.getApplicationContext<android.content.Context>()
        for (source in listOf(DataSource.toDataSource(path), DataSource.toDataSource(context, Uri.fromFile(File(path))))) {
            ShadowMediaExtractor.addTrack(source, format, ByteArray(64))
        }
        ShadowMediaCodec.addDecoder(MediaFormat.MIMETYPE_AUDIO_AAC, ShadowMediaCodec.CodecConfig(4096, 4096) { input, output -> output.put(input) })
    }
}
