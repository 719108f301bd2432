package com.quavetia.stuckyi.presentation.editor

import com.quavetia.stuckyi.idleUntil
import com.quavetia.stuckyi.openEditor
import com.quavetia.stuckyi.openEditorMenu
import com.linecorp.b612.android.utils.DeviceInfo
import com.quavetia.stuckyi.data.local.model.Project
import com.quavetia.stuckyi.presentation.loader.VideoViewItem
import com.quavetia.stuckyi.presentation.viewmodel.decorationTrims
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import unnamed.DecorationEditFragment
import unnamed.EditorMenuItem

/** A saved project opens again with the layers (trims) it was saved with, as the project list opens it. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowExifInterface::class, ShadowBitmapFactoryResource::class])
class ProjectReloadTest {

    /** A text added in the editor is saved with the project and is back on the same place when the project reopens. */
    @Test
    fun savedTextIsBackWhenTheProjectReopens() {
        val project = Project.create(listOf(VideoViewItem.firstItem.data))
        val first = openEditor(project, true)
        idleUntil { first.editorViewModel.getMediaPlayInfos().isNotEmpty() }
        val textMenu = openEditorMenu<DecorationEditFragment>(first, EditorMenuType.TEXT)
        // The text is captured no larger than the GPU's texture limit; Robolectric has no GL context to report it.
        DeviceInfo.setMaxTextureSize(4096)
        textMenu.onItemSelected(EditorMenuItem.TextButton())
        idleUntil { first.editorViewModel.decorationTrims.isNotEmpty() }
        val text = first.editorViewModel.decorationTrims.first().source.displayObject
        // Back closes the text menu's screens, then the editor, which saves the project.
        idleUntil(10) { first.requireActivity().isFinishing.also { if (!it) first.requireActivity().onBackPressed() } }
        val repository = first.editorViewModel.projectRepository
        idleUntil { runCatching { repository.loadProjectTrim(project.id).blockingGet().trims.isNotEmpty() }.getOrDefault(false) }

        val again = openEditor(project, false)
        idleUntil { again.editorViewModel.decorationTrims.isNotEmpty() }
        assertEquals(listOf(text.viewTag), again.editorViewModel.decorationTrims.map { it.source.displayObject.viewTag })
        assertEquals(text.normalizedCenterX, again.editorViewModel.decorationTrims.first().source.displayObject.normalizedCenterX, 0.001f)
    }
}
