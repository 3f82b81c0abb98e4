/*
 * Turns raw JSON response strings from the server into ResultDTO objects. Each public parser
 * starts from a failure result with a generic message. It checks with JSONTokener that the
 * top-level value is a JSON object, then copies success, message and, when it has content, errors
 * into the result. Exceptions are caught and become a failure message that embeds the exception
 * text and the raw response. parseSuccessCheck and parseUser pass the "result" member to
 * parseUserInfo, which maps it to a UserDTO with Gson and reports back through that object's own
 * statusCode and message.
 */
package com.normetix.dao

import android.text.TextUtils
import com.google.gson.Gson
import com.normetix.dto.ResultDTO
import com.normetix.dto.UserDTO
import org.json.JSONObject
import org.json.JSONTokener

class UserDAO {
    /**** Used to parse success check and get URL + Status Message  */
    fun parseSuccessCheck(response: String): ResultDTO {
        // These defaults are what the caller gets back if parsing stops before any field is read.
        var data = ResultDTO()
        data.statusCode = false
        data.message = "Whoops! Something is happen unexpectedly. Please try again."
        try {
            val tokener = JSONTokener(response)
            // nextValue reads only the first value, so a response such as a JSON array or a bare
            // string goes to the else branch with a format message rather than throwing.
            val checkValue = tokener.nextValue()
            if (checkValue is JSONObject) {
                val jsonObject = JSONObject(response)
                var message = jsonObject.optString("message")
                data.message = message
                var url = jsonObject.optString("url")
                data.url = url
                var success = jsonObject.optBoolean("success")
                data.statusCode = success
                if (jsonObject.has("errors")) {
                    val errorArray = jsonObject.optString("errors")
                    // errors replaces message only when it has content: "[]" or "{}" keep the
                    // server's message, while {"email":["taken"]} puts that raw JSON text into
                    // message.
                    if (!TextUtils.isEmpty(errorArray) && !errorArray.equals("{}", ignoreCase = true)
                        && !errorArray.equals("[]", ignoreCase = true)
                    ) {
                        message = jsonObject.optString("errors")
                        data.message = message
                    }
                }

                // statusCode keeps the success flag. The message is replaced by the parsed user's
                // message.
                if (jsonObject.has("result")) {
                    val userInfo = jsonObject.optString("result")
                    val userDAO = parseUserInfo(userInfo)
                    data.message = userDAO.message
                }
            } else {
                data.statusCode = false
                data.message =
                    "Whoops! Something is happen unexpectedly. Response is not in proper format.\n" +
                            "Response : " + response
            }
            return data
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
            // Fields set before the exception keep their values; only message is overwritten here.
            data.message =
                "Whoops! Something is happen unexpectedly. Exception in data parsing.\n${e.message}" +
                        "\nResponse : $response"
        }
        return data
    }

    /**** Used to parse Image upload response and get success + message + File name and other result  */
    fun imageUploadParse(response: String): ResultDTO {
        var data = ResultDTO()
        data.statusCode = false
        data.message = "Whoops! Something is happen unexpectedly. Please try again."
        try {
            val tokener = JSONTokener(response)
            val checkValue = tokener.nextValue()
            if (checkValue is JSONObject) {
                val jsonObject = JSONObject(response)
                var success = jsonObject.optBoolean("success")
                var message = jsonObject.optString("message")
                data.statusCode = success
                data.message = message
                // fileName stays empty unless result carries one of the two keys below.
                var fileName = ""
                if (jsonObject.has("errors")) {
                    val errorArray = jsonObject.optString("errors")
                    if (!TextUtils.isEmpty(errorArray) && !errorArray.equals("{}", ignoreCase = true)
                        && !errorArray.equals("[]", ignoreCase = true)
                    ) {
                        message = jsonObject.optString("errors")
                        data.message = message
                    }
                }

                if (jsonObject.has("result")) {
                    if (jsonObject.optJSONObject("result").has("profile_image")) {
                        fileName = jsonObject.optJSONObject("result").optString("profile_image")
                        data.fileName = fileName
                    }
                    // When result has both profile_image and pdfLink, pdfLink is read second and
                    // ends up in fileName.
                    if (jsonObject.optJSONObject("result").has("pdfLink")) {
                        fileName = jsonObject.optJSONObject("result").optString("pdfLink")
                        data.fileName = fileName
                    }
                }
            } else {
                data.statusCode = false
                data.message =
                    "Whoops! Something is happen unexpectedly. Response is not in proper format.\n" +
                            "Response : " + response

            }
            return data
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
            // Unlike parseSuccessCheck and parseUser, this catch also resets statusCode to false.
            data.statusCode = false
            data.message =
                "Whoops! Something is happen unexpectedly. Exception in data parsing.\n${e.message}" +
                        "\nResponse : $response"
        }
        return data
    }

    /**** Used to parse user and get success + message and other result  */
    fun parseUser(response: String): ResultDTO {
        var data = ResultDTO()
        data.statusCode = false
        data.message = "Whoops! Something is happen unexpectedly. Please try again."
        try {
            val tokener = JSONTokener(response)
            val checkValue = tokener.nextValue()
            if (checkValue is JSONObject) {
                val jsonObject = JSONObject(response)
                val message = jsonObject.optString("message")
                data.message = message
                val success = jsonObject.optBoolean("success")
                data.statusCode = success
                if (jsonObject.has("errors")) {
                    val errorArray = jsonObject.optString("errors")
                    if (!TextUtils.isEmpty(errorArray) && !errorArray.equals("{}", ignoreCase = true)
                        && !errorArray.equals("[]", ignoreCase = true)
                    ) {
                        val message = jsonObject.optString("errors")
                        data.message = message
                    }
                }
                if (jsonObject.has("result")) {
                    val userInfo = jsonObject.optString("result")
                    val resultData = parseUserInfo(userInfo)
                    // A parsed user is attached under data, and statusCode keeps the server's
                    // success flag. If result could not be mapped, both statusCode and message
                    // come from parseUserInfo, so a server success of true turns into false.
                    if (resultData.statusCode) {
                        data.data = resultData
                    } else {
                        data.statusCode = resultData.statusCode
                        data.message = resultData.message
                    }
                    // profile_image is copied whether or not the user parsed, and optString gives
                    // an empty string when the key is absent.
                    val fileName = jsonObject.optJSONObject("result").optString("profile_image")
                    data.fileName = fileName
                }
            } else {
                data.statusCode = false
                data.message =
                    "Whoops! Something is happen unexpectedly. Response is not in proper format.\n" +
                            "Response : " + response
            }
            return data
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
            data.message =
                "Whoops! Something is happen unexpectedly. Exception in data parsing.\n${e.message}" +
                        "\nResponse : $response"
        }
        return data
    }

    /***** Used to get user info from string and convert to object  */
    private fun parseUserInfo(userInfo: String): UserDTO {
        var data = UserDTO()
        data.statusCode = false
        data.message = "Whoops! Something is happen unexpectedly. Please try again."
        try {
            val tokener = JSONTokener(userInfo)
            // Only an object is mapped; an array or plain value in result gives a failure with a
            // format message.
            val checkValue = tokener.nextValue()
            if (checkValue is JSONObject) {
                val gson = Gson()
                // The object returned by Gson replaces the one built above, and statusCode is then
                // set true on the new object.
                data = gson.fromJson<UserDTO>(userInfo, UserDTO::class.java)
                data.statusCode = true
            } else {
                data.statusCode = false
                data.message =
                    "Whoops! Something is happen unexpectedly. Response is not in proper format.\n" +
                            "Response : " + userInfo
            }
            return data
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
            data.statusCode = false
            data.message =
                "Whoops! Something is happen unexpectedly. Exception in data parsing.\n${e.message}" +
                        "\nResponse : $userInfo"
        }
        return data
    }
}
