package pl.velnetra.awo.offline

import org.robolectric.RuntimeEnvironment
import app.bridge.DownloadProgress
import app.bridge.PageInfo
import app.bridge.RecordSaveAction
import app.support.PackNames
import app.support.PackRequest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The rules the pack jobs rest on: reading pack links and throttling download progress. */
@RunWith(RobolectricTestRunner::class)
class PackRulesTest {
    @Test
    fun awoLinkCarriesIdNameAndPackUrls() {
        val request = PackRequest.parse(" awo://pack/abc_12-3?name=Trip%20map&url=https%3A%2F%2Fa.example%2Fpack%2Fabc_12-3&url=http%3A%2F%2F10.0.0.2%3A8040%2Fpack%2Fabc_12-3 ")
        assertEquals("abc_12-3", request.id)
        assertEquals("Trip map", request.name)
        assertEquals(listOf("https://a.example/pack/abc_12-3", "http://10.0.0.2:8040/pack/abc_12-3"), request.urls)
        assertEquals("10.0.0.2:8040", PackNames.hostOf(request.urls[1]))
    }

    @Test
    fun httpsLinkIsItsOwnPackUrl() {
        // An https link is its own pack URL: the query and the #top fragment are dropped from it,
        // while name is still read from the query.
        val request = PackRequest.parse("https://packs.example/pack/abcdef12?name=Map#top")
        assertEquals("abcdef12", request.id)
        assertEquals("Map", request.name)
        assertEquals(listOf("https://packs.example/pack/abcdef12"), request.urls)
        // Without a name parameter the name is null, not empty.
        assertNull(PackRequest.parse("https://packs.example/pack/abcdef12").name)
    }

    @Test
    fun malformedLinksAreRefusedWithTheirReason() {
        // The messages show the order of the checks: the link's shape first, then the id, then
        // whether any url is given, then each url's scheme. So "ab" passes the shape but fails the
        // id, while "../etc" is refused as no pack link at all.
        val reasons = listOf(
            "awo://status?x=1" to "Not a pack link: awo://status?x=1",
            "awo:pack" to "Not a pack link: awo:pack",
            "https://packs.example/pack/a/b" to "Not a pack link: https://packs.example/pack/a/b",
            "ftp://packs.example/pack/abcdef12" to "Not a pack link: ftp://packs.example/pack/abcdef12",
            "awo://pack/ab?url=https%3A%2F%2Fa.example%2F" to "Bad pack id: ab",
            "awo://pack/../etc?url=https%3A%2F%2Fa.example%2F" to "Not a pack link: awo://pack/../etc?url=https%3A%2F%2Fa.example%2F",
            "awo://pack/abcdef12" to "The link names no pack server",
            "awo://pack/abcdef12?url=file%3A%2F%2F%2Fsdcard%2Fx" to "Bad pack address: file:///sdcard/x",
        )
        for ((link, reason) in reasons) {
            // The link is the assertion message, so a failure names the link that broke.
            assertEquals(link, reason, assertThrows(PackRequest.Exception::class.java) { PackRequest.parse(link) }.message)
        }
    }

    @Test
    fun progressReachesTheRowAtMostEvery200msUntilItEnds() {
        // The app's own cache from appComponent, so the test sees the same flow the UI reads.
        val cache = (RuntimeEnvironment.getApplication() as AwoApp).appComponent.packCache
        val rows = listOf(row("a1b2c3d4"), row("other123"))
        // Seeds the flow directly with two rows; only the first is updated below.
        cache.pagesFlow.value = rows
        // The first report passes: the first row gets 10 of 100 and the other row stays the very
        // same object.
        RecordSaveAction(cache, "a1b2c3d4", 1).invoke(DownloadProgress(10, 100))
        val first = cache.pagesFlow.value
        assertEquals(10L, first[0].progress!!.downloaded)
        assertSame(rows[1], first[1])

        // A second report within 200 ms leaves the list untouched (assertSame) but still records
        // 50 bytes in progressMap.
        RecordSaveAction(cache, "a1b2c3d4", 1).invoke(DownloadProgress(50, 100))
        assertSame(first, cache.pagesFlow.value)
        assertEquals(50L, cache.progressMap["a1b2c3d4"]!!.downloaded)

        // A report with downloaded equal to total goes through despite the interval, and the row
        // keeps its title.
        RecordSaveAction(cache, "a1b2c3d4", 1).invoke(DownloadProgress(100, 100))
        assertEquals(100L, cache.pagesFlow.value[0].progress!!.downloaded)
        assertEquals("Name", cache.pagesFlow.value[0].title)
    }

    /**
     * A row with the given id, title "Name" and a pack URL for that id; the remaining fields are
     * zero, null or false.
     */
    private fun row(id: String) = PageInfo(id, "Name", "https://a.example/pack/$id", 0L, null, null, 0L, false, null, 0L, null)
}
