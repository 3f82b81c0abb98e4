package com.normetix.ui

import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.normetix.AppDriver
import com.normetix.DB.BaseDB
import com.normetix.Data.Retrofit.Rest.ApiInterface
import com.normetix.MainActivity
import com.normetix.R
import com.normetix.SplashActivity
import com.normetix.util.AppSession
import com.normetix.util.Utilities
import com.it.retrorxroom.Rest.ApiClient
import com.google.gson.Gson
import com.normetix.adapter.MealsAdapter
import com.normetix.util.OnClickListenerApp
import com.normetix.util.dto.MealsDTO
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

/** Food logging from Home's calorie card: Dashboard -> Logs -> AddMeal / MealDetail, Room and the backend. */
@RunWith(RobolectricTestRunner::class)
class FoodLogTest {
    @Before
    fun setUp() = AppDriver.reset()

    @After
    fun tearDown() = AppDriver.reset()

    private val db get() = BaseDB.getInstance(AppDriver.context)!!

    /** First start (foods into Room), sign-in, then Home's calorie card opens the Dashboard on its Logs tab. */
    private fun openLogs(email: String): Pair<MainActivity, Logs> {
        val session = AppSession.getInstance(AppDriver.context)
        session.isShowWelcomeScreen = false
        session.isViewAddFoodTutorial = true
        session.isViewNutritionValueTutorial = true
        AppDriver.follow(AppDriver.launch(SplashActivity::class.java).get())
        assertTrue(AppDriver.waitFor { AppDriver.io { db.foodDAO().getAllFood().isNotEmpty() } })
        AppDriver.signIn(email)
        val main = AppDriver.follow(AppDriver.launch(SplashActivity::class.java).get()) as MainActivity
        assertTrue(AppDriver.waitFor { main.supportFragmentManager.findFragmentById(R.id.container) is Home })
        val home = main.supportFragmentManager.findFragmentById(R.id.container) as Home
        home.requireView().findViewById<View>(R.id.llCalorieEaten).performClick()
        assertTrue(AppDriver.waitFor { main.supportFragmentManager.fragments.any { it is Logs && it.isResumed } })
        return main to main.supportFragmentManager.fragments.first { it is Logs } as Logs
    }

    /** Each row of [rv] as its adapter binds it. */
    @Suppress("UNCHECKED_CAST")
    private fun rows(rv: RecyclerView): List<View> {
        val adapter = rv.adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>
        return (0 until adapter.itemCount).map { i ->
            rv.findViewHolderForAdapterPosition(i)?.itemView
                ?: adapter.createViewHolder(rv, adapter.getItemViewType(i)).also { adapter.bindViewHolder(it, i) }.itemView
        }
    }

    private fun openAddMeal(main: MainActivity, logs: Logs): AddMeal {
        logs.requireView().findViewById<View>(R.id.tvAddBreakfast).performClick()
        assertTrue(AppDriver.waitFor {
            (main.supportFragmentManager.findFragmentByTag("AddMeal") as? AddMeal)?.view?.findViewById<RecyclerView>(R.id.rvMeals)?.adapter?.itemCount ?: 0 >= 2
        })
        return main.supportFragmentManager.findFragmentByTag("AddMeal") as AddMeal
    }

    /** Ticks the first two foods AddMeal lists and taps Add; returns them. */
    private fun addTwoToBreakfast(main: MainActivity, logs: Logs): List<MealsDTO> {
        val addMeal = openAddMeal(main, logs)
        val rvMeals = addMeal.requireView().findViewById<RecyclerView>(R.id.rvMeals)
        rows(rvMeals)[0].findViewById<View>(R.id.cbCheck).performClick()
        AppDriver.waitFor(300) { false }
        rows(rvMeals)[1].findViewById<View>(R.id.cbCheck).performClick()
        val picked = (rvMeals.adapter as MealsAdapter).list.take(2)
        addMeal.requireView().findViewById<View>(R.id.tvAdd).performClick()
        return picked
    }

    @Test
    fun twoFoodsAddedToBreakfastShowInLogsWithTheirSumAndReachTheServer() {
        val (main, logs) = openLogs("meals@example.com")
        val picked = addTwoToBreakfast(main, logs)
        val sum = picked.sumOf { it.units[0].calories.toFloat().toDouble() }

        val user = AppSession.getInstance(AppDriver.context).user!!
        val today = Utilities.getDateByFormat()
        // Room holds both, uploaded once the backend confirmed them.
        assertTrue(AppDriver.waitFor {
            AppDriver.io { db.userMealsDAO().getAllMealsByDate(today, user.id.toString()) }.let { m ->
                m.size == 2 && m.all { it.uploadStatus == "uploaded" && it.mealType == "breakfast" }
            }
        })
        // Logs lists both under breakfast with their summed calories.
        val logsNow = main.supportFragmentManager.fragments.first { it is Logs && it.isResumed } as Logs
        assertTrue(AppDriver.waitFor { logsNow.requireView().findViewById<RecyclerView>(R.id.rvBreakfast).adapter!!.itemCount == 2 })
        val shown = rows(logsNow.requireView().findViewById(R.id.rvBreakfast)).map { it.findViewById<TextView>(R.id.tvFoodName).text.toString() }
        assertEquals(picked.map { it.name }.sorted(), shown.sorted())
        val total = logsNow.requireView().findViewById<TextView>(R.id.tvBreakfastCal).text.toString()
        assertTrue(total, total.startsWith(String.format("%.2f/", sum)))

        // The backend stored both meals for this user.
        val api = ApiClient.client.create(ApiInterface::class.java)
        val stored = Gson().toJsonTree(api.getUserFoodData("bearer " + user.token).execute().body()!!.data).toString()
        picked.forEach { assertTrue(stored, stored.contains("\"foods_id\":\"${it.fId}\"")) }
        assertTrue(stored, stored.contains("breakfast"))
    }

    @Test
    fun mealDetailRefusesAZeroQuantityAndSavesAValidOne() {
        val (main, logs) = openLogs("detail@example.com")
        val addMeal = openAddMeal(main, logs)
        rows(addMeal.requireView().findViewById(R.id.rvMeals))[0].performClick()
        assertTrue(AppDriver.waitFor { (main.supportFragmentManager.findFragmentByTag("MealDetail") as? MealDetail)?.isResumed == true })
        val detail = main.supportFragmentManager.findFragmentByTag("MealDetail") as MealDetail
        val v = detail.requireView()
        val user = AppSession.getInstance(AppDriver.context).user!!
        val today = Utilities.getDateByFormat()

        v.findViewById<View>(R.id.ivEditUnit).performClick()   // manual entry, starts at "0"
        v.findViewById<View>(R.id.tvDone).performClick()
        AppDriver.waitFor(1000) { false }
        assertEquals("Please enter quantity between 1 - 2000", ShadowToast.getTextOfLatestToast())
        assertTrue(AppDriver.io { db.userMealsDAO().getAllMealsByDate(today, user.id.toString()) }.isEmpty())

        v.findViewById<EditText>(R.id.et_quantity).setText("2")
        v.findViewById<View>(R.id.tvDone).performClick()
        assertTrue(AppDriver.waitFor { AppDriver.io { db.userMealsDAO().getAllMealsByDate(today, user.id.toString()) }.size == 1 })
        val meal = AppDriver.io { db.userMealsDAO().getAllMealsByDate(today, user.id.toString()) }[0]
        assertEquals("2", meal.quantity)
        assertEquals("breakfast", meal.mealType)
    }

    @Test
    fun deletingAMealRemovesItInRoomAndOnTheServer() {
        val (main, logs) = openLogs("delete@example.com")
        val picked = addTwoToBreakfast(main, logs)
        val user = AppSession.getInstance(AppDriver.context).user!!
        val today = Utilities.getDateByFormat()
        val api = ApiClient.client.create(ApiInterface::class.java)
        fun stored() = Gson().toJsonTree(api.getUserFoodData("bearer " + user.token).execute().body()!!.data).toString()
        assertTrue(AppDriver.waitFor { AppDriver.io { db.userMealsDAO().getAllMealsByDate(today, user.id.toString()) }.count { it.uploadStatus == "uploaded" } == 2 })
        val logsNow = main.supportFragmentManager.fragments.first { it is Logs && it.isResumed } as Logs
        val rv = logsNow.requireView().findViewById<RecyclerView>(R.id.rvBreakfast)
        assertTrue(AppDriver.waitFor { rv.adapter!!.itemCount == 2 })
        val gone = (rv.adapter as MealsAdapter).list[0]
        val kept = (rv.adapter as MealsAdapter).list[1]

        // The row menu's Delete item hands its id to the list's callback (androidx PopupMenu has no Robolectric shadow).
        val callback = MealsAdapter::class.java.getDeclaredField("onClickCallback").apply { isAccessible = true }
            .get(rv.adapter) as OnClickListenerApp.OnClickCallbackChild
        callback.onClicked(rows(rv)[0], 0, R.id.navigation_delete)

        assertTrue(AppDriver.waitFor { rv.adapter!!.itemCount == 1 })
        assertEquals(listOf(kept.uuid), AppDriver.io { db.userMealsDAO().getAllMealsByDate(today, user.id.toString()) }.map { it.uuid })
        assertTrue(AppDriver.waitFor { !stored().contains(gone.uuid) })
        assertTrue(stored().contains(kept.uuid))
        val total = logsNow.requireView().findViewById<TextView>(R.id.tvBreakfastCal).text.toString()
        assertTrue(total, total.startsWith(String.format("%.2f/", kept.calorie)))
    }

    @Test
    fun insightsShowTheLoggedMealsNutrients() {
        val (main, logs) = openLogs("insights@example.com")
        val picked = addTwoToBreakfast(main, logs)
        val user = AppSession.getInstance(AppDriver.context).user!!
        val today = Utilities.getDateByFormat()
        assertTrue(AppDriver.waitFor { AppDriver.io { db.userMealsDAO().getAllMealsByDate(today, user.id.toString()) }.size == 2 })
        val logsNow = main.supportFragmentManager.fragments.first { it is Logs && it.isResumed } as Logs
        logsNow.requireView().findViewById<View>(R.id.tvInsights).performClick()
        assertTrue(AppDriver.waitFor { (main.supportFragmentManager.findFragmentByTag("Insights") as? Insights)?.isResumed == true })
        val v = main.supportFragmentManager.findFragmentByTag("Insights")!!.requireView()
        fun sum(of: (MealsDTO.Unit) -> String) = picked.map { of(it.units[0]).toFloat() }.sum()
        val protein = String.format("%.2f", sum { it.protein }) + " gm"
        val carbs = sum { it.carbs }.toInt().toString() + " gm"
        assertTrue(AppDriver.waitFor { v.findViewById<TextView>(R.id.tvQuantityP).text.toString() == protein })
        assertTrue(AppDriver.waitFor { v.findViewById<TextView>(R.id.tvQuantityC).text.toString() == carbs })
        assertEquals(sum { it.fats }.toInt().toString() + " gm", v.findViewById<TextView>(R.id.tvQuantityF).text.toString())
        assertEquals(sum { it.fiber }.toInt().toString() + " gm", v.findViewById<TextView>(R.id.tvQuantityFi).text.toString())
    }
}
