/*
 * Signs a new mobile number in from StartActivity. The country is picked in the search dialog, and
 * the first tap on the sign-in button has phone auth send a code. The test reads that code back
 * from PhoneAuthProvider, types it in and taps the same button again to sign in. It then expects
 * the SignUpBasic screen and a session user that holds the number, the country code and a token.
 */
package com.normetix.ui

import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.auth.PhoneAuthProvider
import com.normetix.AppDriver
import com.normetix.R
import com.normetix.util.AppSession
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

/** Sign-in by mobile number: country from CountrySearch, the code sent by phone auth, then `check-mobile`. */
@RunWith(RobolectricTestRunner::class)
class SignInMobileTest {
    @Before
    fun setUp() = AppDriver.reset()

    @After
    fun tearDown() = AppDriver.reset()

    @Test
    fun pickedCountryAndSentCodeSignInANewNumber() {
        val session = AppSession.getInstance(AppDriver.context)
        // Set before StartActivity is launched, so the flow starts with the terms already
        // accepted.
        session.isAcceptTermsAndConditions = true
        val start = AppDriver.startAtSignIn()
        val v = start.supportFragmentManager.findFragmentById(R.id.container)!!.requireView()

        v.findViewById<View>(R.id.llCountryCode).performClick()
        val search = ShadowDialog.getLatestDialog()
        search.findViewById<EditText>(R.id.etSearch).setText("Singapore")
        val list = search.findViewById<RecyclerView>(R.id.rvList)
        // Both counts must be 1: the filter has left only Singapore, and its row is laid out so
        // that getChildAt(0) finds it.
        assertTrue(AppDriver.waitFor { list.adapter!!.itemCount == 1 && list.childCount == 1 })
        list.getChildAt(0).performClick()
        assertEquals("+65", v.findViewById<TextView>(R.id.tvCountryCode).text.toString())

        v.findViewById<EditText>(R.id.etMobile).setText("8123456789")
        v.findViewById<View>(R.id.rllSignIn_).performClick()
        var code: String? = null
        // The code is captured inside the condition itself; the number is the +65 prefix joined to
        // the typed digits.
        assertTrue(AppDriver.waitFor { code = PhoneAuthProvider.getInstance().sentCode("+658123456789"); code != null })
        v.findViewById<EditText>(R.id.otpView).setText(code)
        v.findViewById<View>(R.id.rllSignIn_).performClick()

        // A new number has no details yet: basic details come next.
        assertTrue(AppDriver.waitFor { start.supportFragmentManager.findFragmentById(R.id.container) is SignUpBasic })
        val user = session.user!!
        assertEquals("8123456789", user.phoneNumber)
        // Stored without the plus sign shown on screen.
        assertEquals("65", user.countryCode)
        assertTrue(user.token!!.isNotEmpty())
    }
}
