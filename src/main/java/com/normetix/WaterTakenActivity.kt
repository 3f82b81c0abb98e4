/*
 * Shows and edits the number of water glasses logged for one date, and keeps the local database
 * and the on-screen count in step. onCreate picks the date, initView wires the four buttons, and
 * getData loads the stored row on an IO thread into userGlasses and waterDTO. addGlass and
 * subtractGlass write the new count first, and only change userGlasses, the labels and the
 * animated ring once the write returns; glassWriteInProgress makes taps during a write do nothing.
 * After each write the change is sent through AddFoodToServer, while initUpdateData,
 * checkPreUpdateData and onPostUpdateData handle progress and error dialogs for update requests.
 */
package com.normetix

import android.animation.ValueAnimator
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.animation.LinearInterpolator

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer

import com.normetix.DB.BaseDB
import com.normetix.DB.Entity.DBUserWater
import com.normetix.Data.Retrofit.Model.LiveDataResult
import com.normetix.Data.UpdateData.UpdateDataView
import com.normetix.Data.UpdateData.UpdateDataViewModel
import com.normetix.Dialog.DialogOK
import com.normetix.Dialog.DialogProgress
import com.normetix.Reminder.AlarmManager.SetReminder
import com.normetix.Reminder.NotificationUtils
import com.normetix.tasks.AddFoodToServer
import com.normetix.util.AppSession
import com.normetix.util.Utilities

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_water_taken.*

import java.util.UUID

class WaterTakenActivity : AppCompatActivity(), View.OnClickListener,UpdateDataView {
    /**
     * Date key used both to read the row and to stamp a newly inserted one; set in onCreate before
     * initView runs.
     */
    private var selectedDate: String = ""
    var dialogOK: Dialog? = null
    var bundle: Bundle? = null
    var utilities: Utilities? = null
    var dbHelper: BaseDB? = null
    /**
     * Null until a row for selectedDate is loaded or inserted; addGlass uses null to choose
     * between inserting a first row and updating the existing one.
     */
    var waterDTO: DBUserWater? = null
    /**
     * Count on screen; it changes only in an onNext handler, after the database write has
     * succeeded.
     */
    private var userGlasses: Int = 0
    /**
     * Set true just before each write and cleared by doOnEach on the main thread when the write
     * emits or fails.
     */
    private var glassWriteInProgress = false
    /**
     * Upper bound checked by addGlass; the ring treats glassConsumed (11) as full, so counts from
     * 12 to 18 read above 100 percent.
     */
    private var maxGlasses: Int =18

    override var updateDataViewModel: UpdateDataViewModel? = null
    override val upValues: HashMap<String, String> = HashMap()
    private var dialogProgress: DialogProgress? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        SetReminder.appSession = AppSession.getInstance(this)
        utilities = Utilities.getInstance(this)
        setContentView(R.layout.activity_water_taken)
        dbHelper = BaseDB.getInstance(this)

        NotificationUtils.clearAllNotificationsById(this, 11130)
        bundle = intent.extras
        // Both a missing extras bundle and a bundle without the key fall back to today's date; a
        // key present with a null value would throw at the non-null assertion.
        if (bundle != null) {
            if (bundle!!.containsKey("selected_date")) {
                this.selectedDate = bundle!!.getString("selected_date")!!
            } else {
                this.selectedDate = Utilities.getDateByFormat()
            }
        } else {
            this.selectedDate = Utilities.getDateByFormat()
        }

        // Must come after selectedDate is set, since getData reads it for the query.
        initView()
    }

    private fun initView() {
        this.btnLaunch.setOnClickListener(this)
        this.btnClose.setOnClickListener(this)
        this.ivRemoveWaterLog.setOnClickListener(this)
        this.ivAddWaterLog.setOnClickListener(this)
        getData()
    }

    override fun onClick(v: View?) {
        // Matches the tapped view against each synthetic view reference; btnLaunch opens
        // SplashActivity with custom transition animations and closes this screen.
        when (v) {
            btnLaunch -> {
                startActivity(Intent(this@WaterTakenActivity, SplashActivity::class.java))
                overridePendingTransition(R.anim.enter, R.anim.exit)
                finish()
            }
            btnClose -> {
                finish()
            }
            ivAddWaterLog -> {
                addGlass()
            }
            ivRemoveWaterLog -> {
                subtractGlass()
            }
        }
    }

    private fun subtractGlass() {
        // Stops the count going below zero, and waits for a write in progress. Whenever userGlasses
        // is above zero, waterDTO has already been set, by getData or by addGlass.
        if (userGlasses == 0 || glassWriteInProgress) return
        // Raised before the asynchronous write so a second tap returns early until doOnEach clears
        // it.
        glassWriteInProgress = true
        // Writes count minus one to the row by id on an IO thread; the Int result only serves to
        // trigger onNext. For example with 3 glasses the row gets 2, then userGlasses and the
        // views drop to 2.
        Observable.create<Int> {
            // Fallback uses the context held in SetReminder.activity.
            if (dbHelper == null) dbHelper = BaseDB.getInstance(SetReminder.activity!!)
            it.onNext(dbHelper!!.userWaterDAO().updateWaterByDate(userGlasses - 1, waterDTO!!.id))
        }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnEach { glassWriteInProgress = false }
            .subscribeBy(onError = {
                it.printStackTrace()
            }, onNext = {
                userGlasses -= 1
                waterDTO!!.totalGlass = userGlasses
                tvWaterLogs.text = String.format(resources.getString(R.string.of_glasses_consumed), waterDTO!!.totalGlass.toString(), "11")
                tvCount.text = waterDTO!!.totalGlass.toString()
                setWaterLogsProgress(waterDTO!!.totalGlass)


                //UPDATE ONLINE
                AddFoodToServer(SetReminder.activity!!).addDataToServer("glass/add")
            })
    }

    private fun addGlass() {
        // Stops at maxGlasses, e.g. at 18 further taps are ignored.
        if (userGlasses == maxGlasses || glassWriteInProgress) return
        glassWriteInProgress = true
        // No row for this date yet, so a new one is inserted holding one glass; userGlasses goes
        // from 0 to 1 to match.
        if (waterDTO == null) {
            val dbUserWater = DBUserWater()
            dbUserWater.totalGlass = (1)
            dbUserWater.userId = (SetReminder.appSession!!.user!!.id.toString())
            dbUserWater.uuid = (UUID.randomUUID().toString())
            dbUserWater.date = (this.selectedDate)
            dbUserWater.time = (Utilities.getTimeByFormat())

            // addFirstGlass returns the new row id, which onNext stores on the entity and keeps as
            // waterDTO so later taps take the update branch.
            Observable.create<Long> {
                if (dbHelper == null) dbHelper = BaseDB.getInstance(SetReminder.activity!!)
                it.onNext(dbHelper!!.userWaterDAO().addFirstGlass(dbUserWater))
            }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnEach { glassWriteInProgress = false }
                .subscribeBy(onError = {
                    it.printStackTrace()
                }, onNext = {
                    waterDTO = dbUserWater
                    waterDTO!!.id = it!!
                    userGlasses += 1
                    waterDTO!!.totalGlass = userGlasses
                    tvWaterLogs.text = String.format(resources.getString(R.string.of_glasses_consumed), waterDTO!!.totalGlass.toString(), "11")
                    tvCount.text = waterDTO!!.totalGlass.toString()
                    setWaterLogsProgress(waterDTO!!.totalGlass)


                    //UPDATE ONLINE
                    AddFoodToServer(SetReminder.activity!!).addDataToServer("glass/add")
                })
        } else {
            // Existing row: writes count plus one by id, then mirrors it in userGlasses, the
            // entity and the views.
            Observable.create<Int> {
                if (dbHelper == null) dbHelper = BaseDB.getInstance(SetReminder.activity!!)
                it.onNext(dbHelper!!.userWaterDAO().updateWaterByDate(userGlasses + 1, waterDTO!!.id))
            }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnEach { glassWriteInProgress = false }
                .subscribeBy(onError = {
                    it.printStackTrace()
                }, onNext = {
                    userGlasses += 1
                    waterDTO!!.totalGlass = userGlasses
                    tvWaterLogs.text = String.format(resources.getString(R.string.of_glasses_consumed), waterDTO!!.totalGlass.toString(), "11")
                    tvCount.text = waterDTO!!.totalGlass.toString()
                    setWaterLogsProgress(waterDTO!!.totalGlass)


                    //UPDATE ONLINE
                    AddFoodToServer(SetReminder.activity!!).addDataToServer("glass/add")
                })
        }
    }

    /**
     * Loads the row for selectedDate and the current user id and fills the count, the labels and
     * the ring; waterDTO is set only when a row is found.
     */
    private fun getData() {
        // Catches exceptions thrown before subscribing, such as a missing session or user at the
        // log line; failures inside the stream go to onError instead.
        try {
            Log.e(javaClass.name, "Glass consumed today by user " + SetReminder.appSession!!.user!!.id)
            Observable.create<DBUserWater> {
                if (dbHelper == null) dbHelper = BaseDB.getInstance(this)
                val db = dbHelper!!.userWaterDAO().getWaterByDate(selectedDate, SetReminder.appSession!!.user!!.id.toString())
                // In RxJava 2 an emitter given null signals onError with a NullPointerException,
                // so a DAO returning null ends up in the onError branch, which shows the same zero
                // state.
                it.onNext(db)
            }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy(onError = {
                    tvWaterLogs.text = String.format(resources.getString(R.string.of_glasses_consumed), "0", "11")
                    tvCount.text = "0"
                    userGlasses = 0
                    setWaterLogsProgress(userGlasses)
                    it.printStackTrace()
                }, onNext = {
                    if (it == null) {
                        Log.e(javaClass.name, "Glass consumed today is null or 0")
                        tvWaterLogs.text = String.format(resources.getString(R.string.of_glasses_consumed), "0", "11")
                        tvCount.text = "0"
                        userGlasses = 0
                        setWaterLogsProgress(userGlasses)
                    } else {
                        Log.e(javaClass.name, "Glass consumed today " + it.totalGlass)
                        // Adopts the stored count and entity so later add and subtract calls
                        // update this row by its id.
                        userGlasses = it.totalGlass
                        waterDTO = it

                        tvWaterLogs.text = String.format(resources.getString(R.string.of_glasses_consumed), waterDTO!!.totalGlass.toString(), "11")
                        setWaterLogsProgress(waterDTO!!.totalGlass)
                        tvCount.text = waterDTO!!.totalGlass.toString()
                    }
                })
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Count treated as a full ring in the percentage below.
     */
    private var glassConsumed = 11f
    private val duration = 300L
    private fun setWaterLogsProgress(glass: Int) {
        // A max of 100 makes progress a percentage.
        cpWaterTaken.max = 100
        // Animates from 0 to glass times 100 over 300 ms; each frame divides by 1100 and scales to
        // percent. With 8 glasses the final value is 800 / 1100 * 100 = 72, giving the medium
        // drawable; 5 gives 45 (low) and 13 gives 118 (high).
        val progressAnimator = ValueAnimator.ofFloat(0f, glass.toFloat() * 100f)
        progressAnimator.duration = duration
        progressAnimator.interpolator = LinearInterpolator()
        progressAnimator.addUpdateListener { animation ->
            val progress = ((animation.animatedValue as Float) / (glassConsumed * 100f) * 100f).toInt()
            cpWaterTaken.progress = progress
            // The drawable is reassigned on every frame, so during the animation the ring passes
            // through the lower colour bands before settling on the final one.
            when {
                progress <= 70 -> cpWaterTaken.progressDrawable = resources.getDrawable(R.drawable.low_circular_progress_very_small)
                progress in 71..110 -> cpWaterTaken.progressDrawable = resources.getDrawable(R.drawable.medium_circular_progress_very_small)
                progress > 110 -> cpWaterTaken.progressDrawable = resources.getDrawable(R.drawable.high_circular_progress_very_small)
                else -> cpWaterTaken.progressDrawable = resources.getDrawable(R.drawable.circular_progress_very_small)
            }
        }
        progressAnimator.start()
    }

    /**
     * Observes successData for this activity's lifecycle and requires updateDataViewModel to be
     * set first. On failure the server message is used when present, else network_error; errorType
     * -1 shows that text, 3 always shows network_error and other types show no dialog.
     */
    override fun initUpdateData() {
        val postDataObserver = Observer<LiveDataResult> {
            if (it == null) return@Observer
            if (it.isSuccess.not()) {
                val error = when {
                    it.result.message.isNullOrEmpty().not() -> it.result.message
                    else -> resources.getString(R.string.network_error)
                }
                when (it.errorType) {
                    -1 -> {
                        dialogOK(
                            SetReminder.activity!!,
                            resources.getString(R.string.whoops),
                            error)
                    }
                    3 -> {
                        dialogOK(
                            SetReminder.activity!!,
                            resources.getString(R.string.whoops),
                            resources.getString(R.string.network_error))
                    }
                }
            }
            // Runs for both success and failure so the progress dialog is always dismissed.
            onPostUpdateData(it.requestType)
        }
        updateDataViewModel!!.successData.observe(this, postDataObserver)
    }

    /**
     * Dismisses any progress dialog still showing before creating a new one, so only the latest is
     * referenced and later closed.
     */
    override fun checkPreUpdateData(requestType: String) {
        if (dialogProgress != null) {
            if (dialogProgress!!.isShowing) {
                dialogProgress!!.dismiss()
            }
        }
        dialogProgress = DialogProgress(SetReminder.activity!!)
        dialogProgress!!.show()
    }

    override fun onPostUpdateData(requestType: String) {
        if (dialogProgress != null) {
            if (dialogProgress!!.isShowing) {
                dialogProgress!!.dismiss()
            }
        }
    }

    /**
     * Same single-instance pattern as the progress dialog: an open OK dialog is dismissed before
     * the new one replaces it in dialogOK.
     */
    fun dialogOK(context: Context, title: String, message: String) {
        if (dialogOK != null) {
            if (dialogOK!!.isShowing) {
                dialogOK!!.dismiss()
            }
        }
        dialogOK = DialogOK(context, title, message)
        dialogOK!!.show()
    }
}
