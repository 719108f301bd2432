package com.quavetia.stuckyi.presentation.editor

import com.quavetia.stuckyi.idleUntil
import com.quavetia.stuckyi.openLoadedEditor
import com.quavetia.stuckyi.openEditorMenu
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.fendezo.vitacn.R
import com.linecorp.b612.android.utils.DeviceInfo
import com.quavetia.plugin.media.model.component.TrimType
import com.quavetia.stuckyi.presentation.home.HomeActivity
import com.quavetia.stuckyi.presentation.style.StyleFragment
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
import android.os.Looper
import com.quavetia.stuckyi.presentation.editor.text.data.TextMenuItem
import com.quavetia.stuckyi.ui.decoration.data.SnowTextStyle
import org.robolectric.Shadows.shadowOf
import unnamed.DecorationEditFragment
import unnamed.DecorationItemListFragment
import unnamed.EditorMenuItem
import unnamed.TextEditorFragment

/** Styles and text templates of the API (stand-in server): a picked one lands in the project. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowExifInterface::class, ShadowBitmapFactoryResource::class])
class StylePickTest {

    private val server = LocalApiServer.startForApp()

    @After
    fun closeServer() = server.close()

    /** The app started at home (its overviews load), then the editor opened on a new project. */
    private fun open(): MediaFragment {
        Robolectric.buildActivity(HomeActivity::class.java).setup()
        val editor = openLoadedEditor()
        DeviceInfo.setMaxTextureSize(4096)
        return editor
    }

    /**
     * A tapped style is downloaded (its archive from the API's CDN), and its apply puts what the
     * style holds on the project: its text as a text trim and its filter on the clip; the submit
     * keeps them as the style's trims.
     */
    @Test
    fun tappedStyleLandsInTheProject() {
        val editor = open()
        editor.openMenu(EditorMenuType.STYLE)
        val style = { editor.childFragmentManager.fragments.filterIsInstance<StyleFragment>().firstOrNull() }
        val list = { style()?.view?.findViewById<RecyclerView>(R.id.style_list) }
        repeat(4) { idleUntil { (list()?.adapter?.itemCount ?: 0) > 0 } }
        list()!!.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        repeat(6) { idleUntil { editor.editorViewModel.decorationTrims.isNotEmpty() } }

        val text = editor.editorViewModel.decorationTrims.single().source.decorationItem as DecorationTextItem
        assertEquals("Bright", text.text)
        assertEquals(1, editor.editorViewModel.findTrims { it.type == TrimType.Filter }.size)

        style()!!.requireView().findViewById<View>(R.id.submit).performClick()
        idleUntil { style() == null }
        val styled = editor.editorViewModel.findTrims { it.styleTrimInfo?.id == 31L }
        assertEquals(setOf(TrimType.Decoration, TrimType.Filter), styled.map { it.type }.toSet())
    }

    /**
     * A template tapped on the text editor's template page (the API's text templates) is
     * downloaded and becomes the new text's style; OK stores the text with it in its trim.
     */
    @Test
    fun tappedTextTemplateLandsInTheTextTrim() {
        val editor = open()
        val textMenu = openEditorMenu<DecorationEditFragment>(editor, EditorMenuType.TEXT)
        textMenu.onItemSelected(EditorMenuItem.TextButton())
        val creator = { textMenu.childFragmentManager.findFragmentByTag("TextCreatorFragment") as? TextEditorFragment }
        repeat(4) { idleUntil { creator()?.textMenuAdapter?.menuItems()?.any { it is TextMenuItem.TemplateMenuItem } == true } }
        val menu = creator()!!
        val template = menu.textMenuAdapter!!.menuItems().indexOfFirst { it is TextMenuItem.TemplateMenuItem }
        menu.binding.rcMenu.scrollToPosition(template)
        shadowOf(Looper.getMainLooper()).idle()
        menu.binding.rcMenu.findViewHolderForAdapterPosition(template)!!.itemView.performClick()
        val cells = {
            menu.childFragmentManager.fragments.filterIsInstance<DecorationItemListFragment>()
                .mapNotNull { it.view?.findViewById<RecyclerView>(R.id.recyclerView) }
                .firstOrNull { (it.adapter?.itemCount ?: 0) > 0 }
        }
        repeat(4) { idleUntil { cells() != null } }
        cells()!!.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        repeat(4) { idleUntil { menu.editorTextViewModel.currentTextItem?.textStyle is SnowTextStyle } }
        menu.binding.btnOk.performClick()

        val style = { (editor.editorViewModel.decorationTrims.single().source.decorationItem as DecorationTextItem).textStyle }
        idleUntil { style() is SnowTextStyle }
        assertEquals(3001L, (style() as SnowTextStyle).id)
    }
}
