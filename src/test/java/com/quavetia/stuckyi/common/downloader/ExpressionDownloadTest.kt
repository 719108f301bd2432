package com.quavetia.stuckyi.common.downloader

import com.quavetia.stuckyi.idleUntil
import com.quavetia.stuckyi.presentation.editor.ShadowBitmapFactoryResource
import com.quavetia.stuckyi.presentation.editor.ShadowExifInterface
import com.quavetia.stuckyi.presentation.home.HomeActivity
import io.reactivex.Maybe
import java.io.File
import java.util.concurrent.CopyOnWriteArrayList
import localapi.LocalApiServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The app's content downloader on the API's expressions (stand-in server). */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowExifInterface::class, ShadowBitmapFactoryResource::class])
class ExpressionDownloadTest {

    private val server = LocalApiServer.startForApp()

    @After
    fun closeServer() = server.close()

    /**
     * Two pages asking the app's downloader for one expression at once (as the home screen's pack
     * load and its automatic download do) both get it unpacked, with no error. The two overlap only
     * at times, so the pair is asked for again on a removed folder some rounds over.
     */
    @Test
    fun twoRequestsOfOneExpressionAtOnceBothUnpackIt() {
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get().homeViewModel
        // The home screen stores the API's expressions (and their CDN prefix) 2 s after the store's overview and downloads them.
        val packs = home.expressionRepository.getTextAnimationPackSubject()
        idleUntil { packs.value?.firstOrNull()?.items?.getOrNull(1)?.animationType != null }
        val view = packs.value!!.first().items[1].expressionView
        val folder = File(ContentDownloader.expressionPath(view.folderName!!))
        idleUntil { folder.list()?.none { it.endsWith(".zip") } == true }

        repeat(20) {
            folder.deleteRecursively()
            val errors = CopyOnWriteArrayList<Throwable>()
            val requests = List(2) { home.stickerDownloader.downloadExpression(view.id, view.file!!, view.folderName!!, null, null) { errors.add(it) } }
            assertEquals(listOf(view.id, view.id), Maybe.merge(requests).toList().blockingGet())
            assertEquals(emptyList<Throwable>(), errors)
            assertTrue(File(folder, "expression.json").length() > 0)
        }
    }
}
