/*
 * Builds a short description of a segment whose image URL, when it contains the ad-server path
 * checked by isDfpUrl, gets an extra "&c=" query part from UID_RND. The part starts empty, so
 * imageUrl and summary return their base values until generateNextDfpUid is first called; each
 * later call replaces the part.
 */
package com.calravel.pma.common.rbm.data

import com.calravel.commons.lang.Randoms
import java.time.ZonedDateTime
import java.util.Date

class SegmentShortInfo(
    val internalId: Long,
    val title: String?,
    private val imageUrlBase: String?,
    val hasAudio: Boolean,
    val hasVideo: Boolean,
    val categories: Set<String>,
    val category: String?,
    val selected: Boolean,
    val _summary: String?,
    val startDate: ZonedDateTime?,
    val endDate: ZonedDateTime?,
    val airDate: Date?,
    val airDateLabel: String? = null
) {

    /**
     * Fixed at construction from imageUrlBase; when true, imageUrlBase is non-empty, so imageUrl
     * never concatenates onto null.
     */
    private val dfp: Boolean = isDfpUrl(imageUrlBase)
    private var dfpUidUrlPart: String = ""

    companion object {

        private const val TAG = "SegmentShortInfo"
        private val UID_RND = Randoms.onAlphabet("0123456789",9)

        internal fun isDfpUrl(str: String?): Boolean {
            return !str.isNullOrEmpty() && str.contains("pubads.g.doubleclick.net/gampad")
        }

        /**
         * The copy gets a fresh empty dfpUidUrlPart and recomputes dfp from its imageUrlBase, so
         * any generated UID is not carried over.
         */
        fun SegmentShortInfo.copy(
            internalId: Long = this.internalId,
            title: String? = this.title,
            imageUrlBase: String? = this.imageUrlBase,
            hasAudio: Boolean = this.hasAudio,
            hasVideo: Boolean = this.hasVideo,
            categories: Set<String> = this.categories,
            category: String? = this.category,
            selected: Boolean = this.selected,
            _summary: String? = this._summary,
            startDate: ZonedDateTime? = this.startDate,
            endDate: ZonedDateTime? = this.endDate,
            airDate: Date? = this.airDate,
            airDateLabel: String? = this.airDateLabel
        ): SegmentShortInfo {
            return SegmentShortInfo(
                internalId, title, imageUrlBase, hasAudio, hasVideo, categories, category,
                selected, _summary, startDate, endDate, airDate, airDateLabel
            )
        }

    }

    val imageUrl
        get() = if (dfp) imageUrlBase + dfpUidUrlPart else imageUrlBase

    /**
     * Keyed on the image URL, not on the summary text; a null _summary stays null.
     */
    val summary
        get() = if(dfp) _summary?.plus(dfpUidUrlPart) else _summary

    /**
     * Does nothing for non-ad URLs, leaving the suffix empty.
     */
    fun generateNextDfpUid() {
        if (dfp) {
            updateDfpUidUrlPart()
        }
    }

    private fun updateDfpUidUrlPart() {
        dfpUidUrlPart = "&c=${UID_RND.next()}"
    }

}
