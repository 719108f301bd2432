/*
 * Drives the editor in Robolectric against a local API server that is started before each test and
 * closed after it. The test places two sounds at different times, applies the first one's voice
 * changer to all, then checks the trim ids and the second trim's object.
 */
package com.quavetia.stuckyi.presentation.editor

import com.quavetia.stuckyi.idleUntil
import com.quavetia.stuckyi.openLoadedEditor
import com.quavetia.stuckyi.openEditorMenu
import com.quavetia.stuckyi.tapApplyAll
import com.quavetia.stuckyi.selectOnTimeline
import com.quavetia.stuckyi.pickFirstSound
import android.os.Looper
import com.fendezo.vitacn.R
import com.quavetia.stuckyi.presentation.home.HomeActivity
import localapi.LocalApiServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import unnamed.AudioEditorFragment
import unnamed.EditorMenuItem
import unnamed.VoiceChangeFragment

/** Screens that edit a trim store it again (updateTrim): the edited trim stays in the project. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowExifInterface::class], qualifiers = "w411dp-h891dp")
class TrimStoreTest {

    /**
     * Set anew in startServer for each test and closed in stopServer.
     */
    private lateinit var server: LocalApiServer

    @Before
    fun startServer() {
        server = LocalApiServer.startForApp()
    }

    @After
    fun stopServer() {
        server.close()
    }

    /** The voice changer of a music, applied to all sounds: the other music is changed and stays. */
    @Test
    fun voiceChangeAppliedToAllKeepsTheOtherMusic() {
        Robolectric.buildActivity(HomeActivity::class.java).setup()
        val editor = openLoadedEditor()
        val viewModel = editor.editorViewModel
        val sound = openEditorMenu<AudioEditorFragment>(editor, EditorMenuType.SOUND)
        pickFirstSound(editor, sound)
        // Moves the play head to half the project's length, so the second sound lands at another
        // time than the first.
        viewModel.seekTo(viewModel.projectDurationUs / 2)
        // Runs the pending main-looper tasks so the seek has taken effect before the second pick.
        shadowOf(Looper.getMainLooper()).idle()
        pickFirstSound(editor, sound)
        idleUntil { viewModel.audioTrims.size == 2 }
        // toList copies the trims as they stand before the voice change, for the checks at the
        // end.
        val trims = viewModel.audioTrims.toList()
        selectOnTimeline(sound, trims[0].id)

        sound.onItemSelected(EditorMenuItem.VoiceChangerButton())
        // A lambda, so each call looks the fragment up again; it is null until the fragment is
        // added.
        val changer = { sound.childFragmentManager.findFragmentByTag("VoiceChangerFragment") as VoiceChangeFragment? }
        idleUntil { changer()?.view != null }
        tapApplyAll(changer()!!.requireView().findViewById(R.id.cv_all_apply))

        // Comparing sets ignores order: applying to all must neither add nor drop a trim.
        assertEquals(trims.map { it.id }.toSet(), viewModel.audioTrims.map { it.id }.toSet())
        // assertSame checks identity: the lookup must return the very instance captured before the
        // change.
        assertSame(trims[1], viewModel.findTrimById(trims[1].id))
    }
}
