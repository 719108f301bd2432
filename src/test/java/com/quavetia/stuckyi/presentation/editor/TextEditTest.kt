package com.quavetia.stuckyi.presentation.editor

import com.quavetia.stuckyi.idleUntil
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import androidx.test.core.app.ApplicationProvider
import com.fendezo.vitacn.R
import com.linecorp.b612.android.utils.DeviceInfo
import com.quavetia.stuckyi.data.local.model.Project
import com.quavetia.stuckyi.presentation.loader.VideoViewItem
import com.quavetia.stuckyi.presentation.viewmodel.decorationTrims
import com.quavetia.stuckyi.ui.decoration.data.DecorationTextItem
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import localapi.LocalApiServer
import org.junit.After
import com.quavetia.stuckyi.presentation.home.HomeActivity
import unnamed.DecorationEditFragment
import unnamed.EditorMenuItem
import unnamed.TextEditorFragment
import unnamed.TextItemAdapter
import unnamed.TextStyleFragment
import androidx.recyclerview.widget.RecyclerView
import com.quavetia.stuckyi.presentation.editor.text.data.TextMenuItem
import com.quavetia.stuckyi.presentation.editor.text.data.TextOptionItem
import com.quavetia.stuckyi.ui.decoration.data.CustomTextStyle

/** A text added in the Text menu is edited there: its typed text and style land in the project's trim. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowExifInterface::class, ShadowBitmapFactoryResource::class])
class TextEditTest {

    private val server = LocalApiServer.startForApp()

    @After
    fun closeServer() = server.close()

    /**
     * The app started at home (its store loads, then the text categories the text editor's menu
     * bar is built from), then the editor opened on a new project.
     */
    private fun open(): MediaFragment {
        Robolectric.buildActivity(HomeActivity::class.java).setup()
        val intent = Intent(ApplicationProvider.getApplicationContext(), MediaActivity::class.java)
            .putExtra("project", Project.create(listOf(VideoViewItem.firstItem.data))).putExtra("isNewProject", true)
        val activity = Robolectric.buildActivity(MediaActivity::class.java, intent).setup().get()
        val editor = activity.supportFragmentManager.findFragmentByTag(MediaFragment.TAG) as MediaFragment
        idleUntil { editor.editorViewModel.getMediaPlayInfos().isNotEmpty() }
        return editor
    }

    /** Opens the Text menu and adds a text; returns the menu with its text editor open. */
    private fun addText(editor: MediaFragment): DecorationEditFragment {
        editor.openMenu(EditorMenuType.TEXT)
        idleUntil { editor.childFragmentManager.findFragmentByTag(EditorMenuType.TEXT.name)?.isResumed == true }
        val textMenu = editor.childFragmentManager.findFragmentByTag(EditorMenuType.TEXT.name) as DecorationEditFragment
        DeviceInfo.setMaxTextureSize(4096)
        textMenu.onItemSelected(EditorMenuItem.TextButton())
        repeat(4) { idleUntil { textMenu.childFragmentManager.findFragmentByTag("TextCreatorFragment")?.view?.findViewById<EditText>(R.id.editText) != null } }
        return textMenu
    }

    private fun storedItem(editor: MediaFragment) =
        editor.editorViewModel.decorationTrims.single().source.decorationItem as DecorationTextItem

    private fun storedText(editor: MediaFragment) = storedItem(editor).text

    /** Typing in the text editor's keyboard page changes the stored text; OK and closing the menu keep it. */
    @Test
    fun typedTextLandsInTheTrimAndStaysAfterTheMenuCloses() {
        val editor = open()
        val textMenu = addText(editor)
        val creator = textMenu.childFragmentManager.findFragmentByTag("TextCreatorFragment") as TextEditorFragment
        creator.requireView().findViewById<EditText>(R.id.editText).setText("Hello")
        creator.binding.btnOk.performClick()
        idleUntil { storedText(editor) == "Hello" }
        assertEquals("Hello", storedText(editor))
        // The menu's back button, pressed until the menu is gone (a press may first leave the text's own menu).
        repeat(3) {
            if (textMenu.isAdded) textMenu.requireView().findViewById<View>(R.id.backLayout).performClick()
            idleUntil { !textMenu.isAdded }
        }
        assertNull(editor.childFragmentManager.findFragmentByTag(EditorMenuType.TEXT.name))
        assertEquals("Hello", storedText(editor))
    }

    /** A colour tapped in the style page's colour list lands in the stored text's style on OK. */
    @Test
    fun pickedColourLandsInTheStoredTextStyle() {
        val editor = open()
        val textMenu = addText(editor)
        val creator = textMenu.childFragmentManager.findFragmentByTag("TextCreatorFragment") as TextEditorFragment
        val style = creator.textMenuAdapter!!.menuItems().indexOfFirst { it is TextMenuItem.StyleMenuItem }
        creator.binding.rcMenu.scrollToPosition(style)
        shadowOf(Looper.getMainLooper()).idle()
        creator.binding.rcMenu.findViewHolderForAdapterPosition(style)!!.itemView.performClick()
        val colours = {
            creator.childFragmentManager.fragments.filterIsInstance<TextStyleFragment>().firstOrNull()?.view
                ?.findViewById<RecyclerView>(R.id.rc_item)?.takeIf { (it.adapter?.itemCount ?: 0) > 1 }
        }
        idleUntil { colours() != null }
        val list = colours()!!
        val stored = { (storedItem(editor).textStyle as CustomTextStyle).mTextColor and 0xFFFFFF }
        val before = stored()
        val items = (list.adapter as TextItemAdapter).getItems()
        val position = items.indexOfLast { it is TextOptionItem.ColorOptionItem && it.color and 0xFFFFFF != before }
        val colour = (items[position] as TextOptionItem.ColorOptionItem).color
        list.scrollToPosition(position)
        shadowOf(Looper.getMainLooper()).idle()
        list.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        creator.binding.btnOk.performClick()
        idleUntil { stored() == colour and 0xFFFFFF }
        assertEquals(colour and 0xFFFFFF, stored())
    }

    /** The text menu's copy puts a second text of the same content in the project. */
    @Test
    fun copyButtonDuplicatesTheSelectedText() {
        val editor = open()
        val textMenu = addText(editor)
        val creator = textMenu.childFragmentManager.findFragmentByTag("TextCreatorFragment") as TextEditorFragment
        creator.requireView().findViewById<EditText>(R.id.editText).setText("Twice")
        creator.binding.btnOk.performClick()
        idleUntil { storedText(editor) == "Twice" }

        textMenu.onItemSelected(EditorMenuItem.CopyTabButton())
        idleUntil { editor.editorViewModel.decorationTrims.size == 2 }
        val texts = editor.editorViewModel.decorationTrims.map { (it.source.decorationItem as DecorationTextItem).text }
        assertEquals(listOf("Twice", "Twice"), texts)
    }
}
