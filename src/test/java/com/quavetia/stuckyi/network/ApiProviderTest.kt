package com.quavetia.stuckyi.network

import com.quavetia.stuckyi.data.api.StuckyiApi
import localapi.LocalApiServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test

/** The app's API client, built by ApiProvider on the base URL setting, against the local server. */
class ApiProviderTest {
    private lateinit var server: LocalApiServer
    private lateinit var api: StuckyiApi

    @Before
    fun setUp() {
        server = LocalApiServer.startForApp()
        api = ApiProvider().apply { initialize() }.createApi(StuckyiApi::class.java)
    }

    @After
    fun tearDown() {
        server.close()
    }

    @Test
    fun bannerOverviewComesFromTheServerTheSettingNames() {
        val response = api.bannerOverview("", "test", "").blockingGet()

        assertEquals(200, response.code())
        val overview = response.body()!!.result
        assertEquals(listOf(1L, 2L), overview.banners.map { it.id })
        assertTrue(EtagExtractor.getEtag(response).isNotEmpty())
    }

    @Test
    fun anUnchangedOverviewAnswers304WithNoBody() {
        val etag = EtagExtractor.getEtag(api.stickerOverview("", "test", "").blockingGet())

        val again = api.stickerOverview(etag, "test", "").blockingGet()

        assertEquals(304, again.code())
        assertEquals(null, again.body())
    }

    @Test
    fun storeOverviewParsesIntoTheAppModels() {
        val overview = api.storeOverview("", "test", "").blockingGet().body()!!.result

        assertEquals(2, overview.packages.size)
        assertNotNull(overview.packages.first().type)
    }
}
