/*
 * Checks the LocalDate extension functions from one fixed Wednesday: conversion to java.util.Date
 * and back, basic ISO formatting, day, month and year adjusters, arithmetic and comparisons.
 * Day-of-week adjusting is checked for both ISO and Sunday-first weeks. Month ends are checked for
 * leap and common Februaries.
 */
package com.calravel.common.ktx.kotlinx.datetime

import java.time.DayOfWeek
import kotlinx.datetime.LocalDate
import kotlinx.datetime.plus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class LocalDateKtTest {

    /**
     * 17 January 2024 is a Wednesday, since 1 January 2024 was a Monday. All expected dates below
     * count from it.
     */
    private val wednesday = LocalDate(2024, 1, 17)

    @Test
    fun datesConvertAdjustAndStep() {
        assertEquals(wednesday, wednesday.toJavaUtilDate().toKotlinLocalDate())
        @Suppress("DEPRECATION")
        assertEquals("20240117", wednesday.formatBasicIsoDate())
        // In a Monday-first week, the Monday of the week holding Wednesday the 17th is the 15th.
        assertEquals(LocalDate(2024, 1, 15), wednesday.adjustDayOfWeek(DayOfWeek.MONDAY))
        assertEquals(LocalDate(2024, 1, 1), wednesday.adjustFirstDayOfMonth())
        assertEquals(LocalDate(2024, 2, 1), wednesday.adjustNextMonth())
        assertEquals(LocalDate(2024, 1, 31), wednesday.adjustLastDayOfMonth())
        assertEquals(LocalDate(2024, 1, 1), wednesday.adjustFirstDayOfYear())
        assertEquals(LocalDate(2024, 12, 31), wednesday.adjustLastDayOfYear())
        assertEquals(LocalDate(2024, 1, 20), wednesday.plusDays(3))
        // Two weeks are 14 days, and 17 minus 14 gives the 3rd.
        assertEquals(LocalDate(2024, 1, 3), wednesday.minusWeeks(2))
        // Adding months keeps the day of month: January 17 plus 2 months is March 17.
        assertEquals(LocalDate(2024, 3, 17), wednesday.plusMonths(2))
        assertEquals(LocalDate(2023, 1, 17), wednesday.minusYears(1))
        assertEquals(LocalDate(2024, 4, 17), wednesday + 3.months)
        @Suppress("DEPRECATION")
        assertTrue(wednesday.plusDays(1).isAfter(wednesday) && wednesday.isBefore(wednesday.plusDays(1)))
    }

    @Test
    fun sundayFirstWeekKeepsTheDayInsideThatWeek() {
        // With Sunday as the first day, the week holding the 17th runs from Sunday the 14th to
        // Saturday the 20th.
        assertEquals(LocalDate(2024, 1, 14), wednesday.adjustDayOfWeek(DayOfWeek.SUNDAY, DayOfWeek.SUNDAY))
        assertEquals(LocalDate(2024, 1, 20), wednesday.adjustDayOfWeek(DayOfWeek.SATURDAY, DayOfWeek.SUNDAY))
        // In the ISO week the Sunday of that week comes after the Wednesday.
        assertEquals(LocalDate(2024, 1, 21), wednesday.adjustDayOfWeek(DayOfWeek.SUNDAY))
    }

    @Test
    fun lastDayOfLeapFebruary() {
        // 2024 is divisible by 4 and is not a century year, so its February has 29 days, while
        // 2023's has 28.
        assertEquals(LocalDate(2024, 2, 29), LocalDate(2024, 2, 10).adjustLastDayOfMonth())
        assertEquals(LocalDate(2023, 2, 28), LocalDate(2023, 2, 10).adjustLastDayOfMonth())
    }
}
