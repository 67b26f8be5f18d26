package com.calravel.pma.common.rbm.data

import com.calravel.common.ktx.kotlinx.datetime.toJavaUtilDate
import com.calravel.pma.common.rbm.entity.Program
import com.calravel.pma.common.rbm.entity.Schedule
import java.time.LocalDateTime
import java.time.LocalTime
import java.time.format.DateTimeFormatterBuilder
import java.time.format.DateTimeParseException
import java.time.temporal.ChronoField
import java.util.Date
import java.util.Locale
import kotlinx.datetime.LocalDate
import kotlinx.datetime.TimeZone
import kotlinx.datetime.toInstant
import kotlinx.datetime.toJavaLocalDate
import kotlinx.datetime.toKotlinLocalDateTime

/**
 * Throws IllegalStateException when startTime is null; callers must only use this on schedules
 * that have a start time.
 */
fun Schedule.startJavaLocalTime() = parseLocalTime(checkNotNull(startTime))

fun Schedule.startJavaLocalDayTime() = day.toJavaLocalDate() //
    .atTime(startJavaLocalTime())

/**
 * The local day and time are resolved in the given zone, so a time that a DST change skips or
 * repeats is shifted or picked by kotlinx-datetime's rules.
 */
fun Schedule.startKtxInstant(timeZone: TimeZone) =
    startJavaLocalDayTime().toKotlinLocalDateTime() //
        .toInstant(timeZone)

fun Schedule.endJavaLocalTime() = parseLocalTime(checkNotNull(endTime))

fun Schedule.endJavaLocalDateTime(): LocalDateTime {
    val endJavaLocalTime = endJavaLocalTime()
    val day = day.toJavaLocalDate()
    // An end time of exactly midnight means the end of the schedule's day, so it becomes the start
    // of the next day; otherwise a 23:00 to 00:00 slot would end before it starts.
    return if (endJavaLocalTime.toSecondOfDay() == 0) {
        day.plusDays(1)
            .atStartOfDay()
    } else {
        day.atTime(endJavaLocalTime)
    }
}

fun Schedule.endKtxInstant(timeZone: TimeZone) = endJavaLocalDateTime() //
    .toKotlinLocalDateTime() //
    .toInstant(timeZone)

val Schedule.blocked: Boolean
    get() = program?.mediaType == Program.MediaType.BLOCKED

//region time parsing

/**
 * Tries to parse java.time.LocalTime default way '[h]H:[m]m:[s]s[.S+]' first. If it fails,
 * uses custom DateTimeFormatter for java.time
 */
fun parseLocalTime(timeString: String): LocalTime {
    try {
        return LocalTime.parse(timeString)
    } catch (_: DateTimeParseException) {
        // LocalTime does not have default formatters for time strings like '5:00:00 am'.
        // Exception is thrown in that case and custom formatter should be used
    }
    // Accepts forms like "5:0:0", "5:00:00 am" or "5:00:00pm"; the text map only knows lowercase
    // "am" and "pm". A failure here propagates as DateTimeParseException.
    return LocalTime.parse(timeString, timeFormatter)
}

private val timeFormatter =
    DateTimeFormatterBuilder()
        .appendPattern("h:m:s[[ ]a]") //  h:m:s required, am/pm part of pattern optional
        .optionalStart()
        .appendPattern("[ ]")
        .appendText(ChronoField.AMPM_OF_DAY, mapOf(0L to "am", 1L to "pm"))
        .optionalEnd()
        .toFormatter(Locale.ROOT)

//endregion
//region legacy date conversions

/**
 * Goes through the "yyyy-MM-dd" text form, so the resulting Date is midnight of that day in the
 * JVM default time zone.
 */
fun LocalDate.toJavaDate(): Date = toJavaUtilDate()

//endregion
