/*
 * Works out an evening offer window from the local day of week and hour, and how many seconds
 * remain in it. Each function reads a fresh Calendar, so results follow the device clock and time
 * zone.
 */
package app.norrizo.billing

import java.util.Calendar

// Friday to Sunday the evening window starts earlier and ends later
fun getEveningStart() = if (Calendar.getInstance()[Calendar.DAY_OF_WEEK].let { dayOfWeek ->
        dayOfWeek == Calendar.SATURDAY || dayOfWeek == Calendar.SUNDAY || dayOfWeek == Calendar.FRIDAY
    }) 19 else 20

fun getEveningEnd() = if (Calendar.getInstance()[Calendar.DAY_OF_WEEK].let { dayOfWeek ->
        dayOfWeek == Calendar.SATURDAY || dayOfWeek == Calendar.SUNDAY || dayOfWeek == Calendar.FRIDAY
    }) 22 else 21

/**
 * Counts down to the start of the end hour while the current hour is inside the inclusive window,
 * else returns -1; e.g. a weekday at 20:30:00 gives 21*3600 - (20*3600 + 1800) = 1800.
 */
fun secsTillOfferEnd() = Calendar.getInstance().let { calendar ->
    calendar[Calendar.HOUR_OF_DAY].let { currHour ->
        if (currHour <= getEveningEnd() && currHour >= getEveningStart()) {
            getEveningEnd() * 3600 - (calendar[Calendar.HOUR_OF_DAY] * 3600 +
                    calendar[Calendar.MINUTE] * 60 + calendar[Calendar.SECOND])
        } else -1
    }
}
