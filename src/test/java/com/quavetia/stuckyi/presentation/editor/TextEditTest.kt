package com.quavetia.stuckyi.presentation.editor

import com.quavetia.stuckyi.openTextStyle
import com.quavetia.stuckyi.idleUntil
import com.quavetia.stuckyi.openLoadedEditor
import com.quavetia.stuckyi.addText
import com.quavetia.stuckyi.typeText
import android.os.Looper
import android.view.View
import com.fendezo.vitacn.R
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
import unnamed.EditorMenuItem
import unnamed.TextItemAdapter
import unnamed.TextStyleFragment
import unnamed.TextElementAdapter
import androidx.recyclerview.widget.RecyclerView
import com.quavetia.stuckyi.presentation.editor.text.data.TextOptionItem
import com.quavetia.stuckyi.ui.decoration.data.CustomTextStyle
import com.quavetia.stuckyi.presentation.editor.text.data.ToolbarItem
import java.time.Duration
import com.quavetia.stuckyi.media.model.AnimationActionType
import com.quavetia.stuckyi.media.model.AnimationData
import com.quavetia.stuckyi.media.model.AnimationModel
import com.quavetia.stuckyi.media.model.AnimationType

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
        return openLoadedEditor()
    }

    private fun storedItem(editor: MediaFragment) =
        editor.editorViewModel.decorationTrims.single().source.decorationItem as DecorationTextItem

    private fun storedText(editor: MediaFragment) = storedItem(editor).text

    /** Typing in the text editor's keyboard page changes the stored text; OK and closing the menu keep it. */
    @Test
    fun typedTextLandsInTheTrimAndStaysAfterTheMenuCloses() {
        val editor = open()
        val textMenu = addText(editor)
        typeText(editor, textMenu, "Hello")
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
        val creator = openTextStyle(textMenu)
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
        typeText(editor, textMenu, "Twice")

        textMenu.onItemSelected(EditorMenuItem.CopyTabButton())
        idleUntil { editor.editorViewModel.decorationTrims.size == 2 }
        val texts = editor.editorViewModel.decorationTrims.map { (it.source.decorationItem as DecorationTextItem).text }
        assertEquals(listOf("Twice", "Twice"), texts)
    }

    /** The copy of a text whose wave animation was given a speed (the animation page's slider) keeps that speed. */
    @Test
    fun copyButtonKeepsTheAnimationSpeed() {
        val editor = open()
        val textMenu = addText(editor)
        typeText(editor, textMenu, "Wave")
        val wave = AnimationData(AnimationType.wave, AnimationActionType.Loop, 1_000_000L, 1L, null).apply { speed = 4f }
        // A one-second text (its end dragged in), so the copy after it still lies on the video.
        editor.editorViewModel.decorationTrims.single().apply { source.animationModel = AnimationModel(mutableListOf(wave)); anchor.duration = 1_000_000L }

        textMenu.onItemSelected(EditorMenuItem.CopyTabButton())
        idleUntil { editor.editorViewModel.decorationTrims.size == 2 }
        val speeds = editor.editorViewModel.decorationTrims.map { it.source.animationModel?.getAnimationData(AnimationActionType.Loop)?.speed }
        assertEquals(listOf(4f, 4f), speeds)
    }

    /** The style page's label menu, tapped just before OK, leaves no scroll behind that reaches the closed page. */
    @Test
    fun labelMenuTappedJustBeforeOkClosesTheStylePage() {
        val editor = open()
        val textMenu = addText(editor)
        val creator = openTextStyle(textMenu)
        val submenus = {
            creator.childFragmentManager.fragments.filterIsInstance<TextStyleFragment>().firstOrNull()?.view
                ?.findViewById<RecyclerView>(R.id.rc_submenu)?.takeIf { it.alpha == 1f && (it.adapter?.itemCount ?: 0) > 1 }
        }
        idleUntil { submenus() != null }
        val list = submenus()!!
        val label = (list.adapter as TextElementAdapter).getItems().indexOfFirst { it is ToolbarItem.LabelButton }
        list.scrollToPosition(label)
        shadowOf(Looper.getMainLooper()).idle()
        list.findViewHolderForAdapterPosition(label)!!.itemView.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        creator.binding.btnOk.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
        assertNull(textMenu.childFragmentManager.findFragmentByTag("TextCreatorFragment"))
    }
}
