/*
 * Waits for the editor menu list to stop scrolling, then detaches itself and clicks the item that
 * has a TextView child whose text equals menuName. While scrolling, it writes each scroll's
 * horizontal delta into the shared lastDx reference.
 */
package com.quavetia.stuckyi.presentation.editor

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.quavetia.stuckyi.ViewIds
import kotlin.jvm.internal.Ref
import androidx.core.view.children

@Suppress("UNCHECKED_CAST")
class MenuScrollListener(
    private val lastDx: Ref.IntRef,
    private val fragment: MediaFragment,
    private val onClick: (View) -> Unit,
    private val menuName: String
) : RecyclerView.OnScrollListener() {

    override fun onScrollStateChanged(
        recyclerView: RecyclerView,
        newState: Int
    ) {
        // Only the idle state does anything, so the click comes after scrolling settles. The
        // listener is removed first, so it acts only once.
        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
            (fragment.view?.findViewById<View>(ViewIds.editor_menu_rv) as RecyclerView).removeOnScrollListener(this)
            (fragment.view?.findViewById<View>(ViewIds.editor_menu_rv) as RecyclerView).children.find {
                (it as? ViewGroup)?.let { group -> group.children }?.any { it1 -> (it1 as? TextView)?.text == menuName } == true
            }?.let {
                // No click is made while any child fragment is on the back stack.
                if (fragment.childFragmentManager.backStackEntryCount > 0) return
                onClick(it)
            }
        }
    }

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        super.onScrolled(recyclerView, dx, dy)
        lastDx.element = dx
    }
}
