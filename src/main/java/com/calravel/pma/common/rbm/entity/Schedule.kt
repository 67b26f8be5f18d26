package com.calravel.pma.common.rbm.entity

import kotlinx.datetime.LocalDate

/**
 * One slot of a station's schedule; the times are text in the forms that parseLocalTime reads.
 */
data class Schedule(
    val day: LocalDate,
    val startTime: String?,
    val endTime: String?,
    val program: Program?
)
