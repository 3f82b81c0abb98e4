/*
 * Drives the SignUpBasic form under Robolectric in two ways: StartActivity routes a signed-in user
 * without a gender to it, and Profile opens it for editing. Each test fills the fields and turns
 * the height and weight pickers inside their dialogs. It then submits and checks the result in
 * three places: the next screen, the AppSession user, and the user the backend returns on a fresh
 * sign-in. AppDriver.reset runs before and after every test, so no session or backend state
 * carries over.
 */
package com.normetix.ui

import android.app.Dialog
import android.view.View
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.it.retrorxroom.Rest.ApiClient
import com.normetix.AppDriver
import com.normetix.Data.Retrofit.Rest.ApiInterface
import com.normetix.MainActivity
import com.normetix.R
import com.normetix.StartActivity
import com.normetix.dto.UserDTO
import com.normetix.util.AppSession
import com.shawnlin.numberpicker.NumberPicker
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** SignUpBasic: basic details asked of a signed-in user without them, and edited from Profile. */
@RunWith(RobolectricTestRunner::class)
class SignUpBasicTest {
    @Before
    fun setUp() = AppDriver.reset()

    @After
    fun tearDown() = AppDriver.reset()

    /**
     * This is a getter, so every use looks the session up after setUp has reset AppDriver, not
     * once when JUnit constructs the test class.
     */
    private val session get() = AppSession.getInstance(AppDriver.context)

    /** The app's settings (activities, medical conditions), fetched by StartActivity on an earlier run. */
    private fun loadSettings() {
        // Fails the test at once if the settings can't be fetched. The activity and
        // medical-condition spinners list their entries from these settings, as the Profile test's
        // lookup in session.urls shows.
        assertTrue(AppDriver.fetchBaseUrls())
    }

    /** Turns a picker's wheel to [value] as a swipe ends: the value changes and its listener hears it. */
    private fun Dialog.turn(id: Int, value: Int) {
        // The picker's listener-notifying setter is not public, so it is reached by reflection.
        // Passing true as the second argument lets the dialog hear the new value.
        NumberPicker::class.java.getDeclaredMethod("setValueInternal", Int::class.java, Boolean::class.java)
            .apply { isAccessible = true }.invoke(findViewById<NumberPicker>(id), value, true)
    }

    /**
     * Picker values here start at 1, so the label shown for a value is displayedValues[value - 1].
     */
    private fun Dialog.shown(id: Int): String = findViewById<NumberPicker>(id).let { it.displayedValues[it.value - 1] }

    /** The user as the backend keeps it (signing in again ends the app's session on this device). */
    private fun stored(email: String): JsonObject {
        val fields = mapOf("email" to email, "password" to "secret1", "social_type" to "email", "imei" to "device-1")
        // body()!! fails the test on an empty response. The data goes through Gson's JSON tree, so
        // fields are read by the backend's own names (phone_number, daily_activity) rather than
        // through a DTO.
        return Gson().toJsonTree(ApiClient.client.create(ApiInterface::class.java).userLogin(fields).execute().body()!!.data).asJsonObject
    }

    private fun openFromStart(email: String): Pair<StartActivity, View> {
        // Marks the welcome screen as seen, so the launch below is expected to land straight on
        // SignUpBasic.
        session.isShowWelcomeScreen = false
        AppDriver.signIn(email, gender = "")
        loadSettings()
        val start = AppDriver.launch(StartActivity::class.java).get()
        assertTrue(AppDriver.waitFor { start.supportFragmentManager.findFragmentById(R.id.container) is SignUpBasic })
        val form = start.supportFragmentManager.findFragmentById(R.id.container)!!.requireView()
        // Name, mobile, age and city are filled for each caller; each test chooses gender, height,
        // weight and spinners itself.
        form.findViewById<EditText>(R.id.etName).setText("Asha Rao")
        form.findViewById<EditText>(R.id.etMobile).setText("9876500001")
        form.findViewById<EditText>(R.id.etAge).setText("30")
        form.findViewById<EditText>(R.id.etCity).setText("Pune")
        return start to form
    }

    @Test
    fun userWithoutGenderGivesBasicDetailsThenReachesMainActivity() {
        val (start, form) = openFromStart("basic-new@example.com")
        form.findViewById<View>(R.id.rtvFemale).performClick()
        form.findViewById<View>(R.id.llHeight).performClick()
        val height = ShadowDialog.getLatestDialog()
        height.turn(R.id.picker_feet, 5)
        height.turn(R.id.picker_inch, 11)
        // Feet value 5 reads displayedValues[4], "5 ft", while inch value 11 reads
        // displayedValues[10], "10 in". So inch labels start at 0 and feet labels at 1.
        assertEquals("5 ft 10 in", height.shown(R.id.picker_feet) + " " + height.shown(R.id.picker_inch))
        height.findViewById<View>(R.id.tvOkHeight).performClick()
        assertEquals("5 ft 10 in", form.findViewById<TextView>(R.id.tvHeight).text.toString())

        form.findViewById<View>(R.id.llWeight).performClick()
        val weight = ShadowDialog.getLatestDialog()
        weight.turn(R.id.picker_kg, 71) // "70 kg"
        weight.turn(R.id.picker_gm, 6) // "500 gm"
        weight.findViewById<View>(R.id.tvOkWeight).performClick()
        assertEquals("70.500kg", form.findViewById<TextView>(R.id.tvWeight).text.toString())
        // 22.3 agrees with weight over height squared in metres: 5 ft 10 in is 70 × 0.0254 = 1.778
        // m, and 70.5 / (1.778 × 1.778) ≈ 22.30.
        assertTrue(form.findViewById<TextView>(R.id.tvBMI).text.startsWith("22.3"))
        // Spinner positions index the fetched settings lists. Activity position 2 and condition
        // position 1 are the titles asserted below, "Moderately Active" and "Diabetes".
        form.findViewById<Spinner>(R.id.spDailyActivity).setSelection(2)
        form.findViewById<Spinner>(R.id.spMedicalCondition).setSelection(1)
        form.findViewById<View>(R.id.tvButton).performClick()

        val main = AppDriver.next()
        assertTrue(main?.javaClass?.simpleName, main is MainActivity)
        assertTrue(start.isFinishing)
        // The session keeps the form's encodings: height as feet.inches ("5.10") and weight as
        // kilos.grams ("70.500").
        val user = session.user!!
        assertEquals(listOf("female", "5.10", "70.500", "Pune", "Moderately Active", "Diabetes"),
            listOf(user.gender, user.height, user.weight, user.city, user.dailyActivity!!.title, user.medicalCondition!!.title))
        // Read only after the session checks, since stored signs in again. The backend copy also
        // holds phone_number and age, and keeps activity and condition as objects with a title.
        val saved = stored("basic-new@example.com")
        assertEquals(listOf("female", "5.10", "70.500", "Pune", "9876500001", "30", "Moderately Active", "Diabetes"),
            listOf("gender", "height", "weight", "city", "phone_number", "age").map { saved[it].asString } +
                listOf("daily_activity", "medical_condition").map { saved[it].asJsonObject["title"].asString })
    }

    @Test
    fun aSedentaryManOf70KgAnd178CmGetsTheCalorieTargetOfTheCodesExample() {
        val (_, form) = openFromStart("basic-sedentary@example.com")
        form.findViewById<View>(R.id.llHeight).performClick()
        ShadowDialog.getLatestDialog().run { turn(R.id.picker_feet, 5); turn(R.id.picker_inch, 11); findViewById<View>(R.id.tvOkHeight).performClick() }
        form.findViewById<View>(R.id.llWeight).performClick()
        // Gram value 1 selects the first gram label, so the weight stays at the whole 70 kg the
        // calorie comment below uses.
        ShadowDialog.getLatestDialog().run { turn(R.id.picker_kg, 71); turn(R.id.picker_gm, 1); findViewById<View>(R.id.tvOkWeight).performClick() }
        form.findViewById<Spinner>(R.id.spDailyActivity).setSelection(0)
        form.findViewById<View>(R.id.tvButton).performClick()

        assertTrue(AppDriver.next() is MainActivity)
        // 5 ft 10 in, 30 years, Sedentary: 66 + 6.23 x 154.32 lb + 12.7 x 70 in - 6.8 x 30 + 275 x 1.2 = 2042.
        assertEquals(listOf("Sedentary", "2042"), listOf(session.user!!.dailyActivity!!.title, session.user!!.goal.totalCalEaten))
        // The backend keeps the target as goal.calorie_eaten, which the session shows as
        // goal.totalCalEaten.
        assertEquals("2042", stored("basic-sedentary@example.com")["goal"].asJsonObject["calorie_eaten"].asString)
    }

    @Test
    fun detailsWithoutHeightAndWeightAreRefusedForTheirBmi() {
        val (start, form) = openFromStart("basic-nobmi@example.com")
        form.findViewById<View>(R.id.tvButton).performClick()
        assertEquals("BMI is incorrect", ShadowToast.getTextOfLatestToast())
        // The predicate never holds, so this waits out the full 1500 timeout, giving any
        // navigation time to happen before the form is checked to still be showing.
        AppDriver.waitFor(1500) { false }
        assertTrue(start.supportFragmentManager.findFragmentById(R.id.container) is SignUpBasic)
        assertEquals("", session.user!!.gender)
        assertTrue(!stored("basic-nobmi@example.com").has("gender"))
    }

    @Test
    fun editedFromProfileShowsSavedDetailsAndSavesChanges() {
        val user = AppDriver.signIn("basic-edit@example.com")
        loadSettings()
        // The details a finished sign-up left on the backend and in the session.
        val details = mapOf("token" to user.token, "name" to "Ravi Kumar", "gender" to "male", "phone_number" to "9876500002",
            "age" to "41", "weight" to "80.200", "weight_unit" to "kg", "height" to "5.9", "height_unit" to "ft_in",
            "city" to "Nagpur", "bmi" to "26.1", "daily_activity" to "2", "medical_condition" to "1")
        val saved = ApiClient.client.create(ApiInterface::class.java).updateUser("bearer ${user.token}", details).execute().body()!!
        // The response data is serialised and read back as UserDTO, giving the session the same
        // user type the app keeps.
        session.user = Gson().fromJson(Gson().toJson(saved.data), UserDTO::class.java)

        val main = AppDriver.launch(MainActivity::class.java).get()
        main.findViewById<BottomNavigationView>(R.id.navigation).selectedItemId = R.id.navigation_profile
        assertTrue(AppDriver.waitFor { main.supportFragmentManager.findFragmentByTag("Profile")?.view != null })
        main.supportFragmentManager.findFragmentByTag("Profile")!!.requireView().findViewById<View>(R.id.llBasicInfo).performClick()
        assertTrue(AppDriver.waitFor { main.supportFragmentManager.findFragmentByTag("AddBio") is SignUpBasic })
        val form = main.supportFragmentManager.findFragmentByTag("AddBio")!!.requireView()
        // The form is prefilled from the session: "5.9" shows as "5 ft 9 in". The activity title
        // is found by mapping the spinner's position back into session.urls' list, while the
        // medical spinner's selected item is compared through toString.
        assertEquals(listOf("Ravi Kumar", "41", "Nagpur", "5 ft 9 in", "80.200kg", "Light Active", "None"),
            listOf(R.id.etName, R.id.etAge, R.id.etCity, R.id.tvHeight, R.id.tvWeight).map { form.findViewById<TextView>(it).text.toString() } +
                session.urls!!.result!!.dailyActivity!![form.findViewById<Spinner>(R.id.spDailyActivity).selectedItemPosition].title +
                form.findViewById<Spinner>(R.id.spMedicalCondition).selectedItem.toString())

        form.findViewById<View>(R.id.llHeight).performClick()
        val height = ShadowDialog.getLatestDialog()
        assertEquals("5 ft 9 in", height.shown(R.id.picker_feet) + " " + height.shown(R.id.picker_inch))
        // Feet value 6 and inch value 1 give "6 ft" and "0 in", which is saved as "6.0".
        height.turn(R.id.picker_feet, 6)
        height.turn(R.id.picker_inch, 1)
        height.findViewById<View>(R.id.tvOkHeight).performClick()
        form.findViewById<EditText>(R.id.etCity).setText("Mumbai")
        form.findViewById<View>(R.id.tvButton).performClick()

        // A successful save removes the AddBio fragment. The test waits for that before reading
        // session or backend.
        assertTrue(AppDriver.waitFor { main.supportFragmentManager.findFragmentByTag("AddBio") == null })
        assertEquals(listOf("6.0", "Mumbai"), listOf(session.user!!.height, session.user!!.city))
        val stored = stored("basic-edit@example.com")
        assertEquals(listOf("6.0", "Mumbai", "80.200"), listOf("height", "city", "weight").map { stored[it].asString })
    }

}
