/*
 * Provides day and month boundaries and the text formats for dates and amounts.
 * Calendar.getInstance uses the default time zone and locale, so every boundary is local midnight.
 */
package com.example.ui.util

import java.text.SimpleDateFormat
import java.util.*

object FormatHelper {
    // Gives midnight daysAgo days back. Subtracting from DAY_OF_YEAR rolls over months and years,
    // so one day before 1 January is 31 December.
    private fun startOfDay(daysAgo: Int = 0): Calendar = Calendar.getInstance().apply {
        add(Calendar.DAY_OF_YEAR, -daysAgo)
        set(Calendar.HOUR_OF_DAY, 0)
        set(Calendar.MINUTE, 0)
        set(Calendar.SECOND, 0)
        set(Calendar.MILLISECOND, 0)
    }

    fun getStartOfToday(): Long = startOfDay().timeInMillis

    // Midnight of the first of the month, e.g. any time on 17 March gives 1 March 00:00.
    fun getStartOfCurrentMonth(): Long = startOfDay().apply { set(Calendar.DAY_OF_MONTH, 1) }.timeInMillis

    fun getCurrentDayOfMonth(): Int = Calendar.getInstance().get(Calendar.DAY_OF_MONTH)

    /** "اليوم" and "أمس" for today and yesterday, the date for any other day. */
    fun formatDateGroup(timestamp: Long): String = when {
        timestamp >= getStartOfToday() -> "اليوم"
        timestamp >= startOfDay(1).timeInMillis -> "أمس"
        else -> SimpleDateFormat("dd/MM/yyyy", Locale.US).format(Date(timestamp))
    }

    // Locale.US keeps a decimal point and Latin digits on every device, e.g. 40.0 becomes "40.00"
    // followed by a space and the currency.
    fun formatAmount(amount: Double, currency: String): String = String.format(Locale.US, "%.2f %s", amount, currency)
}
