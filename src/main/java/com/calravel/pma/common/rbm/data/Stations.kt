@file:JvmName("Stations")

package com.calravel.pma.common.rbm.data

import com.calravel.pma.common.rbm.entity.Station
import java.time.ZonedDateTime
import kotlinx.datetime.Clock
import kotlinx.datetime.FixedOffsetTimeZone
import kotlinx.datetime.LocalDateTime
import kotlinx.datetime.TimeZone
import kotlinx.datetime.UtcOffset
import kotlinx.datetime.toJavaZoneId
import kotlinx.datetime.toLocalDateTime

//region "Schedule live", "Schedule RBM"

fun Station.hasSchedule(): Boolean {
    // Any value other than "None", including null, counts as having a schedule.
    return !scheduleLiveSource.equals("None", ignoreCase = true)
}

val Station.isSchedulePbs
    get() = scheduleLiveSource.equals("PBSSchedule", ignoreCase = true)

val Station.isScheduleRbm
    get() = scheduleLiveSource.equals("RBMSchedule", ignoreCase = true)

val Station.isScheduleLive
    get() = scheduleLiveSource.equals("LiveSchedule", ignoreCase = true)

//endregion

fun Station.hasStream() = streams.isNotEmpty()

//region kotlinx-datetime

// Named zone first, otherwise a fixed offset given in hours
val Station.ktxTimeZone: TimeZone?
    get() = timeZone
        ?.let(TimeZone::of)
        ?: timeZoneOffset?.let { FixedOffsetTimeZone(UtcOffset(hours = it)) }

/**
 * Falls back to the device's zone when the station has neither a zone name nor an offset.
 */
fun Station.currentKtxLocalDate() =
    Clock.System.now()
        .toLocalDateTime(ktxTimeZone ?: TimeZone.currentSystemDefault())
        .date

/**
 * Current wall-clock time LocalDateTime in station's time zone.
 */
@JvmOverloads
inline fun Station.currentKtxLocalDateTime(
    clock: Clock = Clock.System,
    // only invoked when the station has no time zone of its own
    fallbackTimeZone: () -> TimeZone = TimeZone.Companion::currentSystemDefault
): LocalDateTime {
    // Passing a fixed clock makes the result deterministic for tests.
    return clock.now().toLocalDateTime(ktxTimeZone ?: fallbackTimeZone())
}

//endregion

//region java.time

fun Station.currentJavaZdt(): ZonedDateTime =
    ZonedDateTime.now((ktxTimeZone ?: TimeZone.currentSystemDefault()).toJavaZoneId())

//endregion
