/*
 * Runs the subscription flow from Plans into SubscribePlanActivity against the backend
 * replacement. The flow covers choosing Half Yearly on Basic, applying promo codes, reaching
 * SecurePayment, and recording or cancelling a plan. subscribeBasicHalfYearly leaves the screen at
 * ₹1000 with base URLs loaded, which applyCode and proceed need before their requests can go out.
 * The plan state is read back from the server through getCurrentPlan, so merely opening the
 * payment page can be told apart from a payment the server recorded.
 */
package com.normetix.ui

import android.app.Activity
import android.content.Intent
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.it.retrorxroom.Rest.ApiClient
import com.normetix.AppDriver
import com.normetix.R
import com.normetix.SecurePayment
import com.normetix.SubscribePlanActivity
import com.normetix.stubs.server.recordPayment
import com.normetix.Data.Retrofit.Rest.ApiInterface
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Plans, promo codes and payment against the backend replacement; no run of the app grants a plan. */
@RunWith(RobolectricTestRunner::class)
class PlansTest {
    @Before
    fun setUp() = AppDriver.reset()

    @After
    fun tearDown() = AppDriver.reset()

    /**
     * Builds the service on each call and sends the bearer token with a fixed device_id. It
     * returns only the server's message. A missing body fails the test at the !!.
     */
    private fun currentPlanMessage(token: String) = ApiClient.client.create(ApiInterface::class.java)
        .getCurrentPlan("bearer $token", mapOf("device_id" to "device-1")).execute().body()!!.message

    /** Plans as the menu opens it, then Subscribe on Basic, Half Yearly (1000) selected. */
    private fun subscribeBasicHalfYearly(): SubscribePlanActivity {
        val plans = AppDriver.launch(Plans::class.java, Intent(AppDriver.context, Plans::class.java)).get()
        val rv = plans.findViewById<RecyclerView>(R.id.rvPlans)
        // The plan list loads asynchronously. Row 0 is Basic, as the name check below confirms.
        assertTrue(AppDriver.waitFor { rv.findViewHolderForAdapterPosition(0) != null })
        rv.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<TextView>(R.id.tvSubscribe).performClick()
        val screen = AppDriver.next() as SubscribePlanActivity
        assertEquals("Basic", screen.findViewById<TextView>(R.id.tvPlanName).text.toString())
        val payable = screen.findViewById<TextView>(R.id.tvPayable)
        // ₹49 is what the screen shows before a duration is chosen. Waiting for it ensures the
        // plan data is in before the spinner is changed.
        assertTrue(AppDriver.waitFor { payable.text.toString() == "₹49" })
        AppDriver.waitFor(1000) { false }
        // A pick from the drop-down, as Android reports it (Robolectric's setSelection passes no view).
        val spinner = screen.findViewById<Spinner>(R.id.spinner)
        // Position and id are both 3. Selecting this entry moves the payable amount from ₹49 to
        // ₹1000.
        spinner.onItemSelectedListener!!.onItemSelected(spinner, spinner.adapter.getView(3, null, spinner), 3, 3L)
        assertTrue(payable.text.toString(), AppDriver.waitFor { payable.text.toString() == "₹1000" })
        // Requests go out only once the base URLs are in (Splash fetches them; here Plans' onResume does),
        // else they end silently as "base url missing"; a code is priced on the picked duration's quote.
        assertTrue(AppDriver.awaitBaseUrls())
        AppDriver.waitFor(1000) { false }
        return screen
    }

    private fun applyCode(screen: SubscribePlanActivity, code: String) {
        // applyCode opens the promo dialog, types the code and taps Apply. It returns before the
        // server answers, so callers wait for the outcome.
        screen.findViewById<TextView>(R.id.tvPromocode).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<EditText>(R.id.etPromoCode).setText(code)
        dialog.findViewById<Button>(R.id.btnApply).performClick()
    }

    private fun proceed(screen: SubscribePlanActivity): String {
        screen.findViewById<TextView>(R.id.tvProceed).performClick()
        // peekNextStartedActivity polls without taking the intent, so the next line can still take
        // it.
        val started = AppDriver.waitFor { shadowOf(screen).peekNextStartedActivity() != null }
        assertTrue(started)
        val intent = shadowOf(screen).nextStartedActivity
        assertEquals(SecurePayment::class.java.name, intent.component!!.className)
        return intent.getStringExtra("payment_url")!!
    }

    @Test
    fun unknownCodeShowsTheServersMessageAndKeepsTheAmount() {
        AppDriver.signIn("badpromo@example.com")
        val screen = subscribeBasicHalfYearly()
        applyCode(screen, "NOSUCHCODE")
        assertTrue(AppDriver.waitFor {
            ShadowDialog.getLatestDialog()?.findViewById<TextView>(R.id.tvMessage)?.text?.toString() == "This promo code is not valid."
        })
        // A rejected code leaves the half-yearly price of ₹1000 as it was.
        assertEquals("₹1000", screen.findViewById<TextView>(R.id.tvPayable).text.toString())
    }

    @Test
    fun tenPercentCodeLowersTheAmountInThePaymentRequest() {
        AppDriver.signIn("save10@example.com")
        val screen = subscribeBasicHalfYearly()
        applyCode(screen, "SAVE10")
        val payable = screen.findViewById<TextView>(R.id.tvPayable)
        // Ten percent off 1000 gives 900, both on screen and in the payment request.
        assertTrue(payable.text.toString(), AppDriver.waitFor { payable.text.toString() == "₹900" })
        val url = proceed(screen)
        // upValues holds the fields the screen sent for payment. payble_amount is used as the
        // screen names it.
        assertEquals("900", screen.upValues["payble_amount"])
        // Fetches the payment page itself, so the lowered amount is checked on the server's side
        // too.
        assertTrue(java.net.URL(url).readText().contains("Amount due: 900<"))
    }

    @Test
    fun thePaymentPageLeavesThePlanUnbought() {
        val user = AppDriver.signIn("unpaid@example.com")
        val url = proceed(subscribeBasicHalfYearly())
        val payment: Activity = AppDriver.launch(SecurePayment::class.java, Intent(AppDriver.context, SecurePayment::class.java)
            .putExtra("payment_url", url)).get()
        // This waits out 2000 ms so the WebView can load the payment page.
        AppDriver.waitFor(2000) { false }
        assertTrue(payment.findViewById<android.webkit.WebView>(R.id.wvPayment) != null)
        // Opening the payment page records nothing, so the server still reports no active plan.
        assertEquals("You have no active plan.", currentPlanMessage(user.token))
    }

    @Test
    fun recordedPaymentMakesThePlanCurrentAndCancelEndsIt() {
        val user = AppDriver.signIn("paid@example.com")
        val url = proceed(subscribeBasicHalfYearly())
        // The server replacement marks the payment at this URL as paid. That alone is what turns
        // the plan current.
        AppDriver.server.recordPayment(url)
        assertEquals("Your plan is active.", currentPlanMessage(user.token))

        val plans = AppDriver.launch(Plans::class.java, Intent(AppDriver.context, Plans::class.java)).get()
        val active = plans.findViewById<LinearLayout>(R.id.ll_activePlans)
        // The active-plan section is filled from the server asynchronously, so the test polls
        // until it becomes visible.
        assertTrue(AppDriver.waitFor { active.visibility == android.view.View.VISIBLE })
        assertTrue(AppDriver.waitFor { plans.findViewById<TextView>(R.id.tvPlanName).text.toString() == "Basic" })

        // The logout-other request a current plan starts settles first: the screen's LiveData keeps
        // only the last of two results posted together. Then the active plan's cancel control and Yes.
        AppDriver.waitFor(2000) { false }
        plans.findViewById<TextView>(R.id.tvCancel).performClick()
        // tvButton2 is the Yes of the cancel confirmation. Once the plan is gone the section is
        // hidden and the server reports no active plan.
        ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tvButton2).performClick()
        assertTrue(AppDriver.waitFor { active.visibility == android.view.View.GONE })
        assertEquals("You have no active plan.", currentPlanMessage(user.token))
    }
}
