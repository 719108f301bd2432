/*
 * Checks that an in-memory Room database of AppDatabase stores splash and sticker rows through its
 * DAOs and reads them back. Each test builds its own database, allows queries on the main thread
 * so the DAO calls can run inline, and closes it at the end.
 */
package com.quavetia.stuckyi.data.local

import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import com.quavetia.stuckyi.data.api.model.StickerV2View
import com.quavetia.stuckyi.data.local.model.LinkType
import com.quavetia.stuckyi.data.local.model.PopupType
import com.quavetia.stuckyi.data.local.model.Splash
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The database that Room finds as AppDatabase_Impl opens, and a DAO stores and reads its rows. */
@RunWith(RobolectricTestRunner::class)
class AppDatabaseTest {

    @Test
    fun splashesAreStoredAndReadBack() {
        val db = Room.inMemoryDatabaseBuilder(ApplicationProvider.getApplicationContext(), AppDatabase::class.java)
            .allowMainThreadQueries().build()
        val dao = db.splashDao()
        fun splash(id: Long) = Splash(id, "https://example.invalid/$id", LinkType.EXTERNAL, "m$id", null, null, "t$id", PopupType.FULL_SPLASH, 1, 3, null, null)
        // The rows go in out of id order, and the check below compares ids as a set, so it holds
        // whatever order getSplashes returns.
        dao.insertSplashes(listOf(splash(2), splash(1)))

        val stored = dao.getSplashes()
        assertEquals(2, dao.getSplashCount())
        assertEquals(setOf(1L, 2L), stored.map { it.id }.toSet())
        // Both rows share the link and popup type, so first() works whichever row comes back
        // first.
        assertEquals(LinkType.EXTERNAL, stored.first().linkType)
        assertEquals(PopupType.FULL_SPLASH, stored.first().type)
        db.close()
    }

    @Test
    fun aStickerWithoutTypeIsStoredAndReadBackAsNone() {
        val db = Room.inMemoryDatabaseBuilder(ApplicationProvider.getApplicationContext(), AppDatabase::class.java)
            .allowMainThreadQueries().build()
        val sticker = StickerV2View().apply { stickerId = 7; name = "s7" }
        db.stickerDao().insertStickerViews(listOf(sticker))

        val stored = db.stickerDao().loadStickerViewsByIds(listOf(7L)).blockingGet()
        assertEquals(listOf("s7"), stored.map { it.name })
        // The sticker's type is never set above, so the row read back must carry NONE.
        assertEquals(StickerV2View.EncryptType.NONE, stored.first().stickerType)
        db.close()
    }
}
