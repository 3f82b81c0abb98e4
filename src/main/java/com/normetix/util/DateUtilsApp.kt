/*
 * Converts between epoch seconds, epoch milliseconds, formatted text and Calendar or Date values,
 * and answers day-relative questions such as today, yesterday, start or end of a day, and the
 * current week or month range. Most methods build a fresh Calendar in the default zone. When
 * parsing or conversion throws, most methods print the stack trace and fall back to the current
 * time, zero or the input text instead of rethrowing. parseDate is the entry point for mixed
 * input: it sends JSON objects with "sec" and numeric text through getDateFromSecond, and other
 * text through getDateFromString with a pattern picked by the characters present. Formatters
 * passed in are mutated (their zone is set), so callers sharing one SimpleDateFormat see that
 * change.
 */
package com.normetix.util

import android.text.TextUtils
import android.text.format.DateUtils
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.HashMap
import java.util.Locale
import java.util.TimeZone
import kotlin.text.contains
import kotlin.text.equals
import org.json.JSONArray
import org.json.JSONObject
import org.json.JSONTokener

object DateUtilsApp {
    /**
     * Epoch milliseconds do not depend on the Calendar's zone; 0 is returned only if creating the
     * Calendar throws.
     */
    fun getCurrentDateTimeMS(): Long {
        try {
            val calendar = Calendar.getInstance()
            return calendar.timeInMillis
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return 0
    }

    /**
     * Gives the same instant as getCurrentDateTimeMS, because timeInMillis is zone independent.
     */
    fun getUtcCurrentDateTimeMS(): Long {
        try {
            val calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"))
            return calendar.timeInMillis
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return 0
    }

    /**
     * The text is read as seconds and multiplied by 1000, e.g. "1700000000" becomes 1700000000000
     * ms; empty or non-numeric text leaves the calendar at the current time.
     */
    fun getCalenderFromSecond(dateTimeSecond: String): Calendar {
        val calendar = Calendar.getInstance()
        try {
            if (!TextUtils.isEmpty(dateTimeSecond)) {
                calendar.timeInMillis = dateTimeSecond.toLong() * 1000
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return calendar
    }

    /**
     * Same seconds conversion as getCalenderFromSecond, returned as a Date; bad input yields the
     * current time.
     */
    fun getDateFromSecond(dateTimeSecond: String): Date {
        val calendar = Calendar.getInstance()
        try {
            if (!TextUtils.isEmpty(dateTimeSecond)) {
                calendar.timeInMillis = dateTimeSecond.toLong() * 1000
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return calendar.time
    }

    /**
     * Sets the formatter's zone to UTC and leaves it there for later uses of that instance; a null
     * date gives "", and a formatting exception gives the Date's own toString.
     */
    fun getUTCFormattedDateTimeString(sdf: SimpleDateFormat, date: Date?): String {
        return try {
            if (date == null) return ""
            sdf.timeZone = TimeZone.getTimeZone("UTC")
            sdf.format(date)
        } catch (e: Exception) {
            date!!.toString()
        }
    }

    /**
     * Formats in whatever zone the formatter already carries; a null date gives "".
     */
    fun getFormattedDateTimeString(sdf: SimpleDateFormat, date: Date?): String {
        return try {
            if (date == null) "" else sdf.format(date)
        } catch (e: Exception) {
            date!!.toString()
        }
    }

    /**
     * Non-numeric text is returned unchanged, e.g. "abc" yields "abc".
     */
    fun getFormattedDateTimeString(sdf: SimpleDateFormat, dateTimeSecond: String): String {
        val calendar = Calendar.getInstance()
        try {
            calendar.timeInMillis = dateTimeSecond.toLong() * 1000
            return sdf.format(calendar.time)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return dateTimeSecond
    }

    /**
     * Text that fails to parse leaves the calendar at the current time.
     */
    fun getCalenderFromString(sdf: SimpleDateFormat, dateTimeString: String): Calendar {
        val calendar = Calendar.getInstance()
        try {
            calendar.time = sdf.parse(dateTimeString)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return calendar
    }

    /**
     * A text with a time of day is read as UTC (a date alone as a local day), then formatted in
     * the default zone and parsed back. The passed formatter is left in the default zone. On
     * failure the current time is returned.
     */
    fun getDateFromString(sdf: SimpleDateFormat, dateTimeString: String): Date {
        val calendar = Calendar.getInstance()
        try {
            // Only an uppercase H triggers UTC, so a 12-hour pattern using "hh" keeps the
            // formatter's existing zone.
            if (sdf.toPattern().contains("H")) sdf.timeZone = TimeZone.getTimeZone("UTC")
            // If a later step throws, this parsed value is what gets returned.
            calendar.time = sdf.parse(dateTimeString)

            // Convert UTC to local time zone.
            val formattedDate = sdf.parse(dateTimeString)
            sdf.timeZone = TimeZone.getDefault() // Set to system default
            // Formatting and parsing in the same default zone gives back the same instant when the
            // pattern keeps every parsed field. Patterns ending in Z take the offset from the
            // text, so the zone only changes the result for patterns without an offset.
            calendar.time = sdf.parse(sdf.format(formattedDate)) // Format in local time zone and parse back
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return calendar.time
    }

    /**
     * Compares year and day-of-year against now minus one calendar day, so on the first day of a
     * year a stamp from the last day of the previous year still matches.
     */
    fun isYesterday(dateTimeMS: Long): Boolean {
        val msgTime = Calendar.getInstance()
        msgTime.timeInMillis = dateTimeMS
        val now = Calendar.getInstance()
        now.add(Calendar.DATE, -1)
        return now[Calendar.YEAR] == msgTime[Calendar.YEAR] && now[Calendar.DAY_OF_YEAR] == msgTime[Calendar.DAY_OF_YEAR]
    }

    /**
     * Compares text, not instants: the argument must be exactly yesterday in yyyy-MM-dd form with
     * default-locale digits.
     */
    fun isYesterday1(dateTimeMS: String): Boolean {
        val calendar = Calendar.getInstance()
        calendar.add(Calendar.DATE, -1)
        val currentTime = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(calendar.time)
        return currentTime == dateTimeMS
    }

    /**
     * Mirrors isYesterday one day ahead; comparing the year as well handles the year rollover.
     */
    fun isTomorrow(dateTimeMS: Long): Boolean {
        val msgTime = Calendar.getInstance()
        msgTime.timeInMillis = dateTimeMS
        val next = Calendar.getInstance()
        next.add(Calendar.DATE, 1)
        return next[Calendar.YEAR] == msgTime[Calendar.YEAR] && next[Calendar.DAY_OF_YEAR] == msgTime[Calendar.DAY_OF_YEAR]
    }

    /**
     * Each subtraction is an equality test, so day of month, month and year must all match now.
     */
    fun isToday(dateTimeMS: Long): Boolean {
        val msgTime = Calendar.getInstance()
        msgTime.timeInMillis = dateTimeMS
        val now = Calendar.getInstance()
        return now[Calendar.DATE] - msgTime[Calendar.DATE] == 0 && now[Calendar.MONTH] - msgTime[Calendar.MONTH] == 0 && now[Calendar.YEAR] == msgTime[Calendar.YEAR]
    }

    /**
     * Plain text comparison with today's yyyy-MM-dd string.
     */
    fun isToday1(dateTimeMS: String): Boolean {
        val calendar = Calendar.getInstance()
        val currentTime = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(calendar.time)
        return currentTime == dateTimeMS
    }

    /**
     * Keeps the day of the given date in the default zone and zeroes every time field.
     */
    fun getStartOfDay(date: Date): Date {
        val calendar: Calendar = Calendar.getInstance()
        calendar.setTime(date)
        calendar.set(Calendar.HOUR_OF_DAY, 0)
        calendar.set(Calendar.MINUTE, 0)
        calendar.set(Calendar.SECOND, 0)
        calendar.set(Calendar.MILLISECOND, 0)
        return calendar.time
    }

    /**
     * Last millisecond of the same local day, so getStartOfDay to getEndOfDay inclusively covers
     * the whole day.
     */
    fun getEndOfDay(date: Date): Date {
        val calendar: Calendar = Calendar.getInstance()
        calendar.setTime(date)
        calendar.set(Calendar.HOUR_OF_DAY, 23)
        calendar.set(Calendar.MINUTE, 59)
        calendar.set(Calendar.SECOND, 59)
        calendar.set(Calendar.MILLISECOND, 999)
        return calendar.time
    }

    fun parseDate(dateString: String): Date? {
        // Starts as the current time, so an exception later in the method returns now rather than
        // null; empty text or "null" in any case returns null.
        var date: Date? = Date()
        try {
            if (!TextUtils.isEmpty(dateString) && !dateString.equals("null", ignoreCase = true)) {
                val json: Any = JSONTokener(dateString).nextValue()
                // A JSON array is not a date and yields null.
                if (json is JSONArray) { // אם זה מערך
                    return null
                } else if (json is JSONObject) { // אם זה אובייקט
                    // An object without "sec" returns the current time.
                    val jsonObject = JSONObject(dateString)
                    if (jsonObject.has("sec")) {
                        // getString also turns a numeric value into text, so both {"sec":
                        // 1700000000} and {"sec": "1700000000"} are read as seconds.
                        val dateNum = jsonObject.getString("sec")
                        date = getDateFromSecond(dateNum)
                    }
                } else if (!TextUtils.isEmpty(dateString) && Utilities.isNumeric(
                        dateString
                    )
                ) {
                    // Numeric text is taken as epoch seconds, not milliseconds.
                    date = getDateFromSecond(dateString)
                } else {
                    // A "T" with "." selects ISO with milliseconds and an offset, a "T" alone
                    // selects ISO without milliseconds, a space selects "yyyy-MM-dd HH:mm:ss", a
                    // "/" selects day-first "dd/MM/yyyy", and anything else is date only.
                    var sdf = SimpleDateFormat("yyyy-MM-dd")
                    if (dateString.contains("T")) {
                        if (dateString.contains(".")) {
                            sdf = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ")
                        } else {
                            sdf = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ")
                        }
                    } else if (dateString.contains(" ")) {
                        sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                    } else if (dateString.contains("/")) {
                        sdf = SimpleDateFormat("dd/MM/yyyy")
                    }
                    // A trailing "Z" becomes "+0000" because the Z pattern letter expects a
                    // numeric offset, e.g. "...T10:00:00Z" is parsed as "...T10:00:00+0000".
                    date =
                        getDateFromString(sdf, dateString.replace("Z$".toRegex(), "+0000"))
                }
                return date
            } else {
                return null
            }
        } catch (e: Exception) {
            // Failures such as malformed JSON fall through to the current time held in date.
            e.printStackTrace()
        }
        return date
    }

//    -------------------------------------------------------------------------------
// | Returns age given the date of birth                                           |
// -------------------------------------------------------------------------------
    fun getAge(dob: Date): Int {
        // Subtracts a year when today's month and day are before the birth month and day. A computed
        // age of 0 is reported as 1.
        val today = Calendar.getInstance()
        val dateOfBirth = Calendar.getInstance()
        dateOfBirth.time = dob
        val defaultAge = 1
        var age = today[Calendar.YEAR] - dateOfBirth[Calendar.YEAR]
        // Example: born on day 20 of month 5, checked on day 10 of month 5 thirty years later; the
        // year difference is 30, the earlier day lowers it to 29. A future birth date gives a
        // negative value, which is returned as is.
        if (today[Calendar.MONTH] < dateOfBirth[Calendar.MONTH] || (today[Calendar.MONTH] == dateOfBirth[Calendar.MONTH] && today[Calendar.DAY_OF_MONTH] < dateOfBirth[Calendar.DAY_OF_MONTH])) age--
        return if (age == 0) defaultAge else age
    }

    /**
     * The input is epoch milliseconds as text. Empty text, "N/A" in any case or non-numeric text
     * gives "N/A". Otherwise today and yesterday become fixed English words, and other days use
     * "dd MMM yyyy" in the default locale.
     */
    fun getTimeLog(dateTimeMS: String): String {
        val format = SimpleDateFormat("dd MMM yyyy")
        try {
            if (TextUtils.isEmpty(dateTimeMS)) {
                return "N/A"
            } else if (dateTimeMS.equals(
                    "N/A",
                    ignoreCase = true
                )
            ) {
                return "N/A"
            } else {
                val calendar = Calendar.getInstance()
                calendar.timeInMillis = dateTimeMS.toLong()
                return if (DateUtils.isToday(calendar.timeInMillis)) {
                    "Today"
                } else if (isYesterday(calendar.timeInMillis)) {
                    "Yesterday"
                } else {
                    format.format(calendar.time)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return "N/A"
    }

    /**
     * Same input rules as getTimeLog; the result is a 12-hour clock time with an AM/PM marker.
     */
    fun getUpdateTime(dateTimeMS: String): String {
        try {
            val format = SimpleDateFormat("hh:mm a")
            if (TextUtils.isEmpty(dateTimeMS)) {
                return "N/A"
            } else if (dateTimeMS.equals(
                    "N/A",
                    ignoreCase = true
                )
            ) {
                return "N/A"
            } else {
                val calendar = Calendar.getInstance()
                calendar.timeInMillis = dateTimeMS.toLong()
                return format.format(calendar.time)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return "N/A"
    }

    /**
     * Reads milliseconds, unlike getDateFromSecond; empty or invalid text yields the current time.
     */
    fun getDateFromMS(dateTimeMS: String): Date {
        val calendar = Calendar.getInstance()
        try {
            if (!TextUtils.isEmpty(dateTimeMS)) {
                calendar.timeInMillis = dateTimeMS.toLong()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return calendar.time
    }


    fun getTodayDate(): String {
        val format = SimpleDateFormat("yyyy-MM-dd")
        val c = Calendar.getInstance()
        return format.format(c.time)
    }

    /**
     * add rolls over month and year ends.
     */
    fun getTomorrowDate(): String {
        val format = SimpleDateFormat("yyyy-MM-dd")
        val c = Calendar.getInstance()
        c.add(Calendar.DATE, 1)
        return format.format(c.time)
    }

    fun getCurrentWeekDate(): Pair<String, String> {
        val format = SimpleDateFormat("yyyy-MM-dd")
        val c = Calendar.getInstance()
        // Setting DAY_OF_WEEK moves within the current calendar week, whose first day depends on
        // the locale. In a Sunday-first locale on a Sunday, this gives the next day; adding 6 then
        // gives the Sunday after it.
        c[Calendar.DAY_OF_WEEK] = Calendar.MONDAY
        val startDate = format.format(c.time)
        c.add(Calendar.DAY_OF_WEEK, 6)
        val endDate = format.format(c.time)
        return Pair(startDate, endDate)
    }

    fun getCurrentWeekendDate(): Pair<String, String> {
        val format = SimpleDateFormat("yyyy-MM-dd")
        val c = Calendar.getInstance()
        // Friday of the current calendar week plus 2 days gives a Friday-to-Sunday range. In a
        // Sunday-first locale on a Sunday, this is the coming Friday, not the past one.
        c[Calendar.DAY_OF_WEEK] = Calendar.FRIDAY
        val startDate = format.format(c.time)
        c.add(Calendar.DAY_OF_WEEK, 2)
        val endDate = format.format(c.time)
        return Pair(startDate, endDate)
    }

    fun getCurrentMonthDate(): Pair<String, String> {
        val format = SimpleDateFormat("yyyy-MM-dd")
        val c = Calendar.getInstance()
        // getActualMaximum gives 28, 29, 30 or 31 according to the current month and year.
        c[Calendar.DATE] = c.getActualMinimum(Calendar.DATE)
        val startDate = format.format(c.time)
        c[Calendar.DATE] = c.getActualMaximum(Calendar.DATE)
        val endDate = format.format(c.time)
        return Pair(startDate, endDate)
    }

    /**
     * Splits end minus start into whole days, hours, minutes and seconds by truncating division,
     * dropping leftover milliseconds. For example, 90061000 ms gives 1, 1, 1, 1. A negative
     * difference gives zero or negative parts.
     */
    fun getDateDifference(startDate: Long, endDate: Long): HashMap<Int, Long> {
        val diff = endDate - startDate

        val secondsInMilli: Long = 1000
        val minutesInMilli: Long = secondsInMilli * 60
        val hoursInMilli: Long = minutesInMilli * 60
        val daysInMilli: Long = hoursInMilli * 24

        val elapsedDays: Long = diff / daysInMilli
        var newDiff = diff % daysInMilli

        val elapsedHours: Long = newDiff / hoursInMilli
        newDiff %= hoursInMilli

        val elapsedMinutes: Long = newDiff / minutesInMilli
        newDiff %= minutesInMilli

        val elapsedSeconds: Long = newDiff / secondsInMilli



        val map: HashMap<Int, Long> = HashMap()

        // Calendar field constants serve only as map keys, so callers must read the map with the
        // same constants; the DAY_OF_WEEK entry holds a day count, not a weekday.
        map[Calendar.DAY_OF_WEEK] = elapsedDays
        map[Calendar.HOUR] = elapsedHours
        map[Calendar.MINUTE] = elapsedMinutes
        map[Calendar.SECOND] = elapsedSeconds

        // Every call also prints the breakdown to standard output.
        System.out.printf("%d days, %d hours, %d minutes, %d seconds%n",
            elapsedDays,
            elapsedHours, elapsedMinutes, elapsedSeconds)

        return map
    }




}
