/*
 * Checks that generateNextDfpUid appends a fresh nine-digit c parameter to a segment's image URL
 * and summary when that URL is the ad request address, and leaves other segments untouched.
 */
package com.calravel.pma.common.rbm.data

import com.calravel.pma.common.rbm.data.SegmentShortInfo.Companion.copy
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class SegmentShortInfoTest {

    private val adUrl = "https://pubads.g.doubleclick.net/gampad/ad?iu=/1/unit"

    private fun segment(imageUrl: String) = SegmentShortInfo(
        1, "Title", imageUrl, hasAudio = false, hasVideo = true, categories = emptySet(),
        category = null, selected = false, _summary = "summary", startDate = null,
        endDate = null, airDate = null
    )

    @Test
    fun adUrlGetsANewCacheBusterOnEachGeneration() {
        val segment = segment(adUrl)
        assertEquals(adUrl, segment.imageUrl)

        segment.generateNextDfpUid()
        val first = segment.imageUrl
        assertTrue(first, first!!.matches(Regex(Regex.escape(adUrl) + "&c=\\d{9}")))
        // The summary gains the same suffix as the URL, for example "summary&c=123456789".
        assertEquals("summary" + first.removePrefix(adUrl), segment.summary)

        segment.generateNextDfpUid()
        assertNotEquals(first, segment.imageUrl)
        // A copy is expected to carry the bare ad URL, without the last suffix.
        assertEquals(adUrl, segment.copy(title = "Other").imageUrl)
    }

    @Test
    fun otherUrlsStayAsTheyAre() {
        val segment = segment("https://example.org/image.png")
        segment.generateNextDfpUid()
        assertEquals("https://example.org/image.png", segment.imageUrl)
        assertEquals("summary", segment.summary)
    }
}
