package com.quavetia.stuckyi

import android.content.Intent
import android.graphics.Rect
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.opengl.EGL14
import android.opengl.EGLContext
import android.opengl.EGLDisplay
import android.opengl.EGLSurface
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.SeekBar
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.fendezo.vitacn.R
import com.linecorp.b612.android.utils.DeviceInfo
import com.quavetia.plugin.media.component.video.MediaItemType
import com.quavetia.plugin.media.component.video.VideoItem
import com.quavetia.plugin.media.model.component.impl.AudioTrim
import com.quavetia.stuckyi.common.view.navigator.TimelineNavigator3
import com.quavetia.stuckyi.data.local.model.Project
import com.quavetia.stuckyi.presentation.audio.SoundListAdapter
import com.quavetia.stuckyi.presentation.editor.EditorMenuType
import com.quavetia.stuckyi.presentation.editor.MediaActivity
import com.quavetia.stuckyi.presentation.editor.MediaFragment
import com.quavetia.stuckyi.presentation.editor.ToolTipAdapter
import com.quavetia.stuckyi.presentation.home.HomeActivity
import com.quavetia.stuckyi.presentation.loader.VideoViewItem
import com.quavetia.stuckyi.presentation.viewmodel.decorationTrims
import com.quavetia.stuckyi.ui.decoration.data.DecorationTextItem
import java.io.File
import java.util.concurrent.CopyOnWriteArrayList
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import org.robolectric.shadows.util.DataSource
import unnamed.AudioCategoryFragment
import unnamed.AudioEditorFragment
import unnamed.AudioListFragment
import unnamed.SoundPickerTabFragment
import com.quavetia.stuckyi.presentation.editor.template.edit.EditorTemplateActivity
import com.quavetia.stuckyi.presentation.editor.template.edit.SavedTemplateMainFragment
import com.quavetia.stuckyi.presentation.editor.text.data.TextMenuItem
import com.quavetia.stuckyi.presentation.loader.VideoItemViewHolder
import unnamed.DecorationEditFragment
import unnamed.EditorMenuItem
import unnamed.SoundViewModel
import unnamed.SubMenuAdapter
import unnamed.SubMenuFragment
import unnamed.TemplateVideoLoaderFragment
import unnamed.TextEditorFragment

// Steps the editor's tests take, as a person takes them: open the editor, its menus, tap, pick.

/** The editor opened on [project] as the project list opens it (MediaActivity with the project); its clips may still be loading. */
fun openEditor(project: Project = Project.create(listOf(VideoViewItem.firstItem.data)), isNew: Boolean = true): MediaFragment {
    val intent = Intent(ApplicationProvider.getApplicationContext(), MediaActivity::class.java)
        .putExtra("project", project).putExtra("isNewProject", isNew)
    val activity = Robolectric.buildActivity(MediaActivity::class.java, intent).setup().get()
    return activity.supportFragmentManager.findFragmentByTag(MediaFragment.TAG) as MediaFragment
}

/** The editor on [project], once its clips are in. */
fun openLoadedEditor(project: Project = Project.create(listOf(VideoViewItem.firstItem.data))): MediaFragment {
    val editor = openEditor(project)
    idleUntil { editor.editorViewModel.getMediaPlayInfos().isNotEmpty() }
    return editor
}

/** The editor on [project] with its player ready, paused (a new project starts playing), so that the play head stays where it is put. */
fun openPausedEditor(project: Project = Project.create(listOf(VideoViewItem.firstItem.data))): MediaFragment {
    val editor = openEditor(project)
    idleUntil { editor.editorViewModel.getMediaPlayInfos().isNotEmpty() && editor.editorViewModel.isPlayerReady() }
    pause(editor)
    return editor
}

/** Pauses the editor's player. Frames it drew before the pause still reach the main thread: the play head holds once they are in. */
fun pause(editor: MediaFragment) {
    editor.editorViewModel.setPlaybackLocked()
    var last = -1L
    idleUntil { val now = editor.editorViewModel.frameCounter.get(); (now == last).also { last = now } }
}

/** Opens the editor's [type] menu and waits until it is resumed. */
inline fun <reified T : Fragment> openEditorMenu(editor: MediaFragment, type: EditorMenuType): T {
    editor.openMenu(type)
    idleUntil { editor.childFragmentManager.findFragmentByTag(type.name)?.isResumed == true }
    return editor.childFragmentManager.findFragmentByTag(type.name) as T
}

/** Taps the menu bar's [type], scrolled into the bar, and waits for its menu. */
fun tapMenuBar(editor: MediaFragment, type: EditorMenuType) {
    val menus = editor.requireView().findViewById<RecyclerView>(R.id.editor_menu_rv)
    val position = (menus.adapter as ToolTipAdapter).items.indexOfFirst { it.type == type }
    menus.scrollToPosition(position)
    shadowOf(Looper.getMainLooper()).idle()
    menus.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
    idleUntil { editor.childFragmentManager.findFragmentByTag(type.name)?.isResumed == true }
    shadowOf(Looper.getMainLooper()).idle()
}

/** The view of the menu's item that [matches], once the menu shows it, scrolled into the menu's list. */
fun menuItemView(menu: SubMenuFragment<*>, matches: (EditorMenuItem) -> Boolean): View {
    val list = menu.commonBinding.menuRecyclerView
    // The row is looked up in the list the adapter shows once it is the view model's (the menu takes each list one
    // main-thread step after the view model, and a later list may move the item), scrolled to again until it is laid out.
    val shown = { (list.adapter as SubMenuAdapter).items?.takeIf { it == menu.submenuViewModel.getSelectedSubMenu()?.items } }
    var row: View? = null
    idleUntil {
        val position = shown()?.indexOfFirst(matches) ?: -1
        row = if (position < 0) null else list.findViewHolderForAdapterPosition(position)?.itemView
        if (position >= 0 && row == null) list.scrollToPosition(position)
        row != null
    }
    return checkNotNull(row) { "no laid-out menu row matches; the menu shows ${(list.adapter as SubMenuAdapter).items?.map { it.javaClass.simpleName }}" }
}

/** Taps the editor's button [id] (undo, redo ...). */
fun tapEditorButton(editor: MediaFragment, id: Int) {
    editor.requireView().findViewById<View>(id).performClick()
    shadowOf(Looper.getMainLooper()).idle()
}

/** Moves the play head to [timeUs] and waits until the editor stands there. */
fun seek(editor: MediaFragment, timeUs: Long) {
    editor.editorViewModel.seekTo(timeUs)
    idleUntil { editor.editorViewModel.transitionFlow.value!!.timeline == timeUs }
    shadowOf(Looper.getMainLooper()).idle()
}

/** Opens the Text menu and adds a text; returns the menu with its text editor open. */
fun addText(editor: MediaFragment): DecorationEditFragment {
    val textMenu = openEditorMenu<DecorationEditFragment>(editor, EditorMenuType.TEXT)
    // The text is captured no larger than the GPU's texture limit; Robolectric has no GL context to report it.
    DeviceInfo.setMaxTextureSize(4096)
    textMenu.onItemSelected(EditorMenuItem.TextButton())
    repeat(4) { idleUntil { textMenu.childFragmentManager.findFragmentByTag("TextCreatorFragment")?.view?.findViewById<EditText>(R.id.editText) != null } }
    return textMenu
}

/** Types [text] in the Text menu's open text editor and confirms it; waits until the editor is closed and the text stored. */
fun typeText(editor: MediaFragment, textMenu: DecorationEditFragment, text: String) {
    val creator = { textMenu.childFragmentManager.findFragmentByTag("TextCreatorFragment") as TextEditorFragment? }
    creator()!!.requireView().findViewById<EditText>(R.id.editText).setText(text)
    creator()!!.binding.btnOk.performClick()
    idleUntil { creator() == null && text in texts(editor) }
}

/** The texts of the project's text trims. */
fun texts(editor: MediaFragment) =
    editor.editorViewModel.decorationTrims.map { (it.source.decorationItem as DecorationTextItem).text }

/** A tap through the activity's window at ([fx], [fy]) of the text menu's decoration layer. */
fun tapLayer(textMenu: DecorationEditFragment, fx: Float, fy: Float) {
    val layer = textMenu.layoutDeco
    val at = IntArray(2).also { layer.getLocationInWindow(it) }
    val x = at[0] + layer.width * fx
    val y = at[1] + layer.height * fy
    val window = textMenu.requireActivity().window.decorView
    window.dispatchTouchEvent(MotionEvent.obtain(0L, 0L, MotionEvent.ACTION_DOWN, x, y, 0))
    window.dispatchTouchEvent(MotionEvent.obtain(0L, 10L, MotionEvent.ACTION_UP, x, y, 0))
    shadowOf(Looper.getMainLooper()).idle()
}

/** A drag through the activity's window on [view] of [layer], grabbed at ([fx], [fy]) of it and moved by (40, 20). */
fun dragInWindow(editor: MediaFragment, layer: View, view: View, fx: Float, fy: Float) {
    val at = IntArray(2).also { layer.getLocationInWindow(it) }
    val x = at[0] + view.x + view.width * fx
    val y = at[1] + view.y + view.height * fy
    val window = editor.requireActivity().window.decorView
    window.dispatchTouchEvent(MotionEvent.obtain(0L, 0L, MotionEvent.ACTION_DOWN, x, y, 0))
    window.dispatchTouchEvent(MotionEvent.obtain(0L, 10L, MotionEvent.ACTION_MOVE, x + 40f, y + 20f, 0))
}

/** A tap (down and up) at ([x], [y]) of the view, as a finger makes it. */
fun tapAt(view: View, x: Float, y: Float) {
    val now = SystemClock.uptimeMillis()
    view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0))
    view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0))
    shadowOf(Looper.getMainLooper()).idle()
}

/** A tap on [slider] at [fraction] of its track, low in the bar. */
fun tapSlider(slider: SeekBar, fraction: Float) {
    val y = slider.height - slider.paddingBottom / 2f
    val x = slider.paddingLeft + (slider.width - slider.paddingLeft - slider.paddingRight) * fraction
    slider.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0))
    slider.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0))
}

/** Taps the apply-to-all button in [view] (down and up, as its touch listener takes it). */
fun tapApplyAll(view: View) {
    val button = view.findViewById<View>(R.id.applyAllLayout)
    button.dispatchTouchEvent(MotionEvent.obtain(0L, 0L, MotionEvent.ACTION_DOWN, 0f, 0f, 0))
    button.dispatchTouchEvent(MotionEvent.obtain(0L, 0L, MotionEvent.ACTION_UP, 0f, 0f, 0))
    shadowOf(Looper.getMainLooper()).idle()
}

/** The view's place on screen. */
fun globalRect(view: View) = Rect().also { view.getGlobalVisibleRect(it) }

/** The video on screen: the surface's size centred in the preview's TextureView. */
fun videoRect(editor: MediaFragment): Rect {
    val preview = globalRect(editor.requireView().findViewById(R.id.gl_texture_view))
    val size = editor.editorViewModel.getSurfaceSize()
    val left = preview.centerX() - size.width / 2
    val top = preview.centerY() - size.height / 2
    return Rect(left, top, left + size.width, top + size.height)
}

/** Selects the trim [id] on the menu's timeline, as a long press on its bar reports it. */
fun selectOnTimeline(menu: SubMenuFragment<*>, id: Int) {
    val listener = TimelineNavigator3::class.java.getDeclaredMethod("getLayerTimelineListener")
        .apply { isAccessible = true }.invoke(menu.navigator!!) as TimelineNavigator3.TimelineListener
    listener.onSelectionChanged(true, id)
    shadowOf(Looper.getMainLooper()).idle()
}

/** Opens the sound menu's music list (with [effect], the sound effect list) on its first category; the list, once it shows its first sound. */
fun openSoundList(sound: AudioEditorFragment, effect: Boolean = false): () -> RecyclerView? {
    sound.onItemSelected(if (effect) EditorMenuItem.SoundEffectButton() else EditorMenuItem.MusicButton())
    val chooser = { sound.childFragmentManager.findFragmentByTag("AudioChooserFragment") }
    val category = {
        chooser()?.childFragmentManager?.fragments.orEmpty()
            .filter { it is SoundPickerTabFragment && it.arguments?.getInt("type") == if (effect) 3 else 2 }
            .flatMap { it.childFragmentManager.fragments }
            .firstOrNull { it is AudioCategoryFragment && it.view != null }
    }
    repeat(4) { idleUntil { category() != null } }
    category()!!.requireView().findViewById<View>(R.id.iv_up_first_thumbnail).performClick()
    val list = { chooser()?.childFragmentManager?.findFragmentByTag(AudioListFragment.TAG)?.view?.findViewById<RecyclerView>(R.id.rc_audio) }
    idleUntil { list()?.findViewHolderForAdapterPosition(0) != null }
    return list
}

/** Picks the music list's (with [effect], the sound effect list's) first sound from the sound menu; waits for its trim, and for the list to close unless [untilClosed] is false. */
fun pickFirstSound(editor: MediaFragment, sound: AudioEditorFragment, untilClosed: Boolean = true, effect: Boolean = false) {
    val count = editor.editorViewModel.audioTrims.size
    val list = openSoundList(sound, effect)
    val chooser = { sound.childFragmentManager.findFragmentByTag("AudioChooserFragment") }
    val row = list()!!.findViewHolderForAdapterPosition(0)!!.itemView
    val picked = (list()!!.adapter as SoundListAdapter).items!![0] as SoundViewModel
    row.findViewById<View>(R.id.titleLayout).performClick()
    idleUntil { picked.isSelected && picked.isReady() }
    row.findViewById<View>(R.id.iv_music_use).performClick()
    idleUntil { editor.editorViewModel.audioTrims.size > count }
    if (untilClosed) idleUntil { chooser() == null }
}

/** The app started at home (its store loads), the editor on a new project and the music list's first sound picked in its sound menu. */
fun openEditorWithSound(untilClosed: Boolean = true): Triple<MediaFragment, AudioEditorFragment, AudioTrim> {
    Robolectric.buildActivity(HomeActivity::class.java).setup()
    val editor = openLoadedEditor()
    val sound = openEditorMenu<AudioEditorFragment>(editor, EditorMenuType.SOUND)
    pickFirstSound(editor, sound, untilClosed)
    return Triple(editor, sound, editor.editorViewModel.audioTrims.single())
}

/** The fragments under [fm], their children's children included. */
fun allFragments(fm: FragmentManager): List<Fragment> =
    fm.fragments.flatMap { listOf(it) + if (it.isAdded) allFragments(it.childFragmentManager) else emptyList() }

/** The grid of the media picker page on screen under [host], once it shows its media. */
fun shownGrid(host: Fragment): RecyclerView? = allFragments(host.childFragmentManager)
    .filter { it.isResumed }
    .mapNotNull { it.view?.findViewById<RecyclerView>(R.id.media_list) }
    .firstOrNull { (it.adapter?.itemCount ?: 0) > 0 }

/** [list] laid out at a phone's size: the screens' placeholder layouts give their lists no size, and so no rows. */
fun laidOut(list: RecyclerView): RecyclerView {
    list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
    list.layout(0, 0, 1080, 1920)
    return list
}

/** The template [editor]'s media picker (opened by its page's use) takes the device's photo, and its compose opens the edit screen; that screen, once there. */
fun composeWithThePhoto(editor: EditorTemplateActivity): () -> SavedTemplateMainFragment? {
    val picker = { editor.supportFragmentManager.findFragmentByTag(TemplateVideoLoaderFragment.getLogTag()) }
    idleUntil { picker()?.isResumed == true }
    val photo = { shownGrid(picker()!!)?.let(::laidOut)?.let { grid -> (0 until grid.childCount).map { grid.getChildViewHolder(grid.getChildAt(it)) }.firstOrNull { it is VideoItemViewHolder } } }
    idleUntil { photo()?.itemView?.findViewById<View>(R.id.disableView)?.visibility == View.GONE }
    photo()!!.itemView.performClick()
    val compose = picker()!!.requireView().findViewById<View>(R.id.composite_button)
    idleUntil { editor.viewModel.trackReadySubject.value == true && compose.visibility == View.VISIBLE && compose.alpha == 1f }
    compose.performClick()
    return { editor.supportFragmentManager.findFragmentByTag("TemplateMainFragment") as SavedTemplateMainFragment? }
}

/** The style page of [textMenu]'s text editor, opened with its menu's Style item; the text editor. */
fun openTextStyle(textMenu: DecorationEditFragment): TextEditorFragment {
    val creator = textMenu.childFragmentManager.findFragmentByTag("TextCreatorFragment") as TextEditorFragment
    val style = creator.textMenuAdapter!!.menuItems().indexOfFirst { it is TextMenuItem.StyleMenuItem }
    creator.binding.rcMenu.scrollToPosition(style)
    shadowOf(Looper.getMainLooper()).idle()
    creator.binding.rcMenu.findViewHolderForAdapterPosition(style)!!.itemView.performClick()
    return creator
}

/** A video of 10 s, 1280x720, as the device's media store describes it. */
fun deviceVideo(): VideoItem {
    val file = File(ApplicationProvider.getApplicationContext<android.content.Context>().filesDir, "clip.mp4")
    file.writeBytes(ByteArray(16))
    val keys = mapOf(
        MediaMetadataRetriever.METADATA_KEY_DURATION to "10000",
        MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH to "1280",
        MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT to "720",
        MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION to "0",
        MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO to "yes",
        MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO to "yes"
    )
    val sources = listOf(
        DataSource.toDataSource(file.path),
        DataSource.toDataSource(ApplicationProvider.getApplicationContext(), Uri.fromFile(file))
    )
    for (source in sources) for ((key, value) in keys) ShadowMediaMetadataRetriever.addMetadata(source, key, value)
    return VideoItem(file.path, 10_000L, 1280, 720, 7L, MediaItemType.VIDEO)
}

/**
 * [deviceVideo] as a real file (10 s: a small picture and a tone), written by the machine's ffmpeg,
 * which the app's FFmpeg commands run with.
 */
fun realDeviceVideo(): VideoItem = deviceVideo().also {
    makeMedia(File(it.path), "-f", "lavfi", "-i", "color=c=blue:s=128x72:r=5:d=10", "-f", "lavfi", "-i", "sine=d=10", "-c:v", "mpeg4", "-c:a", "aac", "-shortest")
}

/** Writes [file] with the machine's ffmpeg from the given inputs and options (e.g. lavfi sources). */
fun makeMedia(file: File, vararg arguments: String) {
    val process = ProcessBuilder(listOf("ffmpeg", "-nostdin", "-y", "-v", "error") + arguments + file.path).redirectErrorStream(true).start()
    val output = process.inputStream.bufferedReader().readText()
    check(process.waitFor() == 0) { "ffmpeg failed: $output" }
}

/** The codecs of [file]'s streams as the machine's ffprobe reads them (e.g. ["aac"]). */
fun streamCodecs(file: File): List<String> {
    val process = ProcessBuilder("ffprobe", "-v", "error", "-show_entries", "stream=codec_name", "-of", "csv=p=0", file.path).start()
    return process.inputStream.bufferedReader().readLines().filter { it.isNotBlank() }.also { process.waitFor() }
}

/** EGL14's "no display/context/surface" objects, which a device's native class init sets. */
fun setEglNoObjects() {
    fun <T> none(type: Class<T>): T = type.getDeclaredConstructor(Long::class.javaPrimitiveType).apply { isAccessible = true }.newInstance(0L)
    EGL14::class.java.getField("EGL_NO_DISPLAY").set(null, none(EGLDisplay::class.java))
    EGL14::class.java.getField("EGL_NO_CONTEXT").set(null, none(EGLContext::class.java))
    EGL14::class.java.getField("EGL_NO_SURFACE").set(null, none(EGLSurface::class.java))
}

/** Runs [steps]; the exceptions that reached a thread's uncaught handler (on a phone, the end of the app's process) meanwhile. */
fun uncaughtDuring(steps: () -> Unit): List<Throwable> {
    val uncaught = CopyOnWriteArrayList<Throwable>()
    val before = Thread.getDefaultUncaughtExceptionHandler()
    Thread.setDefaultUncaughtExceptionHandler { _, e -> uncaught += e }
    try { steps() } finally { Thread.setDefaultUncaughtExceptionHandler(before) }
    return uncaught.toList()
}
