/*
 * Lets the user log how many glasses of water they drank on one date, stored in the local database
 * and shown on screen as a count and a fill bar. The date comes from the "selected_date" argument
 * or defaults to today; onCreate sets it and the database, onViewCreated sets the session, and
 * then initView wires the buttons and calls getData to load that date's row. Each add or subtract
 * tap writes the new count on an IO thread. Only when that write succeeds, back on the main
 * thread, do userGlasses and waterDTO change, setData refresh the view, the change go to the
 * server and the Dashboard fragment reset. The UpdateDataView callbacks show or dismiss a progress
 * dialog and report failed requests.
 */
package com.normetix.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.google.android.gms.ads.AdView
import com.normetix.BaseFragment
import com.normetix.DB.BaseDB
import com.normetix.DB.Entity.DBUserWater
import com.normetix.Data.UpdateData.UpdateDataView
import com.normetix.Data.UpdateData.UpdateDataViewModel
import com.normetix.Dialog.DialogProgress
import com.normetix.MainActivity
import com.normetix.R
import com.normetix.roundview.RoundTextView
import com.normetix.tasks.AddFoodToServer
import com.normetix.util.AppSession
import com.normetix.util.Utilities
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers
import java.util.UUID

class WaterLogs: BaseFragment(), View.OnClickListener, UpdateDataView {

    lateinit var adView: AdView

    private var dialogProgress: DialogProgress? = null
    override var updateDataViewModel: UpdateDataViewModel? = null
    override val upValues: HashMap<String, String> = HashMap()

    /**
     * In-memory count for selectedDate. It changes only after a database write succeeds, so a
     * failed write leaves it and the display as they were.
     */
    private var userGlasses = 0
    var dbHelper: BaseDB?=null
    /**
     * Database row for selectedDate. Null means no row exists yet, so the next add inserts one
     * instead of updating. It is set whenever userGlasses is above zero, which subtractGlass
     * relies on.
     */
    var waterDTO: DBUserWater? = null
    /**
     * Upper bound checked in addGlass. It is also the weightSum that setWaterLevel's weight is
     * measured against.
     */
    private var maxGlasses = 18
    private var totalGlasses = 15
    /**
     * Key for every read and write, and the date stored on a newly inserted row.
     */
    private var selectedDate: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        bundle = arguments
        if (bundle != null) {
            // A non-null "selected_date" is required when the key is present, because of the !! on
            // the next line.
            if (bundle!!.containsKey("selected_date")) {
                selectedDate = bundle!!.getString("selected_date")!!
            } else {
                selectedDate = Utilities.getDateByFormat()
            }
        } else {
            selectedDate = Utilities.getDateByFormat()
        }

        // initUpdateData dereferences updateDataViewModel with !!, so it must be obtained first.
        updateDataViewModel = ViewModelProviders.of(this).get(UpdateDataViewModel::class.java)
        initUpdateData()

        dbHelper=BaseDB.getInstance(activity!!)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.water_add, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // This must run before initView, because getData and addGlass read appSession!!.user!!
        // without a check.
        appSession = AppSession.getInstance(activity!!)
        utilities = Utilities.getInstance(activity!!)
        initHeader()
        adView = view.findViewById(R.id.adViewWaterAdd)
        initView()
    }

    private fun  initHeader() {
        if(activity == null) {
            return
        }
        var activity: MainActivity = activity as MainActivity
        activity.setHeaderVisibility(View.GONE)
        activity.setTabVisibility(View.GONE)
        activity.setTitleHeader("")
    }

    private fun initView() {
        requireView().findViewById<RoundTextView>(R.id.tvDone).setOnClickListener(this)

        requireView().findViewById<ImageView>(R.id.ivSubtractGlass).setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.ivAddGlass).setOnClickListener(this)

        val llWaterFill = requireView().findViewById<LinearLayout>(R.id.llWaterFill)
        // With weightSum 18, a fill weight of 6 glasses takes 6/18, one third, of the container's
        // space.
        llWaterFill.weightSum = maxGlasses.toFloat()

        // This draws an empty bar (weight 0) before the stored count arrives, so there is no stale
        // level while the query runs.
        setWaterLevel()
        getData()
    }

    // Loads the glass count stored for the selected date from the local database
    private fun getData() {
        try {
            log(javaClass.name, "Glass consumed today by user " + appSession!!.user!!.id)
            // The observable emits a single value and never completes. dbHelper is fetched again
            // only if it is still null.
            val observable = Observable.create<DBUserWater> {
                if (dbHelper == null) {
                    dbHelper = BaseDB.getInstance(activity!!)
                }
                it.onNext(dbHelper!!.userWaterDAO().getWaterByDate(selectedDate, appSession!!.user!!.id.toString()))
            }
            observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy (
                    onError = {
                        requireView().findViewById<TextView>(R.id.tvGlassCount).text = "0"
                        userGlasses = 0
                        it.printStackTrace()
                    },
                    onNext = {
                        if (it == null ) {
                            // With no row, waterDTO stays null, so the first add takes the insert
                            // path.
                            log(javaClass.name, "Glass consumed today is null or 0")
                            requireView().findViewById<TextView>(R.id.tvGlassCount).text = "0"
                            userGlasses = 0
                        } else {
                            log(javaClass.name, "Glass consumed today " + it.totalGlass)
                            userGlasses = it.totalGlass
                            waterDTO = it
                            setData()
                        }
                    }
                )

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Both add and subtract buttons are enabled again here, so a successful write always unlocks
     * them.
     */
    private fun setData() {
        requireView().findViewById<ImageView>(R.id.ivSubtractGlass).isEnabled = true
        requireView().findViewById<ImageView>(R.id.ivAddGlass).isEnabled = true
        requireView().findViewById<TextView>(R.id.tvGlassCount).text = waterDTO!!.totalGlass.toString()
        setWaterLevel()
    }

    /**
     * Safe calls are used because an error can arrive after the fragment's view is gone.
     */
    private fun enableGlassButtons() {
        view?.findViewById<ImageView>(R.id.ivSubtractGlass)?.isEnabled = true
        view?.findViewById<ImageView>(R.id.ivAddGlass)?.isEnabled = true
    }

    private fun addGlass(){

        // At the cap nothing is written, so the count never goes past maxGlasses.
        if(userGlasses == maxGlasses) {
            return
        }
        // The subtract button stays locked while the add write is pending. onClick has already
        // locked the add button.
        requireView().findViewById<ImageView>(R.id.ivSubtractGlass).isEnabled = false

        // First glass for this date. The new row is inserted with totalGlass 1, and userGlasses is
        // 0 on this path, so after userGlasses += 1 the in-memory count also equals 1.
        if(waterDTO == null) {
            val dbUserWater = DBUserWater()
            dbUserWater.totalGlass = 1
            dbUserWater.userId = appSession!!.user!!.id.toString()
            dbUserWater.uuid = UUID.randomUUID().toString()
            dbUserWater.date = selectedDate
            dbUserWater.time = Utilities.getTimeByFormat()

            val observable = Observable.create<Long> {
                if (dbHelper == null) {
                    dbHelper = BaseDB.getInstance(activity!!)
                }
                // addFirstGlass returns the new row's id, which is copied into waterDTO so later
                // updates can target that row.
                it.onNext(dbHelper!!.userWaterDAO().addFirstGlass(dbUserWater))
            }
            observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy (
                    onError = {
                        it.printStackTrace()
                        enableGlassButtons()
                    },
                    onNext = {
                        waterDTO = dbUserWater
                        waterDTO!!.id = it
                        userGlasses += 1
                        waterDTO!!.totalGlass = userGlasses
                        setData()

                        AddFoodToServer(activity!!).addDataToServer("glass/add")
                        (fragmentManager!!.findFragmentByTag("Dashboard") as Dashboard).resetData()
                    }
                )

        } else {

            // An existing row is updated by id with the count plus one. For example, with 4
            // stored, 5 is written, and userGlasses becomes 5 only after success.
            val observable = Observable.create<Int> {
                if (dbHelper == null) {
                    dbHelper = BaseDB.getInstance(activity!!)
                }
                it.onNext(dbHelper!!.userWaterDAO().updateWaterByDate(userGlasses + 1, waterDTO!!.id))
            }

            observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy (
                    onError = {
                        it.printStackTrace()
                        enableGlassButtons()
                    },
                    onNext = {
                        userGlasses += 1
                        waterDTO!!.totalGlass = userGlasses
                        setData()

                        AddFoodToServer(activity!!).addDataToServer("glass/add")
                        (fragmentManager!!.findFragmentByTag("Dashboard") as Dashboard).resetData()
                    }
                )
        }
    }

    private fun subtractGlass(){

        // At zero nothing is written, so the count never goes negative.
        if(userGlasses == 0) {
            return
        }
        requireView().findViewById<ImageView>(R.id.ivAddGlass).isEnabled = false

        val observable = Observable.create<Int> {
            if (dbHelper == null) {
                dbHelper = BaseDB.getInstance(activity!!)
            }
            // waterDTO is non-null here because userGlasses is above zero only after a row was
            // loaded or inserted.
            it.onNext(dbHelper!!.userWaterDAO().updateWaterByDate(userGlasses - 1, waterDTO!!.id))
        }

        observable.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeBy (
                onError = {
                    it.printStackTrace()
                    enableGlassButtons()
                },
                onNext = {
                    userGlasses -= 1
                    waterDTO!!.totalGlass = userGlasses
                    setData()

                    AddFoodToServer(activity!!).addDataToServer("glass/add")
                    (fragmentManager!!.findFragmentByTag("Dashboard") as Dashboard).resetData()
                }
            )
    }

    /**
     * The fill view gets height 0 and weight userGlasses, so the LinearLayout parent sizes it by
     * share rather than by a fixed height. Any failure is only logged.
     */
    private fun setWaterLevel(){
        try {
            log(javaClass.name, "total glass are " + userGlasses.toFloat())
            val informationParam = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                0,
                userGlasses.toFloat())
            requireView().findViewById<View>(R.id.viewFillWater).layoutParams = informationParam

        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    override fun onClick(v: View?) {
        // Views are matched by identity against freshly looked-up instances. The tapped button is
        // disabled before its write starts, so repeated taps cannot queue a second write.
        if (v === requireView().findViewById<ImageView>(R.id.ivAddGlass)) {
            requireView().findViewById<ImageView>(R.id.ivAddGlass).isEnabled = false
            addGlass()
        } else  if (v === requireView().findViewById<RoundTextView>(R.id.tvDone)) {
            activity!!.onBackPressed()
        } else  if (v === requireView().findViewById<ImageView>(R.id.ivSubtractGlass)) {
            requireView().findViewById<ImageView>(R.id.ivSubtractGlass).isEnabled = false
            subtractGlass()
        }
    }

    override fun initUpdateData() {
        updateDataViewModel!!.successData.observe(this, Observer { result ->
            if (result == null) {
                return@Observer
            }
            // Failed results choose a message: the server's non-empty message, or otherwise the
            // generic network error.
            if (!result.isSuccess) {
                val errorMessage: String
                if (result.result.message != null && result.result.message.length > 0) {
                    errorMessage = result.result.message
                } else {
                    errorMessage = resources.getString(R.string.network_error)
                }

                // Only error types -1 and 3 show a dialog. Other failure types pass silently to
                // onPostUpdateData.
                when (result.errorType) {
                    -1 -> {
                        dialogOK(
                            activity!!,
                            resources.getString(R.string.whoops),
                            errorMessage
                        )
                    }

                    3 -> dialogOK(
                        activity!!, resources.getString(R.string.whoops),
                        resources.getString(R.string.network_error)
                    )
                }
            }
            // This runs for both success and failure, so the progress dialog is always dismissed.
            onPostUpdateData(result.requestType)
        })
    }

    override fun checkPreUpdateData(requestType: String) {
        // Any dialog still showing is dismissed before a new one replaces the reference, so no
        // earlier dialog stays open without a reference.
        if (dialogProgress != null && dialogProgress!!.isShowing) {
            dialogProgress!!.dismiss()
        }

        dialogProgress = DialogProgress(activity!!)
        dialogProgress!!.show()
    }

    override fun onPostUpdateData(requestType: String) {
        if (dialogProgress != null && dialogProgress!!.isShowing) {
            dialogProgress!!.dismiss()
        }
    }

    override fun onDestroy() {
        // A target fragment set with a nonzero request code gets RESULT_OK and an empty Intent
        // before this fragment is destroyed.
        if (targetFragment != null && targetRequestCode != 0) {
            targetFragment!!.onActivityResult(targetRequestCode, Activity.RESULT_OK, Intent())
        }
        super.onDestroy()
    }
}
