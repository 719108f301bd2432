package com.quavetia.stuckyi.presentation.viewmodel

import unnamed.ProjectNoticeManager

/**
 * The notice that some of the project's contents could not be restored (a sound or background
 * file was deleted). The menus that lost a resource are stored per project in the notice
 * preferences (ProjectNoticeManager's index lists, which the menus read and clear); the editor
 * shows the notice while it is set.
 */
class ResourceNotice(private val noticeManager: ProjectNoticeManager) {
    private val missingMenus = LinkedHashSet<Pair<String, Int>>()
    private var shown = false

    /** Records that the menu [menuId] of the project [projectId] lost a resource. */
    fun addMissingMenu(projectId: String, menuId: Int) {
        if (missingMenus.add(projectId to menuId)) noticeManager.addOrderIndex(projectId, menuId)
    }

    fun hasMissingMenu(): Boolean = missingMenus.isNotEmpty()

    fun isNoticeShown(): Boolean = shown

    /** Shows the notice when a menu lost a resource. */
    fun show() {
        shown = hasMissingMenu()
    }

    fun hide() {
        shown = false
    }

    /** Forgets the menus recorded since the project opened and hides the notice; the stored marks stay. */
    fun reset() {
        missingMenus.clear()
        shown = false
    }

    /** Also removes the stored marks of the recorded menus. */
    fun clear() {
        missingMenus.forEach { (projectId, menuId) -> noticeManager.removeOrderIndex(projectId, menuId) }
        reset()
    }
}
