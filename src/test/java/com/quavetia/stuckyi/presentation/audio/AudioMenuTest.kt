/*
 * Drives the editor's sound menu against a local API server that is started before each test and
 * closed after it. Each test opens the home activity or a paused editor, then the sound menu and
 * one of its lists or screens. It acts on a row or button, and uses idleUntil to wait for a file,
 * a database table or a fragment to show the result before asserting. Favorites are checked by
 * counting rows in the app's SQLite database, opened read-only. The recording test puts in a fake
 * audio source and removes it in a finally block.
 */
package com.quavetia.stuckyi.presentation.audio

import com.quavetia.stuckyi.idleUntil
import com.quavetia.stuckyi.openEditorMenu
import com.quavetia.stuckyi.openLoadedEditor
import com.quavetia.stuckyi.openPausedEditor
import com.quavetia.stuckyi.openSoundList
import com.quavetia.stuckyi.uncaughtDuring
import android.Manifest
import android.app.Application
import android.database.DatabaseUtils
import android.database.sqlite.SQLiteDatabase
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.fendezo.vitacn.R
import com.quavetia.stuckyi.presentation.editor.EditorMenuType
import com.quavetia.stuckyi.presentation.editor.ShadowBitmapFactoryResource
import com.quavetia.stuckyi.presentation.editor.ShadowExifInterface
import com.quavetia.stuckyi.presentation.home.HomeActivity
import java.io.File
import localapi.LocalApiServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAudioRecord
import unnamed.AudioEditorFragment
import unnamed.EditorMenuItem
import unnamed.SoundViewModel
import unnamed.StoragePaths

/** The sound menu's lists and screens, opened from the editor's sound menu. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowExifInterface::class], qualifiers = "w411dp-h891dp")
class AudioMenuTest {

    private lateinit var server: LocalApiServer

    @Before
    fun startServer() {
        server = LocalApiServer.startForApp()
    }

    @After
    fun stopServer() {
        server.close()
    }

    /**
     * The music list keeps its sound's server thumbnail at its row's path, with no exception on any thread; a sound's Epidemic
     * button there opens the Epidemic guide (this flavour's guide page) over the music chooser.
     */
    @Test
    fun epidemicButtonOfASoundOpensTheGuide() {
        Robolectric.buildActivity(HomeActivity::class.java).setup()
        val editor = openLoadedEditor()
        val sound = openEditorMenu<AudioEditorFragment>(editor, EditorMenuType.SOUND)
        // This starts as a lambda that returns null and is replaced inside the block, so the row
        // lookup after it reads the list that openSoundList returned.
        var list: () -> RecyclerView? = { null }
        val thumbnail = File("${StoragePaths.audioThumbPath}301/301.png")
        // The list is opened and the thumbnail awaited inside uncaughtDuring, whose result must be
        // empty: any throwable it collects fails the test.
        assertEquals(emptyList<Throwable>(), uncaughtDuring {
            list = openSoundList(sound)
            idleUntil { thumbnail.length() > 0 }
        })
        assertTrue(thumbnail.length() > 0)
        // Row 0 is the first sound. The guide is looked up in the AudioChooserFragment's child
        // manager, not in the sound menu's.
        list()!!.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.epidemicViewLayer).performClick()
        val chooser = sound.childFragmentManager.findFragmentByTag("AudioChooserFragment")!!
        val guide = { chooser.childFragmentManager.findFragmentByTag(EpidemicGuideFragment.TAG) }
        idleUntil { guide()?.view != null }
        assertNotNull(guide()?.view)
    }

    /** A sound favorited in the music list is marked favorite when the editor lists it again (the list reads the stored sound favorites). */
    @Test
    fun favoritedSoundIsMarkedWhenItsListOpensAgain() {
        Robolectric.buildActivity(HomeActivity::class.java).setup()
        val editor = openLoadedEditor()
        val sound = openEditorMenu<AudioEditorFragment>(editor, EditorMenuType.SOUND)
        val list = openSoundList(sound)
        list()!!.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.favoriteView).performClick()
        val db = ApplicationProvider.getApplicationContext<Application>().getDatabasePath("stuckyi")
        // Each poll opens the stuckyi database file read-only and closes it through use after
        // counting.
        idleUntil { SQLiteDatabase.openDatabase(db.path, null, SQLiteDatabase.OPEN_READONLY).use { DatabaseUtils.queryNumEntries(it, "SoundItemFavorite") > 0 } }
        // A second editor opened afterwards builds its list again, so the flag checked below is
        // read from a freshly built list.
        val again = openLoadedEditor()
        val reopened = openSoundList(openEditorMenu(again, EditorMenuType.SOUND))
        assertTrue(((reopened()!!.adapter as SoundListAdapter).items!![0] as SoundViewModel).isFavorite)
    }

    /** A sound effect favorited in the effect list is stored among the favorite effects. */
    @Test
    fun favoritedSoundEffectIsStored() {
        Robolectric.buildActivity(HomeActivity::class.java).setup()
        val editor = openLoadedEditor()
        // effect = true opens the sound effect list, whose favorites are counted in
        // SfxItemFavorite rather than SoundItemFavorite.
        val list = openSoundList(openEditorMenu(editor, EditorMenuType.SOUND), effect = true)
        list()!!.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.favoriteView).performClick()
        val db = ApplicationProvider.getApplicationContext<Application>().getDatabasePath("stuckyi")
        val stored = { SQLiteDatabase.openDatabase(db.path, null, SQLiteDatabase.OPEN_READONLY).use { DatabaseUtils.queryNumEntries(it, "SfxItemFavorite") } }
        idleUntil { stored() > 0 }
        // Exactly one row: the single click must store one favorite.
        assertEquals(1L, stored())
    }

    /** A take recorded on the sound menu's recording screen and left with its close button is not kept: the project has no sound. */
    @Test
    @Config(shadows = [ShadowBitmapFactoryResource::class])
    fun closeAfterATakeKeepsNoSound() {
        shadowOf(ApplicationProvider.getApplicationContext<Application>()).grantPermissions(Manifest.permission.RECORD_AUDIO)
        // Each read of the fake source blocks for sizeInBytes * 1000 / 192000 + 1 ms and reports
        // the whole buffer as filled. For 4096 bytes that is 4096000 / 192000 = 21, plus 1, so 22
        // ms.
        ShadowAudioRecord.setSource(object : ShadowAudioRecord.AudioRecordSource {
            override fun readInByteArray(audioData: ByteArray, offsetInBytes: Int, sizeInBytes: Int, isBlocking: Boolean): Int {
                Thread.sleep(sizeInBytes * 1000L / 192000L + 1)
                return sizeInBytes
            }
        })
        // The source is set statically on ShadowAudioRecord, so finally clears it even when an
        // assertion fails, which keeps it out of later tests.
        try {
            val editor = openPausedEditor()
            val sound = openEditorMenu<AudioEditorFragment>(editor, EditorMenuType.SOUND)
            sound.onItemSelected(EditorMenuItem.RecordButton())
            val recorder = { sound.childFragmentManager.findFragmentByTag("EditorAudioFragment")?.view }
            idleUntil { recorder() != null }
            val view = recorder()!!
            view.findViewById<View>(R.id.record_start).performClick()
            // Once record_stop shows, the next wait lets the take run until frameCounter reaches
            // 700_000, and only then is it stopped.
            idleUntil { view.findViewById<View>(R.id.record_stop).visibility == View.VISIBLE }
            idleUntil { editor.editorViewModel.frameCounter.get() >= 700_000L }
            view.findViewById<View>(R.id.record_stop).performClick()
            // Stopping adds the take to audioTrims. The close that follows must then take it out
            // again.
            idleUntil { editor.editorViewModel.audioTrims.isNotEmpty() }
            assertTrue(editor.editorViewModel.audioTrims.isNotEmpty())
            view.findViewById<View>(R.id.close_btn).performClick()
            idleUntil { recorder() == null }
            assertTrue(editor.editorViewModel.audioTrims.isEmpty())
        } finally {
            ShadowAudioRecord.clearSource()
        }
    }
}
