package com.calravel.pma.common.rbm.entity

/**
 * @param timeZoneOffset hours from UTC, used when [timeZone] names no zone
 */
data class Station(
    val scheduleLiveSource: String?,
    val streams: List<String>,
    val timeZone: String?,
    val timeZoneOffset: Int?
)
