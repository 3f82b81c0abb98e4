/*
 * Tests food logging end to end. Home's calorie card opens the Dashboard's Logs, AddMeal and
 * MealDetail add meals, and the results are checked in Room, in the screens' texts and on the stub
 * backend. The helpers chain. openLogs runs a first start, signs in and opens Logs. openAddMeal
 * opens AddMeal from Logs. addTwoToBreakfast ticks two foods there and taps Add. rows() yields a
 * bound view for every adapter position, including ones not laid out. Room queries run through
 * AppDriver.io, and asynchronous effects are polled with AppDriver.waitFor. Several steps reach
 * private members by reflection: MealsAdapter.onClickCallback, the stub server's message store and
 * NumberPicker.setValueInternal. These break if those names change.
 */
package com.normetix.ui

import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.youtube.player.YouTubePlayerView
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
import androidx.viewpager.widget.ViewPager
import com.github.mikephil.charting.charts.BarChart
import com.google.android.material.tabs.TabLayout
import com.google.gson.JsonObject
import com.normetix.DB.Entity.DBUserMeal
import com.normetix.VideoFoodActivityYoutube
import com.normetix.stubs.server.ApiServer
import com.shawnlin.numberpicker.NumberPicker
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** Food logging from Home's calorie card: Dashboard -> Logs -> AddMeal / MealDetail, Room and the backend. */
@RunWith(RobolectricTestRunner::class)
class FoodLogTest {
    /**
     * AppDriver.reset() runs both before and after each test, so no test depends on state left by
     * another.
     */
    @Before
    fun setUp() = AppDriver.reset()

    @After
    fun tearDown() = AppDriver.reset()

    /**
     * A getter, so BaseDB.getInstance is called on every access rather than once; the !! throws if
     * it returns null.
     */
    private val db get() = BaseDB.getInstance(AppDriver.context)!!

    /** First start (foods into Room), sign-in, then Home's calorie card opens the Dashboard on its Logs tab. */
    private fun openLogs(email: String): Pair<MainActivity, Logs> {
        // These flags are set before the first launch so the flows start with the welcome screen
        // off and both tutorials marked as seen.
        val session = AppSession.getInstance(AppDriver.context)
        session.isShowWelcomeScreen = false
        session.isViewAddFoodTutorial = true
        session.isViewNutritionValueTutorial = true
        // The first start is what fills Room with foods, so the wait below must pass before
        // signing in.
        AppDriver.follow(AppDriver.launch(SplashActivity::class.java).get())
        assertTrue(AppDriver.waitFor { AppDriver.io { db.foodDAO().getAllFood().isNotEmpty() } })
        AppDriver.signIn(email)
        // A second launch after sign-in must end in MainActivity; the cast throws otherwise.
        val main = AppDriver.follow(AppDriver.launch(SplashActivity::class.java).get()) as MainActivity
        assertTrue(AppDriver.waitFor { main.supportFragmentManager.findFragmentById(R.id.container) is Home })
        val home = main.supportFragmentManager.findFragmentById(R.id.container) as Home
        home.requireView().findViewById<View>(R.id.llCalorieEaten).performClick()
        // Logs is looked up among all of the manager's fragments rather than by container id, and
        // only counts once it is resumed.
        assertTrue(AppDriver.waitFor { main.supportFragmentManager.fragments.any { it is Logs && it.isResumed } })
        return main to main.supportFragmentManager.fragments.first { it is Logs } as Logs
    }

    /** Each row of [rv] as its adapter binds it. */
    @Suppress("UNCHECKED_CAST")
    private fun rows(rv: RecyclerView): List<View> {
        // The unchecked cast lets createViewHolder and bindViewHolder accept a plain ViewHolder.
        val adapter = rv.adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>
        // Positions already laid out return their real view. Others get a fresh holder bound to
        // that position, detached from the list but wired to the adapter's listeners. With 10
        // items and 4 on screen, that is 4 live views and 6 bound copies.
        return (0 until adapter.itemCount).map { i ->
            rv.findViewHolderForAdapterPosition(i)?.itemView
                ?: adapter.createViewHolder(rv, adapter.getItemViewType(i)).also { adapter.bindViewHolder(it, i) }.itemView
        }
    }

    private fun openAddMeal(main: MainActivity, logs: Logs): AddMeal {
        // tvAddBreakfast opens AddMeal for breakfast. The wait expression parses as (count ?: 0)
        // >= 2, so a missing fragment, view or adapter counts as 0, and at least two foods are
        // needed because addTwoToBreakfast ticks two.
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
        // The pause lets the first tick's work settle, and rows() is called again so the second
        // click reaches a freshly bound row.
        rows(rvMeals)[0].findViewById<View>(R.id.cbCheck).performClick()
        AppDriver.waitFor(300) { false }
        rows(rvMeals)[1].findViewById<View>(R.id.cbCheck).performClick()
        // The first two entries of the adapter's list, the same positions just ticked, are read
        // before Add is tapped.
        val picked = (rvMeals.adapter as MealsAdapter).list.take(2)
        // Returns without waiting; each caller waits on its own condition.
        addMeal.requireView().findViewById<View>(R.id.tvAdd).performClick()
        return picked
    }

    @Test
    fun twoFoodsAddedToBreakfastShowInLogsWithTheirSumAndReachTheServer() {
        val (main, logs) = openLogs("meals@example.com")
        val picked = addTwoToBreakfast(main, logs)
        // Each food's first unit calories string is parsed as Float and widened. For example, "52"
        // and "96" give 148.0, which is compared below formatted to two decimals.
        val sum = picked.sumOf { it.units[0].calories.toFloat().toDouble() }

        val user = AppSession.getInstance(AppDriver.context).user!!
        // Meals are stored by this date string plus the user id as a string, the key
        // getAllMealsByDate takes.
        val today = Utilities.getDateByFormat()
        // Room holds both, uploaded once the backend confirmed them.
        assertTrue(AppDriver.waitFor {
            // This passes only with exactly two rows, both uploaded and both breakfast, so a
            // duplicate insert would keep it false.
            AppDriver.io { db.userMealsDAO().getAllMealsByDate(today, user.id.toString()) }.let { m ->
                m.size == 2 && m.all { it.uploadStatus == "uploaded" && it.mealType == "breakfast" }
            }
        })
        // Logs lists both under breakfast with their summed calories.
        val logsNow = main.supportFragmentManager.fragments.first { it is Logs && it.isResumed } as Logs
        assertTrue(AppDriver.waitFor { logsNow.requireView().findViewById<RecyclerView>(R.id.rvBreakfast).adapter!!.itemCount == 2 })
        val shown = rows(logsNow.requireView().findViewById(R.id.rvBreakfast)).map { it.findViewById<TextView>(R.id.tvFoodName).text.toString() }
        // Both lists are sorted, so only the set of names is checked, not their order.
        assertEquals(picked.map { it.name }.sorted(), shown.sorted())
        val total = logsNow.requireView().findViewById<TextView>(R.id.tvBreakfastCal).text.toString()
        // For a sum of 148.0 the text must start with "148.00/"; what follows the slash is not
        // checked.
        assertTrue(total, total.startsWith(String.format("%.2f/", sum)))

        // The backend stored both meals for this user.
        val api = ApiClient.client.create(ApiInterface::class.java)
        // The user's meals are fetched with a "bearer " token header and serialized to JSON text
        // for substring checks. body()!! throws if the call fails.
        val stored = Gson().toJsonTree(api.getUserFoodData("bearer " + user.token).execute().body()!!.data).toString()
        // Each picked food's id must appear as a quoted foods_id string value.
        picked.forEach { assertTrue(stored, stored.contains("\"foods_id\":\"${it.fId}\"")) }
        assertTrue(stored, stored.contains("breakfast"))
    }

    @Test
    fun mealDetailRefusesAZeroQuantityAndSavesAValidOne() {
        val (main, logs) = openLogs("detail@example.com")
        val addMeal = openAddMeal(main, logs)
        // Tapping the row itself, rather than its checkbox, opens MealDetail for that food.
        rows(addMeal.requireView().findViewById(R.id.rvMeals))[0].performClick()
        assertTrue(AppDriver.waitFor { (main.supportFragmentManager.findFragmentByTag("MealDetail") as? MealDetail)?.isResumed == true })
        val detail = main.supportFragmentManager.findFragmentByTag("MealDetail") as MealDetail
        val v = detail.requireView()
        val user = AppSession.getInstance(AppDriver.context).user!!
        val today = Utilities.getDateByFormat()

        v.findViewById<View>(R.id.ivEditUnit).performClick()   // manual entry, starts at "0"
        // Quantity 0 must be refused with the range toast, and nothing is saved.
        v.findViewById<View>(R.id.tvDone).performClick()
        AppDriver.waitFor(1000) { false }
        assertEquals("Please enter quantity between 1 - 2000", ShadowToast.getTextOfLatestToast())
        assertTrue(AppDriver.io { db.userMealsDAO().getAllMealsByDate(today, user.id.toString()) }.isEmpty())
        // A lone "." is checked only for saving nothing; its toast is not asserted.
        v.findViewById<EditText>(R.id.et_quantity).setText(".")
        v.findViewById<View>(R.id.tvDone).performClick()
        AppDriver.waitFor(1000) { false }
        assertTrue(AppDriver.io { db.userMealsDAO().getAllMealsByDate(today, user.id.toString()) }.isEmpty())

        v.findViewById<EditText>(R.id.et_quantity).setText("2")
        v.findViewById<View>(R.id.tvDone).performClick()
        // "2" is within 1 to 2000, so exactly one row appears. It is breakfast because AddMeal was
        // opened from the breakfast entry.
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
        // Both meals must be uploaded first, so the delete also has server copies to remove.
        assertTrue(AppDriver.waitFor { AppDriver.io { db.userMealsDAO().getAllMealsByDate(today, user.id.toString()) }.count { it.uploadStatus == "uploaded" } == 2 })
        val logsNow = main.supportFragmentManager.fragments.first { it is Logs && it.isResumed } as Logs
        val rv = logsNow.requireView().findViewById<RecyclerView>(R.id.rvBreakfast)
        assertTrue(AppDriver.waitFor { rv.adapter!!.itemCount == 2 })
        // Position 0 is deleted and position 1 must survive.
        val gone = (rv.adapter as MealsAdapter).list[0]
        val kept = (rv.adapter as MealsAdapter).list[1]

        // The row menu's Delete item hands its id to the list's callback (androidx PopupMenu has no Robolectric shadow).
        val callback = MealsAdapter::class.java.getDeclaredField("onClickCallback").apply { isAccessible = true }
            .get(rv.adapter) as OnClickListenerApp.OnClickCallbackChild
        // Position 0 with the Delete item's id targets the gone meal.
        callback.onClicked(rows(rv)[0], 0, R.id.navigation_delete)

        assertTrue(AppDriver.waitFor { rv.adapter!!.itemCount == 1 })
        // Room keeps only the kept meal's uuid.
        assertEquals(listOf(kept.uuid), AppDriver.io { db.userMealsDAO().getAllMealsByDate(today, user.id.toString()) }.map { it.uuid })
        // stored() queries the server again on each poll until the deleted uuid is absent.
        assertTrue(AppDriver.waitFor { !stored().contains(gone.uuid) })
        assertTrue(stored().contains(kept.uuid))
        val total = logsNow.requireView().findViewById<TextView>(R.id.tvBreakfastCal).text.toString()
        // The breakfast total is now the kept meal's calorie alone, formatted to two decimals.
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
        // This sums one nutrient over the first unit of each picked food, parsing the strings as
        // Float.
        fun sum(of: (MealsDTO.Unit) -> String) = picked.map { of(it.units[0]).toFloat() }.sum()
        // Protein shows two decimals, while carbs, fats and fiber are cut to whole numbers by
        // toInt. For example, 3.7 and 4.6 show as "8.30 gm" for protein but "8 gm" for carbs.
        val protein = String.format("%.2f", sum { it.protein }) + " gm"
        val carbs = sum { it.carbs }.toInt().toString() + " gm"
        assertTrue(AppDriver.waitFor { v.findViewById<TextView>(R.id.tvQuantityP).text.toString() == protein })
        assertTrue(AppDriver.waitFor { v.findViewById<TextView>(R.id.tvQuantityC).text.toString() == carbs })
        // Fats and fiber are checked once without polling, after protein and carbs have appeared.
        assertEquals(sum { it.fats }.toInt().toString() + " gm", v.findViewById<TextView>(R.id.tvQuantityF).text.toString())
        assertEquals(sum { it.fiber }.toInt().toString() + " gm", v.findViewById<TextView>(R.id.tvQuantityFi).text.toString())
    }

    @Test
    fun suggestionsListTheServersRecipeCategoriesAndARecipeOpensInTheVideoScreen() {
        val (main, _) = openLogs("suggest-videos@example.com")
        val dashboard = main.supportFragmentManager.fragments.first { it is Dashboard }
        // Tab index 1 of the Dashboard's tabs leads to Suggestions, as the wait below confirms.
        dashboard.requireView().findViewById<TabLayout>(R.id.tabs).getTabAt(1)!!.view.performClick()
        var rv: RecyclerView? = null
        assertTrue(AppDriver.waitFor {
            // rv is assigned inside the polled lambda, so it holds the list found on the poll that
            // succeeded.
            rv = main.supportFragmentManager.fragments.firstOrNull { it is Suggestions && it.isResumed }?.view?.findViewById(R.id.rvList)
            rv?.adapter?.itemCount ?: 0 > 0
        })
        // The food categories of the backend, each with its number of recipes.
        val categories = rows(rv!!)
        val names = categories.map { it.findViewById<TextView>(R.id.tvCategory).text.toString() }
        // Both named categories must be listed and "Yoga" must not be.
        assertTrue(names.toString(), names.containsAll(listOf("Breakfast Recipes", "Healthy Salads")) && "Yoga" !in names)
        val breakfast = categories[names.indexOf("Breakfast Recipes")]
        assertEquals("2 Recipes", breakfast.findViewById<TextView>(R.id.tvTotalVideos).text.toString())
        // Tapping a category opens SuggestionsFoodByCategory with just its recipes.
        breakfast.findViewById<View>(R.id.llView).performClick()

        // Only that category's recipes.
        var recipes: RecyclerView? = null
        assertTrue(AppDriver.waitFor {
            recipes = (main.supportFragmentManager.findFragmentByTag("SuggestionsFoodByCategory") as? SuggestionsFoodByCategory)?.view?.findViewById(R.id.rvList)
            recipes?.adapter?.itemCount ?: 0 > 0
        })
        val shown = rows(recipes!!)
        // The list must hold exactly these two names, in this order.
        assertEquals(listOf("Oats Upma", "Moong Dal Chilla"), shown.map { it.findViewById<TextView>(R.id.tvName).text.toString() })
        assertEquals("210 Kcal", shown[0].findViewById<TextView>(R.id.tvKcal).text.toString())
        shown[0].findViewById<View>(R.id.cardView).performClick()

        // The free recipe plays its YouTube video.
        val intent = shadowOf(main).nextStartedActivity
        assertEquals(VideoFoodActivityYoutube::class.java.name, intent.component!!.className)
        val video = Robolectric.buildActivity(VideoFoodActivityYoutube::class.java, intent).setup().get()
        assertEquals("Oats Upma", video.findViewById<TextView>(R.id.tvName).text.toString())
        assertEquals("210 Kcal", video.findViewById<TextView>(R.id.tvKcal).text.toString())
        assertEquals("Rolled oats cooked with vegetables and spices.", video.findViewById<TextView>(R.id.tvDescription).text.toString())
        // The subscription overlay stays hidden for this free recipe.
        assertEquals(View.GONE, video.findViewById<View>(R.id.rlSubscribed).visibility)
        assertEquals("oats-upma-01", video.findViewById<YouTubePlayerView>(R.id.youTubeView).videoId)
    }

    @Test
    fun anAllergyHidesJustTheFoodsOfItsType() {
        val (main, logs) = openLogs("allergy@example.com")
        val session = AppSession.getInstance(AppDriver.context)
        // The session's settings supply the catalogues of diet preferences and allergies. The
        // chosen entries are picked by title.
        val settings = session.urls!!.result!!
        // The user is changed and assigned back through session.user before AddMeal opens.
        session.user = session.user!!.apply {
            foodPreferences.dietPreference = arrayListOf(settings.dietPreference!!.first { it.title == "Vegan" })
            foodPreferences.allergies = arrayListOf(settings.allergies!!.first { it.title == "Peanuts" })
        }
        val v = openAddMeal(main, logs).requireView()
        // With the Peanuts allergy set, the search for three words must list only Almonds and
        // Apple.
        v.findViewById<EditText>(R.id.etSearch).setText("almond apple peanut")
        v.findViewById<View>(R.id.ivSearch).performClick()
        val found = { (v.findViewById<RecyclerView>(R.id.rvMeals).adapter as MealsAdapter).list.map { (it as MealsDTO).name }.sorted() }
        // The waitFor result is ignored; the assertEquals after it reports the difference if the
        // list never matches.
        AppDriver.waitFor { found() == listOf("Almonds", "Apple") }
        assertEquals(listOf("Almonds", "Apple"), found())
    }

    @Test
    fun anAllergyWithoutADietPreferenceListsEveryOtherFood() {
        val (main, logs) = openLogs("gluten@example.com")
        val session = AppSession.getInstance(AppDriver.context)
        val gluten = session.urls!!.result!!.allergies!!.first { it.title == "Gluten" }
        session.user = session.user!!.apply {
            // An empty diet preference checks that the allergy alone does the filtering.
            foodPreferences.dietPreference = arrayListOf()
            foodPreferences.allergies = arrayListOf(gluten)
        }
        // An allergy's id is the id of the food type it rules out.
        val all = AppDriver.io { db.foodDAO().getAllFood() }
        // The expected list is every food whose foodType differs from the allergy's id as a
        // string.
        val expected = all.filter { it.foodType != gluten.id.toString() }.map { it.name }.sorted()
        val rv = openAddMeal(main, logs).requireView().findViewById<RecyclerView>(R.id.rvMeals)
        val listed = { (rv.adapter as MealsAdapter).list.map { (it as MealsDTO).name }.sorted() }
        AppDriver.waitFor { listed() == expected }
        assertEquals(expected, listed())
        // The allergy must have excluded at least one food and kept at least one. With 10 foods
        // and 3 gluten foods, 7 are expected, and 7 lies in 1 until 10.
        assertTrue(expected.size in 1 until all.size)
    }

    /** What the backend stored from [email]'s suggestions and messages. */
    @Suppress("UNCHECKED_CAST")
    private fun serverMessages(email: String): List<JsonObject> {
        // The server's private store object is reached first, then its private messages list.
        val store = ApiServer::class.java.getDeclaredField("store").apply { isAccessible = true }.get(AppDriver.server)
        val all = store.javaClass.getDeclaredField("messages").apply { isAccessible = true }.get(store) as List<JsonObject>
        // Filtering runs while holding the store's monitor and returns a filtered copy. A message
        // without an email field makes get("email").asString throw.
        synchronized(store) { return all.filter { it.get("email").asString == email } }
    }

    @Test
    fun aFoodNotFoundIsSuggestedToTheServerAndAnEmptyNameIsRefused() {
        val (main, logs) = openLogs("suggest-food@example.com")
        val v = openAddMeal(main, logs).requireView()
        v.findViewById<EditText>(R.id.etSearch).setText("Dragon fruit")
        v.findViewById<View>(R.id.ivSearch).performClick()
        // The "can't find" entry opens SuggestFood, pre-filled with the search text as checked
        // below.
        v.findViewById<View>(R.id.rl_cant_find).performClick()
        var suggest: SuggestFood? = null
        assertTrue(AppDriver.waitFor { suggest = main.supportFragmentManager.findFragmentByTag("SuggestFood") as? SuggestFood; suggest?.isResumed == true })
        val s = suggest!!.requireView()
        assertEquals("Dragon fruit", s.findViewById<EditText>(R.id.etSuggestFood).text.toString())

        // An empty name must bring the toast and send nothing to the server.
        s.findViewById<EditText>(R.id.etSuggestFood).setText("")
        s.findViewById<View>(R.id.tvAddFoodDatabase).performClick()
        AppDriver.waitFor(1000) { false }
        assertEquals("Please enter suggest food name", ShadowToast.getTextOfLatestToast())
        assertTrue(serverMessages("suggest-food@example.com").isEmpty())

        s.findViewById<EditText>(R.id.etSuggestFood).setText("Dragon fruit")
        s.findViewById<EditText>(R.id.etSuggestDesc).setText("Pink, with black seeds")
        s.findViewById<View>(R.id.tvAddFoodDatabase).performClick()
        assertTrue(AppDriver.waitFor { ShadowToast.getTextOfLatestToast() == "Thanks, we will look at adding Dragon fruit." })
        // single() fails if the server stored no message for this email or more than one.
        val stored = serverMessages("suggest-food@example.com").single()
        assertEquals(listOf("food/suggestion", "Dragon fruit", "Pink, with black seeds"),
            listOf("kind", "name", "description").map { stored.get(it).asString })
    }

    @Test
    fun loggedFoodsShowAsRecentInAddMealAndAsContributorsOfEachNutrient() {
        val (main, logs) = openLogs("contributors@example.com")
        val picked = addTwoToBreakfast(main, logs)
        val user = AppSession.getInstance(AppDriver.context).user!!
        val today = Utilities.getDateByFormat()
        assertTrue(AppDriver.waitFor { AppDriver.io { db.userMealsDAO().getAllMealsByDate(today, user.id.toString()) }.count { it.uploadStatus == "uploaded" } == 2 })
        // The figures asserted below come from these Room rows, not from the foods' unit data.
        val meals = AppDriver.io { db.userMealsDAO().getAllMealsByDate(today, user.id.toString()) }

        // AddMeal lists the foods the backend has as recently logged.
        val addMeal = openAddMeal(main, main.supportFragmentManager.fragments.first { it is Logs && it.isResumed } as Logs)
        val recent = addMeal.requireView().findViewById<RecyclerView>(R.id.rvMealsRecent)
        assertTrue(AppDriver.waitFor { recent.adapter?.itemCount == 2 })
        assertEquals(View.VISIBLE, addMeal.requireView().findViewById<View>(R.id.ll_recentlyAdded).visibility)
        assertEquals(picked.map { it.name }.sorted(), rows(recent).map { it.findViewById<TextView>(R.id.tvFoodName).text.toString() }.sorted())
        addMeal.requireView().findViewById<View>(R.id.ivBack).performClick()

        // Insights: today's bar is the day's calories; Top Contributors opens the four nutrient pages.
        assertTrue(AppDriver.waitFor { main.supportFragmentManager.fragments.any { it is Logs && it.isResumed } })
        (main.supportFragmentManager.fragments.first { it is Logs && it.isResumed } as Logs).requireView().findViewById<View>(R.id.tvInsights).performClick()
        assertTrue(AppDriver.waitFor { (main.supportFragmentManager.findFragmentByTag("Insights") as? Insights)?.isResumed == true })
        val iv = main.supportFragmentManager.findFragmentByTag("Insights")!!.requireView()
        val protein = String.format("%.2f", meals.map { it.protein.toFloat() }.sum()) + " gm"
        assertTrue(AppDriver.waitFor { iv.findViewById<TextView>(R.id.tvQuantityP).text.toString() == protein })
        assertTrue(AppDriver.waitFor { iv.findViewById<BarChart>(R.id.chart1).data != null })
        val bars = iv.findViewById<BarChart>(R.id.chart1).data.dataSets[0]
        // The last entry of the first data set is taken as today's bar. It must equal the day's
        // summed calories within 0.01.
        assertEquals(meals.sumOf { it.calories }.toFloat(), bars.getEntryForIndex(bars.entryCount - 1).y, 0.01f)
        iv.findViewById<View>(R.id.viewTopContributors).performClick()
        // The next screen must be Contributors; the cast throws otherwise.
        val contributors = AppDriver.next() as Contributors

        // Each page pairs its list, the matching Insights quantity and percentage ids, and a
        // nutrient selector. The order follows the ViewPager's indexes 0 to 3.
        val pages = listOf(
            listOf(R.id.rvProteinMeals, R.id.tvQuantityP, R.id.tvPercentageP) to { m: DBUserMeal -> m.protein },
            listOf(R.id.rvFatsMeals, R.id.tvQuantityF, R.id.tvPercentageF) to { m: DBUserMeal -> m.fats },
            listOf(R.id.rvCarbsMeals, R.id.tvQuantityC, R.id.tvPercentageC) to { m: DBUserMeal -> m.carbs },
            listOf(R.id.rvFibreMeals, R.id.tvQuantityFi, R.id.tvPercentageFi) to { m: DBUserMeal -> m.fiber })
        pages.forEachIndexed { index, (ids, of) ->
            val (rvId, insightId, percentId) = ids
            contributors.findViewById<ViewPager>(R.id.viewPagerDash).currentItem = index
            var rv: RecyclerView? = null
            // Only meals with a non-zero value are listed. A protein of 3.5 for "Oats" is expected
            // as "Oats: 3.50 g".
            val expected = meals.filter { of(it) != 0.0 }.map { it.name + ": " + String.format("%.2f g", of(it)) }.sorted()
            assertTrue(AppDriver.waitFor { rv = contributors.findViewById(rvId); rv?.adapter?.itemCount == expected.size })
            // The page's header views share ids with views inside its rows, so the search is
            // restricted to the page's direct children.
            val page = rv!!.parent as ViewGroup
            // The page's own figures (its rows hold views with the same ids).
            fun header(id: Int) = (0 until page.childCount).map { page.getChildAt(it) }.first { it.id == id } as TextView
            assertEquals(expected, rows(rv!!).map {
                it.findViewById<TextView>(R.id.tvFoodName).text.toString() + ": " + it.findViewById<TextView>(R.id.tvContributors).text
            }.sorted())
            val quantity = header(R.id.tvFoodQuantity).text.toString()
            // The page's quantity starts with the Insights figure followed by " / ".
            assertTrue(quantity, quantity.startsWith(iv.findViewById<TextView>(insightId).text.toString() + " / "))
            assertEquals(iv.findViewById<TextView>(percentId).text.toString(), header(R.id.tvContributors).text.toString())
        }
    }

    @Test
    fun changingTheUnitInMealDetailChangesTheCaloriesSaved() {
        val (main, logs) = openLogs("unit@example.com")
        val addMeal = openAddMeal(main, logs)
        val rvMeals = addMeal.requireView().findViewById<RecyclerView>(R.id.rvMeals)
        // The food at position 0 is the one the row tap below opens.
        val food = (rvMeals.adapter as MealsAdapter).list[0] as MealsDTO
        rows(rvMeals)[0].performClick()
        assertTrue(AppDriver.waitFor { (main.supportFragmentManager.findFragmentByTag("MealDetail") as? MealDetail)?.isResumed == true })
        val v = main.supportFragmentManager.findFragmentByTag("MealDetail")!!.requireView()
        val picker = v.findViewById<NumberPicker>(R.id.unit_picker)
        // The picker's maximum equals the number of units, so values run from 1, and value 2
        // selects units[1].
        assertEquals(food.units.size, picker.maxValue)
        // The second unit must differ from gram, so a change of unit is visible in the saved row.
        assertTrue(food.units[1].unitValue != "gram")

        // The wheel turned to the second unit, as a swipe does (the listener is told).
        NumberPicker::class.java.getDeclaredMethod("setValueInternal", Int::class.java, Boolean::class.java)
            .apply { isAccessible = true }.invoke(picker, 2, true)
        v.findViewById<View>(R.id.ivEditUnit).performClick()
        v.findViewById<EditText>(R.id.et_quantity).setText("2")
        v.findViewById<View>(R.id.tvDone).performClick()

        val user = AppSession.getInstance(AppDriver.context).user!!
        val today = Utilities.getDateByFormat()
        assertTrue(AppDriver.waitFor { AppDriver.io { db.userMealsDAO().getAllMealsByDate(today, user.id.toString()) }.size == 1 })
        val meal = AppDriver.io { db.userMealsDAO().getAllMealsByDate(today, user.id.toString()) }[0]
        assertEquals(food.units[1].unit, meal.unit)
        // The calories and protein saved are quantity times the second unit's figures. A unit of
        // 80 calories saved with quantity 2 gives 160.
        assertEquals(2 * food.units[1].calories.toDouble(), meal.calories, 0.01)
        assertEquals(2 * food.units[1].protein.toDouble(), meal.protein, 0.01)
    }
}
