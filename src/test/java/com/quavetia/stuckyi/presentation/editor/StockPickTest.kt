package com.quavetia.stuckyi.presentation.editor

import com.quavetia.stuckyi.allFragments
import com.quavetia.stuckyi.idleUntil
import com.quavetia.stuckyi.openEditorMenu
import com.quavetia.stuckyi.openPausedEditor
import android.view.View
import android.view.ViewGroup
import androidx.core.view.children
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.fendezo.vitacn.R
import com.quavetia.stuckyi.MainActivity
import com.quavetia.stuckyi.data.local.model.Project
import com.quavetia.stuckyi.presentation.editor.pip.PipEditorFragment
import com.quavetia.stuckyi.presentation.home.HomeActivity
import com.quavetia.stuckyi.presentation.loader.VideoLoaderTitleBar
import com.quavetia.stuckyi.presentation.store.detail.StoreDetailFragment2
import com.quavetia.stuckyi.presentation.store.detail.StoreItemDetailActivity
import com.quavetia.stuckyi.presentation.viewmodel.pipTrims
import localapi.LocalApiServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import unnamed.EditorMenuItem
import unnamed.MediaLoaderFragment
import unnamed.StoreSeeAllFragment

/**
 * The stock tab's store page (its store category): a clip used from a stock pack's page comes back
 * to the picker, which takes it once: one PIP layer in the PIP add, one clip in a new project.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowExifInterface::class, ShadowBitmapFactoryResource::class])
class StockPickTest {

    /** PIP add -> stock -> store page -> the pack's use: one new layer with the stock clip. */
    @Test
    fun storePagePickInThePipAddAddsOneLayer() {
        val server = LocalApiServer.startForApp()
        try {
            Robolectric.buildActivity(HomeActivity::class.java).setup()
            val editor = openPausedEditor()
            val viewModel = editor.editorViewModel
            val pipMenu = openEditorMenu<PipEditorFragment>(editor, EditorMenuType.PIP)

            pipMenu.onItemSelected(EditorMenuItem.PipButton())
            useFromStorePage(editor.requireActivity()) { allFragments(pipMenu.childFragmentManager) }
            idleUntil(1000) { viewModel.pipTrims.isNotEmpty() }
            idleUntil(20) { false }

            assertEquals(1, viewModel.pipTrims.size)
            assertTrue(viewModel.pipTrims.single().source.mediaPlayInfo.filepath.endsWith("9001_1.png"))
        } finally {
            server.close()
        }
    }

    /** The new project's picker -> stock -> store page -> the pack's use: the editor opens on one clip. */
    @Test
    fun storePagePickInTheClipPickerOpensAProjectOfOneClip() {
        val server = LocalApiServer.startForApp()
        try {
            Robolectric.buildActivity(HomeActivity::class.java).setup()
            val picker = Robolectric.buildActivity(MainActivity::class.java).setup().get()

            useFromStorePage(picker) { allFragments(picker.supportFragmentManager) }
            val opened = { shadowOf(picker).peekNextStartedActivity()?.takeIf { it.component?.className == MediaActivity::class.java.name } }
            idleUntil { opened() != null }
            idleUntil(20) { false }

            val started = generateSequence { shadowOf(picker).nextStartedActivity }.filter { it.component?.className == MediaActivity::class.java.name }.toList()
            assertEquals(1, started.size)
            val project = started.single().getParcelableExtra<Project>("project")!!
            assertEquals(1, project.items.size)
            assertTrue(project.items.single().path.endsWith("9001_1.png"))
        } finally {
            server.close()
        }
    }

    /**
     * In the open picker: its stock button, the stock tab's store category and the store page's
     * first pack, which starts the store's pack page for its result; that page (the packs of the
     * pack's group) is run and its use tapped, and [host] gets the result it finishes with.
     */
    private fun useFromStorePage(host: FragmentActivity, fragments: () -> List<Fragment>) {
        val picker = { fragments().firstOrNull { it is MediaLoaderFragment && it.view != null } as MediaLoaderFragment? }
        idleUntil { picker() != null }
        (picker()!!.requireView() as ViewGroup).children.filterIsInstance<VideoLoaderTitleBar>().single()
            .findViewById<View>(R.id.stock_title_container).performClick()
        val categories = { fragments().firstNotNullOfOrNull { it.view?.findViewById<RecyclerView>(R.id.rc_category_menu) } }
        repeat(3) { idleUntil { (categories()?.adapter?.itemCount ?: 0) == 3 } }
        idleUntil { categories()!!.findViewHolderForAdapterPosition(0) != null }
        categories()!!.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val packs = { fragments().filterIsInstance<StoreSeeAllFragment>().firstOrNull { it.isResumed }?.view?.findViewById<RecyclerView>(R.id.rc_item) }
        repeat(3) { idleUntil { packs()?.findViewHolderForAdapterPosition(0) != null } }
        packs()!!.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        idleUntil(1000) { shadowOf(host).peekNextStartedActivityForResult() != null }

        val request = shadowOf(host).nextStartedActivityForResult
        assertEquals(StoreItemDetailActivity::class.java.name, request.intent.component?.className)
        val page = Robolectric.buildActivity(StoreItemDetailActivity::class.java, request.intent).setup().get()
        val detail = { page.supportFragmentManager.fragments.filterIsInstance<StoreDetailFragment2>().firstOrNull { it.view != null } }
        idleUntil(1000) { detail() != null } // the page lists the packs of the pack's group
        detail()!!.requireView().findViewById<View>(R.id.btnUse).performClick()
        idleUntil(1000) { page.isFinishing }
        shadowOf(host).receiveResult(request.intent, shadowOf(page).resultCode, shadowOf(page).resultIntent)
    }
}
