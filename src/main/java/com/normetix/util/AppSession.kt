/*
 * Keeps app-wide session settings in one private SharedPreferences file, named after the package
 * plus ".AppSession", behind a lazily created singleton. getInstance must run first, because it
 * opens the file and creates the shared editor that every accessor dereferences. An accessor used
 * before that throws, unless its getter catches the error. Three DTOs are stored as Gson JSON
 * strings and are also held in instance fields by their setters; every other property maps onto
 * one typed key. Each setter commits synchronously, and some setters first replace the shared
 * editor with a fresh one, which later writers then reuse.
 */
package com.normetix.util

import android.content.Context
import android.content.SharedPreferences
import android.net.Uri
import android.text.TextUtils
import android.util.Log
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.normetix.dto.UserDTO
import com.normetix.util.dto.PackageDetailDTO
import com.normetix.util.dto.UrlDTO
import java.util.Calendar
import java.util.concurrent.TimeUnit
import org.json.JSONObject

class AppSession {
    /**
     * These hold the DTOs most recently passed to their setters. While a field is null, its getter
     * decodes the stored JSON but does not write the result back here, so each such call parses
     * the JSON again.
     */
    private var userDTO: UserDTO? = null
    private var urlDTO: UrlDTO? = null
    private var packageDetailDTO: PackageDetailDTO? = null

    companion object {

        private var appSession: AppSession? = null
        /**
         * Both are shared by every instance and accessor. Several setters reassign editor, so
         * writes always go through whichever editor was created last.
         */
        private var editor: SharedPreferences.Editor? = null
        private var sharedPref: SharedPreferences? = null

        /**
         * Only the first call uses context; later calls return the same object and ignore their
         * argument. If opening the file throws, the error is printed and the instance is still
         * returned, with sharedPref and editor left null.
         */
        fun getInstance(context: Context): AppSession {
            if (appSession == null) {
                appSession = AppSession()
                try {
                    sharedPref = context.getSharedPreferences(
                        context.getPackageName() + ".AppSession",
                        Context.MODE_PRIVATE
                    )
                    editor = sharedPref!!.edit()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            return appSession!!
        }
    }

    /**
     * The getter returns the cached DTO if there is one, otherwise it decodes the "getUser" JSON.
     * A missing key, or any exception including an unopened file, yields null.
     */
    var user: UserDTO?
        get() {
            try {
                if (userDTO != null) {
                    return userDTO
                } else {
                    val value = sharedPref!!.getString("getUser", null)
                    if (value != null) {
                        // The anonymous TypeToken subclass captures UserDTO as a Type that Gson
                        // can decode into.
                        val type = object : TypeToken<UserDTO>() {}.type
                        return Gson().fromJson(value, type)
                    }
                    return null
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return null
        }
        set(it) {
            // Assigning null caches null and stores Gson's JSON for null, which decodes back to
            // null on the next read.
            userDTO = it
            Log.i(this.javaClass.name, "userDTO : =================================" + it)
            editor!!.putString("getUser", Gson().toJson(it))
            editor!!.commit()
        }

    /**
     * This uses the same cache-then-JSON scheme as user, under the key "getUrls", without the log
     * line in the setter.
     */
    var urls: UrlDTO?
        get() {
            try {
                if (urlDTO != null) {
                    return urlDTO
                } else {
                    val value = sharedPref!!.getString("getUrls", null)
                    if (value != null) {
                        val type = object : TypeToken<UrlDTO>() {}.type
                        return Gson().fromJson(value, type)
                    }
                    return null
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return null
        }
        set(it) {
            urlDTO = it
            editor!!.putString("getUrls", Gson().toJson(it))
            editor!!.commit()
        }
    /**
     * This uses the same cache-then-JSON scheme as user, under the key "getPackageDetail".
     */
    var packageDetail: PackageDetailDTO?
        get() {
            try {
                if (packageDetailDTO != null) {
                    return packageDetailDTO
                } else {
                    val value = sharedPref!!.getString("getPackageDetail", null)
                    if (value != null) {
                        val type = object : TypeToken<PackageDetailDTO>() {}.type
                        return Gson().fromJson(value, type)
                    }
                    return null
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return null
        }
        set(it) {
            packageDetailDTO = it
            editor!!.putString("getPackageDetail", Gson().toJson(it))
            editor!!.commit()
        }

    /**
     * This is true only when a user can be read and the string form of its id is non-empty. The
     * user getter runs twice, so without a cached DTO the JSON is decoded twice.
     */
    val isLogin: Boolean
        get() {
            if (user != null && !TextUtils.isEmpty(user!!.id.toString())) {
                return true
            }
            return false
        }
    var isAcceptTermsAndConditions: Boolean
        get() = sharedPref!!.getBoolean("isAcceptTermsAndConditions", false)
        set(it) {
            editor!!.putBoolean("isAcceptTermsAndConditions", it)
            editor!!.commit()
        }
    /**
     * The getter returns "[]" both when the key is absent and when reading throws; the setter
     * stores the text unchanged.
     */
    var recentLocation: String
        get() {
            var recent = "[]"
            try {
                recent = sharedPref!!.getString("recentLocation", "[]")!!
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
            }
            return recent
        }
        set(it) {
            editor!!.putString("recentLocation", it)
            editor!!.commit()
        }
    var isRememberMe: Boolean
        get() = sharedPref!!.getBoolean("isRememberMe", false)
        set(it) {
            editor!!.putBoolean("isRememberMe", it)
            editor!!.commit()
        }
    var goalCompleteLog: String
        get() {
            // The getter returns the whole completion log as JSON object text, which is "{}" until
            // the setter first runs.
            return sharedPref!!.getString("goalCompleteLog", "{}")!!
        }
        // Takes "first,second" and marks the key "first_second" as completed
        set(it) {
            try {
                // The setter merges rather than replaces: it reads the stored object, sets one key
                // to true and writes the whole object back. With {"3_7":true} stored, setting
                // "4,9" stores {"3_7":true,"4_9":true}, and setting "3,7" again leaves it
                // unchanged. Input without a comma makes arr[1] throw, which is caught, so nothing
                // is saved. Parts after a second comma are ignored.
                editor = sharedPref!!.edit()
                val value = sharedPref!!.getString("goalCompleteLog", "{}")
                val goalCompleteLog = JSONObject(value)
                val arr = it.split(",")
                val key = arr[0] + "_" + arr[1]
                goalCompleteLog.put(key, true)
                editor!!.putString("goalCompleteLog", goalCompleteLog.toString())
                editor!!.commit()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    var healthLog: String
        get() {
            // The getter returns an empty string until something is stored; the setter writes the
            // text unchanged.
            return sharedPref!!.getString("healthLog", "")!!
        }
        set(it) {
            editor = sharedPref!!.edit()
            editor!!.putString("healthLog", it)
            editor!!.commit()
        }

    /**
     * This stores the current time in epoch milliseconds for getLastActiveTime to measure against.
     * The first commit already saves it, so the second commits an editor with no pending changes.
     */
    fun setLastActiveTime() {
        val now: Calendar = Calendar.getInstance()
        editor!!.putLong("getLastActiveTime", now.timeInMillis).commit()
        editor!!.commit()
    }

    /**
     * This returns the whole seconds elapsed since setLastActiveTime, not the stored time itself.
     * With 1,000,000 ms stored and a current time of 1,090,500 ms, the gap of 90,500 ms truncates
     * to 90. If the time was never set, the default of 0 makes the result the seconds since the
     * epoch. If reading throws, 1 is returned.
     */
    fun getLastActiveTime(): Long {
        try {
            return TimeUnit.MILLISECONDS.toSeconds(
                Calendar.getInstance().timeInMillis - sharedPref!!.getLong(
                    "getLastActiveTime",
                    0
                )
            )
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
        return 1
    }

    /**
     * This is the only boolean flag here whose default is true, so a fresh store reads true until
     * false is written.
     */
    var isShowWelcomeScreen: Boolean
        get() = sharedPref!!.getBoolean("isShowWelcomeScreen", true)
        set(it) {
            editor!!.putBoolean("isShowWelcomeScreen", it)
            editor!!.commit()
        }
    var upgradeApp2To3: Boolean
        get() {
            try {
                // Unlike most flags, a read failure here is caught and reported as false instead
                // of propagating.
                return sharedPref!!.getBoolean("upgradeApp2To3", false)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return false
        }
        set(isAuto) {
            editor!!.putBoolean("upgradeApp2To3", isAuto).commit()
            editor!!.commit()
        }
    var isFromCategory: Boolean
        get() = sharedPref!!.getBoolean("isFromCategory", false)
        set(it) {
            editor!!.putBoolean("isFromCategory", it)
            editor!!.commit()
        }
    /**
     * The getter returns "" until a category id is written.
     */
    var categoryId: String
        get() = sharedPref!!.getString("categoryId", "")!!
        set(it) {
            editor!!.putString("categoryId", it)
            editor!!.commit()
        }
    var isFromDeepLink: Boolean
        get() = sharedPref!!.getBoolean("isFromDeepLink", false)
        set(it) {
            editor!!.putBoolean("isFromDeepLink", it)
            editor!!.commit()
        }
    var videoIdd: String
        get() = sharedPref!!.all["videoId"]?.toString() ?: ""
        set(it) {
            editor!!.putString("videoId", it)
            editor!!.commit()
        }
    var goalMsg: String
        get() = sharedPref!!.getString("goalMsg", "")!!
        set(it) {
            editor!!.putString("goalMsg", it)
            editor!!.commit()
        }
    /**
     * The getter returns 0 until a count is written.
     */
    var todayEaten: Int
        get() = sharedPref!!.getInt("todayEaten", 0)
        set(it) {
            editor!!.putInt("todayEaten", it)
            editor!!.commit()
        }
    var promotion: String
        get() = sharedPref!!.getString("promotion", "")!!
        set(it) {
            editor = sharedPref!!.edit()
            editor!!.putString("promotion", it)
            editor!!.commit()
        }
    var filter: String
        get() = sharedPref!!.getString("filter", "")!!
        set(it) {
            editor = sharedPref!!.edit()
            editor!!.putString("filter", it)
            editor!!.commit()
        }
    var lastLocation: String
        get() = sharedPref!!.getString("lastLocation", "")!!
        set(it) {
            editor = sharedPref!!.edit()
            editor!!.putString("lastLocation", it)
            editor!!.commit()
        }
    var fcmToken: String
        get() = sharedPref!!.getString("getFCMToken", "")!!
        set(it) {
            editor = sharedPref!!.edit()
            editor!!.putString("getFCMToken", it)
            editor!!.commit()
        }
    var cropImagePath: String
        get() = sharedPref!!.getString("getCropImagePath", "")!!
        set(it) {
            editor = sharedPref!!.edit()
            editor!!.putString("getCropImagePath", it)
            editor!!.commit()
        }
    var filePath: String
        get() = sharedPref!!.getString("getFilePath", "")!!
        set(it) {
            editor = sharedPref!!.edit()
            editor!!.putString("getFilePath", it)
            editor!!.commit()
        }
    var fileUri: Uri?
        get() {
            // An empty stored string stands for no URI; the setter writes "" for null, so null
            // round-trips.
            val fileUri = sharedPref!!.getString("getFileUri", "")!!
            return if (fileUri != "") {
                Uri.parse(fileUri)
            } else {
                null
            }
        }
        set(it) {
            editor = sharedPref!!.edit()
            editor!!.putString("getFileUri", it?.toString() ?: "")
            editor!!.commit()
        }

    /**
     * Each tutorial flag reads false until its setter stores true.
     */
    var isViewStepsTutorial: Boolean
        get() = sharedPref!!.getBoolean("isViewStepsTutorial", false)
        set(it) {
            editor!!.putBoolean("isViewStepsTutorial", it)
            editor!!.commit()
        }

    var isViewWeightLogTutorial: Boolean
        get() = sharedPref!!.getBoolean("isViewWeightLogTutorial", false)
        set(it) {
            editor!!.putBoolean("isViewWeightLogTutorial", it)
            editor!!.commit()
        }
    var isViewCalBurntTutorial: Boolean
        get() = sharedPref!!.getBoolean("isViewCalBurntTutorial", false)
        set(it) {
            editor!!.putBoolean("isViewCalBurntTutorial", it)
            editor!!.commit()
        }
    var isViewGlassesTutorial: Boolean
        get() = sharedPref!!.getBoolean("isViewGlassesTutorial", false)
        set(it) {
            editor!!.putBoolean("isViewGlassesTutorial", it)
            editor!!.commit()
        }
    var isViewCalEatenTutorial: Boolean
        get() = sharedPref!!.getBoolean("isViewCalEatenTutorial", false)
        set(it) {
            editor!!.putBoolean("isViewCalEatenTutorial", it)
            editor!!.commit()
        }
    var isViewNutritionValueTutorial: Boolean
        get() = sharedPref!!.getBoolean("isViewNutritionValueTutorial", false)
        set(it) {
            editor!!.putBoolean("isViewNutritionValueTutorial", it)
            editor!!.commit()
        }
    var isViewVideoTutorial: Boolean
        get() = sharedPref!!.getBoolean("isViewVideoTutorial", false)
        set(it) {
            editor!!.putBoolean("isViewVideoTutorial", it)
            editor!!.commit()
        }

    var isViewAddFoodTutorial: Boolean
        get() = sharedPref!!.getBoolean("isViewAddFoodTutorial", false)
        set(it) {
            editor!!.putBoolean("isViewAddFoodTutorial", it)
            editor!!.commit()
        }
    /**
     * Despite the get prefix, this is a read-write flag stored under that same key, and it is
     * false by default.
     */
    var getBatteryOptimizeDialog: Boolean
        get() = sharedPref!!.getBoolean("getBatteryOptimizeDialog", false)
        set(it) {
            editor!!.putBoolean("getBatteryOptimizeDialog", it)
            editor!!.commit()
        }
    var videoId: Int
        get() {
            // The value is read through all rather than getInt, because getInt throws
            // ClassCastException when videoIdd has stored a String. An Int is returned unchanged,
            // a numeric string is parsed, and anything else, or no entry, gives 0: "42" gives 42,
            // "abc" gives 0.
            val value = sharedPref!!.all["videoId"]
            return (value as? Int) ?: value?.toString()?.toIntOrNull() ?: 0
        }
        set(it) {
            editor!!.putInt("videoId", it)
            editor!!.commit()
        }
    /**
     * This property and the two that follow return "" when their key has never been written, and
     * each setter stores its string unchanged under the key with the get prefix.
     */
    var loginName: String
        get() {
            return sharedPref!!.getString("getLoginName", "")!!
        }
        set(it) {
            editor!!.putString("getLoginName", it)
            editor!!.commit()
        }


    var password: String
        get() {
            return sharedPref!!.getString("getPassword", "")!!
        }
        set(password) {
            editor!!.putString("getPassword", password)
            editor!!.commit()
        }

    var loginId: String
        get() {
            return sharedPref!!.getString("getLoginId", "")!!
        }
        set(loginId) {
            editor!!.putString("getLoginId", loginId)
            editor!!.commit()
        }
}
