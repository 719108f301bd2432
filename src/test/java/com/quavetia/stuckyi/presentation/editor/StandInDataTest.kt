/*
 * Both tests use a local server that starts when the test instance is made and closes after each
 * test. The first test adds a text in a loaded editor and opens its style page. It waits for the
 * preset list, taps the first preset, and checks the colour twice: once in the style page's own
 * view model and again in the editor's stored decoration after OK. The second test seeds the media
 * store with one photo and walks the home Template tab to a thumbnail. It then follows the started
 * intent into the template activity, taps Use and composes with the photo. Finally it compares the
 * files of the two captures with what the server serves.
 */
package com.quavetia.stuckyi.presentation.editor

import android.Manifest
import android.app.Application
import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.fendezo.vitacn.R
import com.linecorp.b612.android.utils.DeviceInfo
import com.quavetia.plugin.media.model.CaptureData
import com.quavetia.stuckyi.addText
import com.quavetia.stuckyi.idleUntil
import com.quavetia.stuckyi.openLoadedEditor
import com.quavetia.stuckyi.presentation.editor.template.edit.EditorTemplateActivity
import com.quavetia.stuckyi.presentation.editor.template.edit.TemplateFragment
import com.quavetia.stuckyi.presentation.home.HomeActivity
import com.quavetia.stuckyi.presentation.home.HomeViewModel
import com.quavetia.stuckyi.presentation.viewmodel.decorationTrims
import com.quavetia.stuckyi.setUpMediaStore
import com.quavetia.stuckyi.openTextStyle
import com.quavetia.stuckyi.composeWithThePhoto
import com.quavetia.stuckyi.laidOut
import com.quavetia.stuckyi.ui.decoration.data.CustomTextStyle
import com.quavetia.stuckyi.ui.decoration.data.DecorationTextItem
import java.io.File
import java.net.URL
import localapi.LocalApiServer
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import unnamed.ProductTemplateFragment
import unnamed.TextStyleFragment

/** Jobs that run on the stand-in server's data: the Text menu's text presets and a template's cartoon slot. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowExifInterface::class, ShadowBitmapFactoryResource::class])
class StandInDataTest {

    /**
     * JUnit makes a new instance for each test, so each test starts its own server before any
     * activity is built.
     */
    private val server = LocalApiServer.startForApp()

    /**
     * This runs after every test, even a failed one, so the next test's server doesn't clash with
     * this one.
     */
    @After
    fun closeServer() = server.close()

    /** A preset tapped on the style page (the server's text presets) gives the text its style, kept on OK. */
    @Test
    fun tappedTextPresetStylesTheText() {
        Robolectric.buildActivity(HomeActivity::class.java).setup()
        val editor = openLoadedEditor()
        val textMenu = addText(editor)
        val creator = openTextStyle(textMenu)
        // These are lambdas, not values, so each poll looks the fragment and list up again, since
        // they may not exist yet while idling.
        val page = { creator.childFragmentManager.fragments.filterIsInstance<TextStyleFragment>().firstOrNull() }
        // This stays null until the adapter holds at least two items, so the wait covers the
        // preset data arriving and not just the list being created.
        val presets = { page()?.view?.findViewById<RecyclerView>(R.id.rc_text_preset)?.takeIf { (it.adapter?.itemCount ?: 0) >= 2 } }
        idleUntil { presets() != null }
        // The first preset (sticker 3101): yellow text with a black outline.
        laidOut(presets()!!).findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val edited = { page()!!.editorTextViewModel.currentTextItem!!.textStyle as CustomTextStyle }
        // The mask drops the alpha byte, so 0xFFFFD600 and 0xFFFFFF gives 0xFFD600 whatever the
        // alpha is.
        idleUntil { edited().mTextColor and 0xFFFFFF == 0xFFD600 }
        creator.binding.btnOk.performClick()
        // single() requires exactly one decoration trim, the text just added, and throws if there
        // is none or more than one.
        val stored = { (editor.editorViewModel.decorationTrims.single().source.decorationItem as DecorationTextItem).textStyle as CustomTextStyle }
        idleUntil { stored().mTextColor and 0xFFFFFF == 0xFFD600 }
        assertEquals(0xFFD600, stored().mTextColor and 0xFFFFFF)
        // The outline is compared with its alpha included: 0xFF000000.toInt() is opaque black.
        assertEquals(0xFF000000.toInt(), stored().mOutlineColor)
    }

    /**
     * Template 26 (the tab's "daily" row) used with the device's photo: its cartoon capture of the photo's slot is the
     * cartoon service's (stand-in) answer, its normal capture a frame of the photo.
     */
    @Test
    fun usedTemplatesCartoonSlotIsTheCartoonServicesImage() {
        DeviceInfo.setMaxTextureSize(4096)
        shadowOf(ApplicationProvider.getApplicationContext<Application>())
            .grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        setUpMediaStore(ClipPickTest.pickedRow)
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        home.findViewById<View>(R.id.home_tab_template).performClick()
        val tab = { home.supportFragmentManager.findFragmentByTag(HomeViewModel.HomeTab.TEMPLATE.name) as ProductTemplateFragment? }
        // The wait is for at least two rows because the row at position 1 is read next.
        idleUntil { (tab()?.adapter?.itemCount ?: 0) >= 2 }
        val thumbnails = laidOut(tab()!!.binding.templateList).findViewHolderForAdapterPosition(1)!!.itemView.findViewById<RecyclerView>(R.id.rv_template_thumbnail)
        idleUntil { (thumbnails.adapter?.itemCount ?: 0) > 0 }
        laidOut(thumbnails).findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.iv_template_thumbnail).performClick()
        var intent: Intent? = null
        // nextStartedActivity removes the intent from Robolectric's queue, so the first non-null
        // one is kept in the var.
        idleUntil { intent = shadowOf(home).nextStartedActivity; intent != null }
        assertEquals(EditorTemplateActivity::class.java.name, intent?.component?.className)
        // The activity is built from the captured intent, so it opens the tapped template.
        val editor = Robolectric.buildActivity(EditorTemplateActivity::class.java, intent).setup().get()
        // Only a resumed TemplateFragment counts, which picks the page on screen among any others
        // held by the manager.
        val page = { editor.supportFragmentManager.fragments.filterIsInstance<TemplateFragment>().firstOrNull { it.isResumed } }
        idleUntil { page() != null }
        page()!!.requireView().findViewById<View>(R.id.btnUse).performClick()
        val screen = composeWithThePhoto(editor)
        // Play infos without capture data are dropped, and each remaining capture is paired with
        // its source file.
        val captures = { screen()?.mediaViewModel?.getMediaPlayInfos().orEmpty().mapNotNull { it.videoResolution.captureData?.let { capture -> capture to File(it.videoResolution.srcFilePath) } } }
        // This waits for two captures whose files both exist, with a longer limit than the other
        // waits.
        idleUntil(600) { captures().size == 2 && captures().all { it.second.exists() } }
        val cartoon = captures().single { it.first.isCartoon }.second
        assertArrayEquals(URL(server.baseUrl() + "cartoon/1.jpg").readBytes(), cartoon.readBytes())
        val frame = captures().single { it.first.firstType == CaptureData.Type.Normal }.second
        // File equality compares paths, so the frame must be a separate, non-empty file from the
        // cartoon.
        assertTrue(frame.length() > 0 && frame != cartoon)
    }
}
