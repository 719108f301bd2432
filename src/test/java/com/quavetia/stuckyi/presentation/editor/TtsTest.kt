package com.quavetia.stuckyi.presentation.editor

import com.quavetia.stuckyi.addText
import com.quavetia.stuckyi.idleUntil
import com.quavetia.stuckyi.menuItemView
import com.quavetia.stuckyi.openPausedEditor
import com.quavetia.stuckyi.seek
import com.quavetia.stuckyi.streamCodecs
import com.quavetia.stuckyi.tapLayer
import com.quavetia.stuckyi.typeText
import android.database.DatabaseUtils
import android.database.sqlite.SQLiteDatabase
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.os.Looper
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.fendezo.vitacn.R
import com.quavetia.plugin.media.model.component.impl.AudioTrim
import com.quavetia.stuckyi.presentation.editor.tts.TtsEditorFragment
import com.quavetia.stuckyi.presentation.editor.tts.TtsInfoDialog
import com.quavetia.stuckyi.presentation.home.HomeActivity
import com.quavetia.stuckyi.presentation.viewmodel.decorationTrims
import com.quavetia.stuckyi.ui.decoration.data.DecorationTextItem
import java.io.File
import localapi.LocalApiServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import org.robolectric.shadows.util.DataSource
import unnamed.DecorationEditFragment
import unnamed.EditorMenuItem

/**
 * The Text menu's TTS button turns the selected text into a voice-over: the TTS page's voice and OK
 * ask the TTS service (stand-in server: silence of 72 ms a character, MP3) and its audio lands in
 * the project as a TTS sound trim, linked to the text, converted to AAC by ffmpeg (the machine's).
 * The media framework's reading of the converted file's length stands in on the test side
 * (Robolectric's media metadata stand-in is told it).
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowExifInterface::class, ShadowBitmapFactoryResource::class])
class TtsTest {

    private val server = LocalApiServer.startForApp()

    @After
    fun closeServer() = server.close()

    @Test
    fun ttsOfTheSelectedTextLandsInTheProjectAsATtsSoundTrim() {
        val (editor, textMenu) = openWithText("Hello")
        val tts = runTts(editor, textMenu)
        idleUntil(300) { editor.editorViewModel.audioTrims.isNotEmpty() && tts() == null }
        val sound = editor.editorViewModel.audioTrims.single()
        assertEquals(AudioTrim.AudioType.TTS, sound.source.audioType)
        assertEquals("Hello", sound.source.ttsText)
        assertEquals(listOf("aac"), streamCodecs(File(sound.source.filePath))) // the served MP3, converted
        assertEquals(5 * 72_000L, sound.anchor.duration)
        val text = editor.editorViewModel.decorationTrims.single().source.decorationItem as DecorationTextItem
        assertEquals(listOf(sound.id), text.ttsAudioTrimIds)
        assertTrue(textMenu.layoutDeco.selectingOtherViewsEnabled) // the page, closed, gave the text layer back
    }

    /** With the month's characters used up (the app's counter at its limit), OK opens the TTS guide and asks for no voice. */
    @Test
    fun ttsPastTheMonthsLimitShowsTheGuide() {
        val (editor, textMenu) = openWithText("Hello")
        val prefs = ApplicationProvider.getApplicationContext<android.content.Context>().getSharedPreferences("tooltip_prefs", 0)
        prefs.edit().putInt("numOfCharUsedPerMonth", prefs.getInt("ttsUsedLimit", 15000)).commit()
        val tts = runTts(editor, textMenu)
        val guide = { tts()?.childFragmentManager?.findFragmentByTag("ttsGuide") as TtsInfoDialog? }
        idleUntil { guide()?.isResumed == true }
        assertTrue(guide()!!.requireView().findViewById<View>(R.id.tv_ok).isShown)
        assertTrue(editor.editorViewModel.audioTrims.isEmpty())
    }

    /** Opens the TTS page of the selected text with its button, picks the first voice and taps OK; the page while it is open. */
    private fun runTts(editor: MediaFragment, textMenu: DecorationEditFragment): () -> TtsEditorFragment? {
        // The page lists the voices stored from the API's expression overview, which the home screen loads 2 s after its store.
        val db = ApplicationProvider.getApplicationContext<android.content.Context>().getDatabasePath("stuckyi")
        idleUntil(300) { db.exists() && SQLiteDatabase.openDatabase(db.path, null, SQLiteDatabase.OPEN_READONLY).use { DatabaseUtils.queryNumEntries(it, "ExpressionView", "voice != ''") > 0 } }
        menuItemView(textMenu) { it is EditorMenuItem.TextTtsButton }.performClick()
        val tts = { textMenu.childFragmentManager.findFragmentByTag("TtsFragment") as TtsEditorFragment? }
        val voices = { tts()?.view?.findViewById<RecyclerView>(R.id.rv_voice_list) }
        idleUntil(200) { voices()?.findViewHolderForAdapterPosition(0) != null }
        voices()!!.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val from = System.currentTimeMillis()
        tts()!!.requireView().findViewById<View>(R.id.iv_ok).performClick()
        describeSpeech(editor, from..System.currentTimeMillis(), 5 * 72L)
        return tts
    }

    /** The length of the converted voice-over (named by the time of OK) as the device's media framework reads it. */
    private fun describeSpeech(editor: MediaFragment, times: LongRange, durationMs: Long) {
        val context = ApplicationProvider.getApplicationContext<android.content.Context>()
        for (time in times) {
            val file = File(unnamed.StoragePaths.ttsPath + editor.editorViewModel.projectId, "tts_$time.m4a")
            for (source in listOf(DataSource.toDataSource(file.path), DataSource.toDataSource(context, Uri.fromFile(file)))) {
                ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION, durationMs.toString())
            }
        }
    }

    /** The app started at home, the editor on a new project, its Text menu open with a text added ([text]) and left selected. */
    private fun openWithText(text: String): Pair<MediaFragment, DecorationEditFragment> {
        Robolectric.buildActivity(HomeActivity::class.java).setup()
        val editor = openPausedEditor()
        val textMenu = addText(editor)
        typeText(editor, textMenu, text)
        seek(editor, 1_000_000L)
        tapLayer(textMenu, 0.05f, 0.05f)
        tapLayer(textMenu, 0.5f, 0.5f)
        idleUntil { textMenu.submenuViewModel.getSelectedSubMenu()?.items?.any { it is EditorMenuItem.MediaEditButton } == true }
        return editor to textMenu
    }
}
