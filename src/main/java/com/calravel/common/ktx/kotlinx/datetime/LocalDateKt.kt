package com.calravel.common.ktx.kotlinx.datetime

import java.text.SimpleDateFormat
import java.time.DayOfWeek
import java.util.Date
import java.util.Locale
import kotlinx.datetime.Clock
import kotlinx.datetime.DatePeriod
import kotlinx.datetime.DateTimeUnit
import kotlinx.datetime.LocalDate
import kotlinx.datetime.TimeZone
import kotlinx.datetime.format
import kotlinx.datetime.isoDayNumber
import kotlinx.datetime.minus
import kotlinx.datetime.plus
import kotlinx.datetime.toLocalDateTime

@Suppress("unused")
@Deprecated(
    message = "Marked for removal",
    replaceWith =
    ReplaceWith(
        "format(LocalDate.Formats.ISO_BASIC)",
        "kotlinx.datetime.format",
        "kotlinx.datetime.LocalDate"
    )
)
fun LocalDate.formatBasicIsoDate(): String {
    return format(LocalDate.Formats.ISO_BASIC)
}

fun java.util.Date.toKotlinLocalDate(): LocalDate {
    // SimpleDateFormat uses the JVM default time zone, so the calendar day taken from the instant
    // depends on that zone.
    val iso = createIsoDateFormat().format(this)
    return LocalDate.parse(iso)
}

fun LocalDate.toJavaUtilDate(): Date {
    val date = format(LocalDate.Formats.ISO)
    // The parsed Date is midnight of that day in the JVM default time zone.
    return createIsoDateFormat().parse(date) as Date
}

/**
 * A new instance is made on each call because SimpleDateFormat is not thread-safe. Locale.ROOT
 * keeps the output independent of the user's locale.
 */
private fun createIsoDateFormat(): SimpleDateFormat {
    return SimpleDateFormat("yyyy-MM-dd", Locale.ROOT)
}

/**
 * @param newDayOfWeek 'day of full week' to move to
 * @param firstDayOfWeek [DayOfWeek] which represents start of a week
 * @return [LocalDate] with the updated value for [DayOfWeek]
 */
fun LocalDate.adjustDayOfWeek(
    newDayOfWeek: DayOfWeek,
    firstDayOfWeek: DayOfWeek = DayOfWeek.MONDAY
): LocalDate {
    return if (firstDayOfWeek == DayOfWeek.MONDAY) {
        adjustDayOfWeekIso(newDayOfWeek)
    } else {
        val offset = 7 - firstDayOfWeek.isoDayNumber
        // Day numbers are shifted so firstDayOfWeek maps to 0, which keeps the result inside the
        // same week. The difference ranges from -6 to 6. For a Sunday start the offset is 0.
        // Moving a Wednesday (3) to Sunday (7 % 7 = 0) gives -3, which is the Sunday before.
        val diff = (newDayOfWeek.isoDayNumber + offset) % 7 - (dayOfWeek.isoDayNumber + offset) % 7
        plus(diff, DateTimeUnit.DAY)
    }
}

/**
 * @param new 'day of full week' to move to
 * @return [LocalDate] with adjusted day of week
 */
fun LocalDate.adjustDayOfWeekIso(new: DayOfWeek): LocalDate {
    // This works in the ISO week, which starts on Monday, so the increment ranges from -6 to 6.
    // For example, moving a Friday (5) to Monday (1) adds -4 days.
    val increment = new.isoDayNumber - dayOfWeek.isoDayNumber
    return plus(increment, DateTimeUnit.DAY)
}

/**
 * @return [LocalDate] with the first day of the month
 */
fun LocalDate.adjustFirstDayOfMonth(): LocalDate {
    return LocalDate(year, month, 1)
}

/**
 * @return [LocalDate] with the first day of the following month
 */
fun LocalDate.adjustNextMonth(): LocalDate {
    // Starting from day 1 means adding a month lands on day 1 of the next month without clamping.
    return adjustFirstDayOfMonth().plus(1, DateTimeUnit.MONTH)
}

/**
 * @return [LocalDate] with the last day for the month
 */
fun LocalDate.adjustLastDayOfMonth(): LocalDate {
    // Stepping back one day from the next month gives 28 to 31 days, leap-year February included.
    return adjustNextMonth().minus(1, DateTimeUnit.DAY)
}

/**
 * @return [LocalDate] with the first day for the current year
 */
fun LocalDate.adjustFirstDayOfYear(): LocalDate {
    return LocalDate(year, 1, 1)
}

/**
 * @return [LocalDate] with the last day for the current year
 */
fun LocalDate.adjustLastDayOfYear(): LocalDate {
    return LocalDate(year, 12, 31)
}

/**
 * Represents number of months for the period
 */
val Int.months: DatePeriod
    get() = DatePeriod(months = this)

// region extensions Joda LocalDate

fun LocalDate.minusDays(value: Int): LocalDate = minus(value, DateTimeUnit.DAY)

fun LocalDate.minusWeeks(value: Int): LocalDate = minus(value, DateTimeUnit.WEEK)

fun LocalDate.minusMonths(value: Int): LocalDate = minus(value, DateTimeUnit.MONTH)

fun LocalDate.minusYears(value: Int): LocalDate = minus(value, DateTimeUnit.YEAR)

fun LocalDate.plusDays(value: Int): LocalDate = plus(value, DateTimeUnit.DAY)

fun LocalDate.plusWeeks(value: Int): LocalDate = plus(value, DateTimeUnit.WEEK)

fun LocalDate.plusMonths(value: Int): LocalDate = plus(value, DateTimeUnit.MONTH)

fun LocalDate.plusYears(value: Int): LocalDate = plus(value, DateTimeUnit.YEAR)

/**
 * The system default zone is read on each call, so "today" follows zone changes.
 */
fun LocalDate.Companion.now(): LocalDate = Clock.System.now().toLocalDateTime(TimeZone.currentSystemDefault()).date

@Deprecated(message = "Use compareTo", ReplaceWith("this > that"))
@Suppress("NOTHING_TO_INLINE")
inline fun LocalDate.isAfter(that: LocalDate): Boolean {
    return compareTo(that) > 0
}

@Deprecated(message = "Use compareTo", ReplaceWith("this < that"))
@Suppress("NOTHING_TO_INLINE")
inline fun LocalDate.isBefore(that: LocalDate): Boolean {
    return compareTo(that) < 0
}

@Deprecated(message = "Use compareTo", ReplaceWith("this == that"))
@Suppress("NOTHING_TO_INLINE")
inline fun LocalDate.isEqual(that: LocalDate): Boolean {
    return this == that
}

// endregion
