/*
 * Checks how a station reports its schedule source, streams and time zone, with the zone taken
 * from its name or else from a whole-hour UTC offset, under a clock fixed at noon UTC.
 */
package com.calravel.pma.common.rbm.data

import com.calravel.pma.common.rbm.entity.Station
import java.time.ZoneOffset
import kotlinx.datetime.Clock
import kotlinx.datetime.FixedOffsetTimeZone
import kotlinx.datetime.Instant
import kotlinx.datetime.LocalDateTime
import kotlinx.datetime.TimeZone
import kotlinx.datetime.UtcOffset
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class StationsTest {

    /**
     * Fixed at 12:00 UTC on 1 June 2024 so local times can be asserted exactly.
     */
    private val noon = object : Clock {
        override fun now() = Instant.parse("2024-06-01T12:00:00Z")
    }

    @Test
    fun stationScheduleStreamAndTime() {
        val station = Station("PBSSchedule", listOf("https://stream"), "America/Chicago", null)

        assertTrue(station.hasSchedule() && station.isSchedulePbs && station.hasStream())
        assertFalse(station.isScheduleRbm || station.isScheduleLive)
        assertEquals(TimeZone.of("America/Chicago"), station.ktxTimeZone)
        // Chicago keeps daylight time in June, UTC-5, so noon UTC reads as 07:00 local.
        assertEquals(LocalDateTime(2024, 6, 1, 7, 0), station.currentKtxLocalDateTime(noon))
        assertEquals("America/Chicago", station.currentJavaZdt().zone.id)
        assertEquals(station.currentJavaZdt().toLocalDate(), station.currentKtxLocalDate().let {
            java.time.LocalDate.of(it.year, it.monthNumber, it.dayOfMonth)
        })
    }

    @Test
    fun zoneFromHourOffsetWhenNoneIsNamed() {
        // With no zone name, the last argument of -5 gives a fixed UTC-5 zone, so noon UTC is
        // again 07:00.
        val station = Station("RBMSchedule", emptyList(), null, -5)

        assertEquals(FixedOffsetTimeZone(UtcOffset(hours = -5)), station.ktxTimeZone)
        assertEquals(LocalDateTime(2024, 6, 1, 7, 0), station.currentKtxLocalDateTime(noon))
        assertEquals(ZoneOffset.ofHours(-5), station.currentJavaZdt().zone)
        assertFalse(station.hasStream())
    }

    @Test
    fun scheduleSourceNoneOrNull() {
        assertFalse(Station("None", emptyList(), null, null).hasSchedule())
        assertFalse(Station("none", emptyList(), null, null).hasSchedule())
        // "None" and "none" both mean no schedule, while a null source still counts as having one.
        assertTrue(Station(null, emptyList(), null, null).hasSchedule())
    }
}
