/*
 * Checks the Room DAOs of BaseDB on a real database under Robolectric. setUp takes the shared
 * BaseDB instance. Each test runs its body on a single worker thread through offMain. tearDown
 * closes the database, drops the cached instance and stops the worker. Every row belongs to user
 * "7" on one day, so each total or lookup can be worked out by hand.
 */
package com.normetix.DB

import com.normetix.DB.Entity.DBFood
import com.normetix.DB.Entity.DBRecentVideoValues
import com.normetix.DB.Entity.DBReminderValues
import com.normetix.DB.Entity.DBUserMeal
import com.normetix.DB.Entity.DBUserWater
import com.normetix.DB.Entity.DBUserWeight
import com.normetix.DB.Entity.DBUserWorkout
import com.normetix.DB.Entity.DBWorkout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.concurrent.ExecutionException
import java.util.concurrent.Executors

@RunWith(RobolectricTestRunner::class)
class BaseDBTest {
    private val day = "2024-03-05"
    private val user = "7"
    /**
     * One thread is enough because every test submits its work and then blocks on it. JUnit makes
     * a new test instance per test, so each test gets its own executor, and tearDown shuts it
     * down.
     */
    private val worker = Executors.newSingleThreadExecutor()
    private lateinit var db: BaseDB

    @Before
    fun setUp() {
        db = BaseDB.getInstance(RuntimeEnvironment.getApplication())!!
    }

    @After
    fun tearDown() {
        db.close()
        BaseDB.destroyInstance()
        worker.shutdown()
    }

    // Room refuses queries on the main thread, where Robolectric runs the test.
    private fun offMain(block: () -> Unit) {
        try {
            // get() blocks until the block ends, so the assertions finish before the test returns.
            // A failure on the worker thread arrives wrapped in an ExecutionException.
            worker.submit(block).get()
        } catch (e: ExecutionException) {
            // Rethrowing the cause lets JUnit report the original AssertionError rather than the
            // wrapper.
            throw e.cause!!
        }
    }

    /**
     * Builds a workout row for the fixed user and day. type and uploadStatus default to empty
     * strings, and individual tests override them where they matter.
     */
    private fun workout(uuid: String, calories: Double, type: String = "", uploadStatus: String = "") =
        DBUserWorkout().apply {
            this.uuid = uuid; userId = user; this.calories = calories; date = day
            this.type = type; this.uploadStatus = uploadStatus
        }

    @Test
    fun dailyMealTotalLeavesOutDeletedMeals() = offMain {
        val dao = db.userMealsDAO()
        dao.addAllMeal(listOf("m1" to 320.5, "m2" to 200.0).map { (id, cal) ->
            DBUserMeal().apply { uuid = id; userId = user; date = day; calories = cal }
        })
        dao.deleteMealsById("delete", "m2")
        // The two meals are 320.5 and 200.0, and m2 is then marked "delete". The total is
        // therefore 320.5 alone, not 520.5.
        assertEquals(320.5, dao.getTotalCalorieEatenByDate(day, user, "delete"), 0.0)
    }

    @Test
    fun foodIsFoundById() = offMain {
        db.foodDAO().addAllFood(listOf(DBFood().apply { foodId = "f1"; name = "Oats" }))
        assertEquals("Oats", db.foodDAO().getFoodById("f1").name)
    }

    @Test
    fun catalogueWorkoutIsFoundByWorkoutId() = offMain {
        val dao = db.workoutDAO()
        dao.addAllWorkout(listOf(DBWorkout().apply { workoutId = "w1"; name = "Run" },
            DBWorkout().apply { workoutId = "w2"; name = "Swim" }))
        assertEquals(listOf("Swim"), dao.getAllWorkoutById("w2").map { it.name })
    }

    @Test
    fun dailyBurntTotalLeavesOutSoftDeletedWorkouts() = offMain {
        val dao = db.userWorkoutDAO()
        dao.addAllWorkout(listOf(workout("a", 120.25), workout("b", 80.0)))
        dao.deleteWorkoutById("delete", "b")
        // Rows a and b together would give 200.25. With b soft-deleted only a's 120.25 counts, yet
        // b is still stored and the deleted-workout query returns it.
        assertEquals(120.25, dao.getTotalCaloriesBurntByDate(day, user), 0.0)
        assertEquals(listOf("b"), dao.getAllDeletedWorkout(user, "delete").map { it.uuid })
    }

    @Test
    fun onlyWorkoutsNotYetSentArePending() = offMain {
        val dao = db.userWorkoutDAO()
        dao.addAllWorkout(listOf(workout("new", 50.0), workout("old", 60.0, uploadStatus = "uploaded")))
        // Only "new" is pending because "old" already carries "uploaded". Once "new" is marked
        // uploaded by its uuid, nothing is left pending.
        assertEquals(listOf("new"), dao.getAllPendingWorkout(user, "").map { it.uuid })
        dao.updateUploadStatusByUUIDS("uploaded", listOf("new"))
        assertTrue(dao.getAllPendingWorkout(user, "").isEmpty())
    }

    @Test
    fun googleFitRowIsUpdatedNotDuplicated() = offMain {
        val dao = db.userWorkoutDAO()
        dao.addWorkout(workout("fit", 100.0, type = "google_fit"))
        dao.addWorkout(workout("run", 40.0))
        // The run row has an empty type, so only the google_fit row matches this lookup.
        assertEquals(1, dao.getAllWorkoutByDateAndType(day, user, "google_fit").size)
        dao.updateWorkout(250.0, day, user, 3000, "google_fit")
        // The google_fit row now holds 250.0 in place of 100.0. Adding the run's 40.0 gives 290.0,
        // whereas a second google_fit row would have made it 390.0.
        assertEquals(290.0, dao.getTotalCaloriesBurntByDate(day, user), 0.0)
    }

    @Test
    fun glassAddedToTheDayIsCounted() = offMain {
        val dao = db.userWaterDAO()
        val id = dao.addFirstGlass(DBUserWater().apply { userId = user; totalGlass = 1; uuid = "g"; date = day })
        // addFirstGlass returns the new row's id, and that id targets the update. The count goes
        // from 1 to 2.
        dao.updateWaterByDate(dao.getWaterByDate(day, user).totalGlass + 1, id)
        assertEquals(2, dao.getWaterByDate(day, user).totalGlass)
    }

    @Test
    fun weightLogComesNewestFirst() = offMain {
        val dao = db.userWeightDAO()
        dao.addAllWeightLog(listOf("2024-03-01" to 80.5, "2024-03-04" to 79.0).map { (d, w) ->
            DBUserWeight().apply { userId = user; date = d; weight = w }
        })
        // The rows are inserted oldest first but come back newest first. The later date's 79.0
        // appears before the earlier date's 80.5.
        assertEquals(listOf(79.0, 80.5), dao.getAllWeightLog(user).map { it.weight })
    }

    @Test
    fun waterIntervalIndexIsStoredInRowOne() = offMain {
        val dao = db.reminderDAO()
        dao.addDBReminderValues(DBReminderValues(1, 0, 8))
        dao.updateWaterIntervalIndex(3)
        assertEquals(3, dao.getWaterIntervalIndex())
    }

    @Test
    fun recentVideoIsUploadedOnce() = offMain {
        val dao = db.recentVideoDAO()
        dao.addDBRecentVideos(DBRecentVideoValues().apply { videoId = "v1"; stopTime = "42"; status = "edited" })
        // The video marked "edited" comes back with its stop time. After it is marked uploaded by
        // id, it no longer matches the query.
        assertEquals(listOf("42"), dao.getRecentVideoToUpload("edited").map { it.stopTime })
        dao.updateRecentAddedStatusByIds("uploaded", listOf("v1"))
        assertTrue(dao.getRecentVideoToUpload("edited").isEmpty())
    }
}
