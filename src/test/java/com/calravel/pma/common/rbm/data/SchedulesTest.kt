/*
 * Checks that a schedule's clock-time strings on a fixed day become Java date-times and zoned
 * instants, that a midnight end rolls over to the next day, and that time parsing takes 24-hour
 * and am/pm forms but rejects malformed ones.
 */
package com.calravel.pma.common.rbm.data

import com.calravel.common.ktx.kotlinx.datetime.toKotlinLocalDate
import com.calravel.pma.common.rbm.entity.Program
import com.calravel.pma.common.rbm.entity.Schedule
import java.time.LocalDateTime
import java.time.LocalTime
import java.time.format.DateTimeParseException
import kotlinx.datetime.Instant
import kotlinx.datetime.LocalDate
import kotlinx.datetime.TimeZone
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class SchedulesTest {

    private val day = LocalDate(2024, 3, 5)

    @Test
    fun scheduleTimesInAZone() {
        val schedule = Schedule(day, "20:30:00", "21:00:00", Program(Program.MediaType.BLOCKED))
        val newYork = TimeZone.of("America/New_York")

        assertEquals(LocalDateTime.of(2024, 3, 5, 20, 30), schedule.startJavaLocalDayTime())
        // 5 March 2024 falls before the US daylight-time switch on 10 March, so New York is UTC-5
        // and 20:30 local is 01:30 UTC on the 6th.
        assertEquals(Instant.parse("2024-03-06T01:30:00Z"), schedule.startKtxInstant(newYork))
        assertEquals(Instant.parse("2024-03-06T02:00:00Z"), schedule.endKtxInstant(newYork))
        assertTrue(schedule.blocked)
        assertFalse(schedule.copy(program = null).blocked)
        assertEquals(day, day.toJavaDate().toKotlinLocalDate())
    }

    @Test
    fun endOfMidnightIsTheNextDay() {
        val schedule = Schedule(day, "23:00:00", "00:00:00", null)
        // An end of 00:00 that comes before the 23:00 start must resolve to 00:00 on 6 March.
        assertEquals(LocalDateTime.of(2024, 3, 6, 0, 0), schedule.endJavaLocalDateTime())
    }

    @Test
    fun parsesTwelveHourTimesAndRejectsMalformedOnes() {
        assertEquals(LocalTime.of(17, 0), parseLocalTime("5:00:00 pm"))
        assertEquals(LocalTime.of(5, 0), parseLocalTime("5:00:00am"))
        assertEquals(LocalTime.of(17, 0), parseLocalTime("17:00"))
        try {
            parseLocalTime("5 pm")
            // The catch takes only DateTimeParseException, so this error, reached only when the
            // parse succeeds, fails the test.
            throw AssertionError("parsed a malformed time")
        } catch (_: DateTimeParseException) {
        }
    }
}
