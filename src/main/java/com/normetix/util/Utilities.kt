/*
 * Collects the app's shared helpers: network, device and storage checks, input validation, file
 * handling, loading bundled country and food JSON, and number and date parsing and formatting.
 * Members are reached through getInstance, which stores the given Context in a companion field
 * that every context-using member reads with !!, so getInstance must run before any of them. The
 * number and date helpers in the companion need no Context. Most methods catch their own
 * exceptions, print the stack trace and return an empty or zero default.
 */
package com.normetix.util

import android.content.Context
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import android.telephony.TelephonyManager
import android.text.TextUtils
import android.util.Log
import com.google.gson.Gson
import com.normetix.R
import com.normetix.dto.CountryDTO
import com.normetix.util.dto.AllMealDTO
import com.normetix.util.dto.MealsDTO
import java.io.BufferedReader
import java.io.File
import java.io.IOException
import java.io.InputStreamReader
import java.net.NetworkInterface
import java.text.NumberFormat
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Collections
import java.util.Date
import java.util.Locale
import java.util.regex.Pattern
import org.json.JSONArray
import org.json.JSONException

class Utilities : BaseInterface {

    /**
     * Set on each isNetworkAvailable call and only read there.
     */
    private var cm: ConnectivityManager? = null
    /**
     * Accepts a local part of letters, digits, dot, underscore or hyphen, one @, a domain of one
     * or two labels, then a one- or two-part alphabetic ending of 2 to 6 letters each, so two to
     * four dot-separated labels in total after the @.
     */
    var EMAIL_ADDRESS_PATTERN: Pattern = Pattern
            .compile("^([a-zA-Z0-9._-]+)@{1}(([a-zA-Z0-9_-]{1,67})|([a-zA-Z0-9-]+\\.[a-zA-Z0-9-]{1,67}))\\.(([a-zA-Z]{2,6})(\\.[a-zA-Z]{2,6})?)\$")

    /**
     * Exactly eight digits whose first digit is 8 or 9.
     */
    internal var MOBILE_NUMBER_PATTERN: Pattern = Pattern.compile("^[89]\\d{7}$")

    /**
     * Any failure, including a null context before getInstance, is caught and gives false, the
     * same as having no connected active network.
     */
    fun isNetworkAvailable(): Boolean {
        try {
            cm = context!!
                    .getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val netInfo = cm!!.activeNetworkInfo
            return netInfo != null && netInfo.isConnected
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return false
    }

    /**
     * Any exception from the telephony lookup, such as a refused permission, leaves the empty
     * string.
     */
    val imei: String
        get() {
            var imei = ""
            try {
                imei = (context!!.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager)
                        .deviceId
            } catch (e: Exception) {
                e.printStackTrace()

            }

            return imei
        }

    /**
     * Only a missing package is caught, which gives an empty string.
     */
    val appVersion: String
        get() {
            var version = ""
            try {
                version = context!!.packageManager
                        .getPackageInfo(context!!.packageName, 0).versionName
            } catch (e: PackageManager.NameNotFoundException) {
                e.printStackTrace()
            }

            return version

        }

    fun checkEmail(email: String): Boolean {
        try {
            return EMAIL_ADDRESS_PATTERN.matcher(email).matches()
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return false
    }

    /**
     * Non-digits are stripped before matching, so spaces, brackets and dashes are ignored: "(8)
     * 123-4567" becomes "81234567" and passes, while any extra prefix digits push it past eight
     * and fail.
     */
    fun checkMobile(mobile: String): Boolean {
        try {
            return MOBILE_NUMBER_PATTERN.matcher(mobile.replace("[^0-9]".toRegex(), "")).matches()
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return false
    }

    private val isSDCARDMounted: Boolean
        get() {
            val status = Environment.getExternalStorageState()
            return status == Environment.MEDIA_MOUNTED
        }

    /**
     * directoryName is appended directly to the storage path, so it must begin with a path
     * separator. When external storage is not mounted, the file goes in app-private storage and
     * directoryName is ignored.
     */
    fun getNewFile(directoryName: String, imageName: String): File {
        val file: File
        val storage = Environment.getExternalStorageDirectory().toString() + directoryName
        if (isSDCARDMounted) {
            File(storage).mkdirs()
            file = File(storage, imageName)
        } else {
            file = File(context!!.filesDir, imageName)
        }
        return file
    }

    /**
     * The cursor is closed by use. A null cursor gives an empty string.
     */
    fun getAbsolutePath(uri: Uri): String {
        val projection = arrayOf(MediaStore.Images.Media.DATA)
        Log.d(javaClass.name, "cameraUri : $uri")
        val cursor = context!!.contentResolver.query(uri, projection, null, null, null)
        if (cursor != null) {
            cursor.use {
                val column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA)
                cursor.moveToFirst()
                val picturePath = cursor.getString(column_index)
                return picturePath
            }
        }
        return ""
    }

    /**
     * Deletes only plain files directly inside the directory, then the directory itself.
     * File.delete does not remove a directory that still holds subdirectories, so in that case the
     * directory stays.
     */
    fun deletePicture(directoryName: String) {
        try {
            val storage = Environment.getExternalStorageDirectory().toString()
            val dir = File(storage + directoryName)

            // A missing directory or an I/O error makes listFiles return null, so nothing is
            // deleted.
            val files = dir.listFiles() ?: return

            for (i in files.indices) {
                if (files[i].isFile) {
                    files[i].delete()
                }
            }

            dir.delete()
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Builds a fresh list on each read. An exception partway through returns the countries added
     * so far, unsorted.
     */
    val countryList: List<CountryDTO>
        get() {
            val cList = ArrayList<CountryDTO>()

            try {
                val result = readRawFileAsString(context, R.raw.country_codes)
                val jsonCountryResult = JSONArray(result)
                val length = jsonCountryResult.length()

                for (i in 0 until length) {
                    val json = jsonCountryResult.getJSONObject(i)
                    val country = CountryDTO()
                    country.name = json.optString("name")
                    country.phoneCode = json.optString("phone-code")
                    country.shortCode = json.optString("alpha-2")
                    // getIdentifier returns 0 when no drawable named country_<lowercase alpha-2>
                    // exists, so such countries get flag 0.
                    country.flag = getFlagResource(context, country.shortCode)
                    cList.add(country)
                }

                // Sorting by name case-insensitively keeps the list in alphabetical order
                // regardless of how names are capitalised in the JSON.
                cList.sortWith { left, right -> left.name.compareTo(right.name, ignoreCase = true) }

            } catch (e: JSONException) {
                e.printStackTrace()
            } catch (e: IOException) {
                e.printStackTrace()
            } catch (e: Exception) {
                e.printStackTrace()
            }

            return cList
        }


    /**
     * Gson maps the whole raw file onto AllMealDTO, and its result list is returned.
     */
    val foodList: List<MealsDTO>
        get() {
            var allFoodDTO = AllMealDTO()
            try {

                val result = readRawFileAsString(context, R.raw.all_food)

                val gson = Gson()
                allFoodDTO = gson.fromJson<AllMealDTO>(result, AllMealDTO::class.java)

            } catch (e: JSONException) {
                e.printStackTrace()
            } catch (e: IOException) {
                e.printStackTrace()
            } catch (e: Exception) {
                e.printStackTrace()
            }

            return allFoodDTO.result!!
        }

    /**
     * Returns 0 if the context or country code is null, or if the drawable is not found.
     */
    private fun getFlagResource(context: Context?, countryIso: String?): Int {
        try {
            return context!!.resources.getIdentifier("country_" + countryIso!!.toLowerCase(), "drawable", context.packageName)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return 0
    }

    @Throws(IOException::class)
    private fun readRawFileAsString(context: Context?, rawFile: Int): String {
        val inputStream = context!!.resources.openRawResource(rawFile)
        val bufferedReader = BufferedReader(
                InputStreamReader(inputStream))
        val stringBuffer = StringBuffer()
        var line: String?
        while (true) {
            line = bufferedReader.readLine()
            if (line == null) break
            stringBuffer.append(line)
        }
        bufferedReader.close()
        return stringBuffer.toString()
    }

    companion object {
        /**
         * A single shared instance is created on the first call. The context below is replaced on
         * every later call.
         */
        private var utilities: Utilities? = null
        private var context: Context? = null

        fun getInstance(mContext: Context): Utilities {
            context = mContext
            if (utilities == null) {
                utilities = Utilities()
            }
            return utilities!!
        }


        fun upperCaseFirst(value: String): String {
            if (TextUtils.isEmpty(value)) return value
            val arr = value.toCharArray()
            arr[0] = Character.toUpperCase(arr[0])
            return String(arr)
        }

        /**
         * Takes the exponent as floor(log base 1000 of count) and picks the matching letter from
         * "kMGTPE". For example, 1500 gives exponent 1 and "1.5 k", and 2,500,000 gives exponent 2
         * and "2.5 M". Counts below 1000 are returned unchanged.
         */
        fun withSuffix(count: Long): String {
            if (count < 1000) return "" + count
            val exp = (Math.log(count.toDouble()) / Math.log(1000.0)).toInt()
            return String.format("%.1f %c", count / Math.pow(1000.0, exp.toDouble()), "kMGTPE"[exp - 1])
        }

        /**
         * English NumberFormat treats ',' as grouping, so "1,234.5" gives 1234.5. Parsing reads
         * from the start and stops at the first unusable character, so "12abc" gives 12. Empty,
         * "null" or an unparsable start gives 0.0.
         */
        fun getDouble(sValue: String): Double {
            val defaultFormat = NumberFormat.getInstance(Locale.ENGLISH)
            var pDouble: Number? = 0.0
            try {
                if (TextUtils.isEmpty(sValue) || sValue.equals("null", ignoreCase = true)) return 0.0
                pDouble = defaultFormat.parse(sValue)
            } catch (e: ParseException) {
                e.printStackTrace()
            }

            return pDouble?.toDouble() ?: 0.0
        }

        fun getLong(sValue: String): Long {
            val defaultFormat = NumberFormat.getInstance(Locale.ENGLISH)
            var pDouble: Number? = 0
            try {
                if (TextUtils.isEmpty(sValue) || sValue.equals("null", ignoreCase = true)) return 0

                pDouble = defaultFormat.parse(sValue)
            } catch (e: ParseException) {
                e.printStackTrace()
            }

            return pDouble?.toLong() ?: 0L
        }


        /**
         * The parsed number is truncated, so "3.9" gives 3.
         */
        fun getInt(sValue: String): Int {
            val defaultFormat = NumberFormat.getInstance(Locale.ENGLISH)
            var pDouble: Number? = 0
            try {
                if (TextUtils.isEmpty(sValue) || sValue.equals("null", ignoreCase = true)) return 0
                pDouble = defaultFormat.parse(sValue)
            } catch (e: ParseException) {
                e.printStackTrace()
            }

            return pDouble?.toInt() ?: 0
        }


        /**
         * "-3.5" and "42" match, while "3.", "+3" and "1,000" do not.
         */
        fun isNumeric(str: String): Boolean {
            return str.matches("-?\\d+(\\.\\d+)?".toRegex())  //match a number with optional '-' and decimal.
        }

        /**
         * With no argument, formats today as yyyy-MM-dd.
         */
        fun getDateByFormat(sdf: SimpleDateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())): String {
            val cal = Calendar.getInstance()
            return sdf.format(cal.time)
        }

        /**
         * A call with just a Calendar resolves to this overload rather than the one below, because
         * Kotlin prefers the candidate that needs no default arguments. So such calls yield
         * yyyy-MM-dd, not a time.
         */
        fun getDateByFormat(calendar: Calendar): String {
            val sdf = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
            return sdf.format(calendar.time)
        }

        fun getDateByFormat(calendar: Calendar, sdf: SimpleDateFormat = SimpleDateFormat("hh-mm-ss a", Locale.getDefault())): String {
            return sdf.format(calendar.time)
        }

        fun getTimeByFormat(sdf: SimpleDateFormat = SimpleDateFormat("hh-mm-ss a", Locale.getDefault())): String {
            val cal = Calendar.getInstance()
            return sdf.format(cal.time)
        }

        fun getTimeByFormat(calendar: Calendar, sdf: SimpleDateFormat = SimpleDateFormat("hh-mm-ss a", Locale.getDefault())): String {
            return sdf.format(calendar.time)
        }

        /**
         * Unlike getDouble, "null" is not checked explicitly, but it still ends at 0f through the
         * ParseException.
         */
        fun getFloat(sValue: String): Float {
            val defaultFormat = NumberFormat.getInstance(Locale.ENGLISH)
            var pDouble: Number? = 0f
            try {
                if (TextUtils.isEmpty(sValue)) return 0f
                pDouble = defaultFormat.parse(sValue)
            } catch (e: ParseException) {
                e.printStackTrace()
            }

            return pDouble?.toFloat() ?: 0f
        }

        //return value in minutes
        fun getTimeDifference(fDate: Date, sDate: Date): Long {
            // Converts the millisecond difference to whole minutes, then returns only the minutes
            // left over after whole hours. For example, 125 minutes gives 5, and a negative
            // difference gives a negative remainder.
            var resultDiff = sDate.time - fDate.time
            resultDiff /= (1000 * 60) //minutes
            val hours = resultDiff / 60
            val minutes = resultDiff % 60

            return if (minutes == 0L) 0 else minutes
        }

        /**
         * Turns a yyyy-MM-dd string into day and short month name in the device locale, or an
         * empty string when parsing fails.
         */
        fun formatDate1(dateString: String): String {
            try {
                val sdf = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
                val date = sdf.parse(dateString)
                val format1 = SimpleDateFormat("dd MMM", Locale.getDefault())
                return format1.format(date)
            } catch (e: ParseException) {
                e.printStackTrace()
            }

            return ""
        }

        /**
         * Parses and re-formats with the same pattern. Because SimpleDateFormat is lenient by
         * default, out-of-range fields roll over and single-digit fields come back zero-padded.
         */
        fun formatDateFood(dateString: String): String {
            var sdf: SimpleDateFormat

            try {
                sdf = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
                val date = sdf.parse(dateString)
                val format1 = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
                return format1.format(date)
            } catch (e: ParseException) {
                e.printStackTrace()
            }

            return ""
        }

        /**
         * Returns the parsed day as a java.sql.Date, or null when parsing fails.
         */
        fun formatDateFoodDate(dateString: String): java.sql.Date? {
            var sdf: SimpleDateFormat
            var date: Date? = null
            try {
                sdf = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
                date = sdf.parse(dateString)
                val format1 = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
                val newDate = format1.format(date!!)
            } catch (e: ParseException) {
                e.printStackTrace()
            }

            return date?.let { java.sql.Date(it.time) }
        }

    }

    /**
     * Converts a 12-hour time with an AM/PM marker to 24-hour HH:mm. The marker is parsed in the
     * device locale.
     */
    fun availabilityFormatDate2(dateString: String): String {
        try {
            val sdf = SimpleDateFormat("yyyy-MM-dd hh:mm a", Locale.getDefault())
            val date = sdf.parse(dateString)
            val format1 = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault())
            return format1.format(date)
        } catch (e: ParseException) {
            e.printStackTrace()
        }

        return ""
    }

    /**
     * Looks only at the interface named wlan0. A null hardware address gives an empty string, and
     * no wlan0 or any exception gives the fixed fallback at the end.
     */
    val macAddr: String
        get() {
            try {
                val all = Collections.list(NetworkInterface.getNetworkInterfaces())
                for (nif in all) {
                    if (nif.name != "wlan0") continue

                    val macBytes = nif.hardwareAddress ?: return ""

                    val res1 = StringBuilder()
                    for (b in macBytes) {
                        // Each byte is written as two uppercase hex digits followed by a colon.
                        // The trailing colon is removed below.
                        res1.append(String.format("%02X:", b))
                    }

                    if (res1.length > 0) {
                        res1.deleteCharAt(res1.length - 1)
                    }
                    return res1.toString()
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

            return "02:00:00:00:00:00"
        }
}
