/*
 * Handles the outcome of a Facebook login for the SignIn screen. On success it closes any open
 * progress dialog and asks the Graph API for the user's profile. When that profile arrives, it
 * copies it into a new UserDTO and into the shared upValues map, then passes the map to the view
 * model's fetchData as a "register" call. Cancel and error only close the dialog, and error also
 * shows a toast. The profile callback runs after executeAsync returns, so the logout below it is
 * called before any profile data is read.
 */
package com.normetix.ui

import android.os.Build
import android.os.Bundle
import android.widget.Toast
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.GraphRequest
import com.facebook.GraphResponse
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult
import com.normetix.dto.UserDTO
import com.normetix.util.Utilities
import org.json.JSONObject

class SignInFacebookCallback(private val signIn: SignIn) : FacebookCallback<LoginResult> {
    override fun onSuccess(loginResult: LoginResult) {
        // The dialog may never have been created, so its null check comes before any isShowing
        // check.
        if (signIn.dialogProgress != null) {
            if (signIn.dialogProgress!!.isShowing) {
                signIn.dialogProgress!!.dismiss()
            }
        }

        try {
            signIn.log(
                this.javaClass.name,
                "face call back on success called : "
            )

            val accessToken = loginResult.accessToken
            // The lambda runs only once the Graph response arrives, and it reads from and writes
            // to the signIn screen at that point.
            val request = GraphRequest.newMeRequest(
                accessToken
            ) { `object`: JSONObject?, response: GraphResponse ->
                try {
                    // A null profile object leaves userDTO and upValues as they were and sends no
                    // register call.
                    if (`object` == null) {
                        Toast.makeText(signIn.activity, "User info is not getting!", Toast.LENGTH_LONG)
                            .show()
                    } else {
                        // optString returns an empty string for a missing field, so a profile
                        // without an email still continues with "" as its email.
                        val email = `object`.optString("email")
                        val id = `object`.optString("id")
                        val name = `object`.optString("name")
                        val firstName = `object`.optString("first_name")
                        val lastName = `object`.optString("last_name")
                        // If any part of the picture → data → url path is missing, the image is an
                        // empty string.
                        val image = `object`.optJSONObject("picture")
                            ?.optJSONObject("data")
                            ?.optString("url") ?: ""

                        signIn.log(
                            this.javaClass.name,
                            "access token received"
                        )
                        signIn.log(
                            this.javaClass.name,
                            "full : " + `object`.toString()
                        )
                        signIn.log(this.javaClass.name, "id : $id")
                        signIn.log(this.javaClass.name, "email : $email")
                        signIn.log(this.javaClass.name, "name : $name")
                        signIn.log(this.javaClass.name, "firstName : $firstName")
                        signIn.log(this.javaClass.name, "lastName : $lastName")
                        signIn.log(this.javaClass.name, "image url : $image".replace("\\", ""))

                        // A new UserDTO replaces any one left from an earlier attempt.
                        signIn.userDTO = UserDTO()
                        signIn.userDTO?.socialId = id
                        signIn.userDTO?.socialType = "facebook"
                        signIn.userDTO?.email = email
                        signIn.userDTO?.name = name
                        signIn.userDTO?.firstName = firstName
                        signIn.userDTO?.lastName = lastName
                        signIn.userDTO?.deviceId = Utilities().macAddr
                        signIn.userDTO?.deviceType = "android"
                        signIn.userDTO?.image = image.replace("\\", "")
                        signIn.userDTO?.notificationId = signIn.fcmToken
                        signIn.userDTO?.appVersion = signIn.appVersion

                        // Clearing first stops keys from an earlier request carrying over into
                        // this one.
                        signIn.upValues.clear()
                        signIn.upValues["username"] = signIn.userDTO!!.email!!
                        signIn.upValues["email"] = signIn.userDTO!!.email!!
                        // A social sign-in sends an empty password, so the account is identified
                        // by social_type and social_id.
                        signIn.upValues["password"] = ""
                        signIn.upValues["imei"] = signIn.userDTO!!.deviceId!!
                        signIn.upValues["notification_id"] = signIn.userDTO!!.notificationId
                        signIn.upValues["device_type"] = "android"
                        signIn.upValues["device_name"] = Build.MANUFACTURER
                        signIn.upValues["modal_no"] = Build.MODEL
                        signIn.upValues["os_version"] = Build.VERSION.SDK_INT.toString()
                        signIn.upValues["social_type"] = "facebook"
                        signIn.upValues["social_id"] = signIn.userDTO!!.socialId
                        signIn.upValues["profile_image"] = image.replace("\\", "")
                        // The same map goes out under the "register" operation, with "facebook" as
                        // its extra parameter.
                        signIn.updateDataViewModel!!.fetchData(
                            signIn.upValues,
                            signIn.appSession!!,
                            signIn.utilities!!,
                            "register",
                            params = arrayOf("facebook")
                        )
                    }
                } catch (e: Exception) {
                    // Any failure while building the request, including a failed !!, ends in this
                    // toast.
                    Toast.makeText(signIn.activity, "Login unsuccessful!", Toast.LENGTH_LONG).show()
                    e.printStackTrace()
                }
            }

            val parameters = Bundle()
            // These field names decide what the profile object contains. The keys read above must
            // appear here, or optString returns "" for them.
            parameters.putString("fields", "id,name,first_name,last_name,link,email,picture")
            request.parameters = parameters

            request.executeAsync()
            // The access token was already read from loginResult, before this logout runs.
            LoginManager.getInstance().logOut()
        } catch (ex: Exception) {
            // An error while setting up the request is only printed, so the user sees no message.
            ex.printStackTrace()
        }
    }

    /**
     * On cancel the dialog closes and no message is shown.
     */
    override fun onCancel() {
        if (signIn.dialogProgress != null) {
            if (signIn.dialogProgress!!.isShowing) {
                signIn.dialogProgress!!.dismiss()
            }
        }
    }

    override fun onError(exception: FacebookException) {
        if (signIn.dialogProgress != null) {
            if (signIn.dialogProgress!!.isShowing) {
                signIn.dialogProgress!!.dismiss()
            }
        }
        Toast.makeText(signIn.activity, "Login unsuccessful!", Toast.LENGTH_LONG).show()
        exception.printStackTrace()
    }
}
