package com.normetix.ui

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.os.Bundle
import android.os.Environment
import android.view.View
import androidx.core.app.ActivityCompat
import com.bumptech.glide.Glide
import com.google.android.gms.ads.AdView
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.install.InstallStateUpdatedListener
import com.normetix.BaseFragment
import com.normetix.Data.Retrofit.Model.LiveDataResult
import com.normetix.Data.UpdateData.UpdateDataView
import com.normetix.Data.UpdateData.UpdateDataViewModel
import com.normetix.Dialog.DialogGoalComplete
import com.normetix.Dialog.DialogProgress
import com.normetix.Dialog.DialogPromotions
import com.normetix.MainActivity
import com.normetix.R
import com.normetix.Reminder.AlarmManager.SetReminder
import devs.mulham.horizontalcalendar.HorizontalCalendar
import me.toptas.fancyshowcase.FancyShowCaseView
import java.io.File
import java.io.FileOutputStream
import java.text.SimpleDateFormat
import java.util.Date

class Home2 : BaseFragment(), View.OnClickListener, UpdateDataView, DialogGoalComplete.OnDialogConfirmListener,
    ActivityCompat.OnRequestPermissionsResultCallback, DialogPromotions.OnDialogPromotionListener {
    companion object {
        @SuppressLint("StaticFieldLeak")
        private var instance: Home2? = null
        fun applicationContext(): Context {
            // Throws unless a Home2 has been constructed and that instance is still attached,
            // since both the instance and its context are forced non-null.
            return instance!!.context!!
        }
    }

    private var rootView: View? = null
    private var eaten = 1400f
    private var glassConsumed = 11f
    private var burnt = 1350f
    private var kgLost = 10f
    val duration = 300L
    var selectedDate = ""

    lateinit var adView: AdView

    private lateinit var appUpdateManager: AppUpdateManager
    private var horizontalCalendar: HorizontalCalendar? = null
    private var setReminder: SetReminder? = null

    private var fancyShowCaseViewForCalBurnt: FancyShowCaseView? = null
    private var fancyShowCaseViewForCalEaten: FancyShowCaseView? = null
    private var fancyShowCaseViewForGlasses: FancyShowCaseView? = null
    private var fancyShowCaseViewForSteps: FancyShowCaseView? = null
    private var fancyShowCaseViewForVideo: FancyShowCaseView? = null
    private var fancyShowCaseViewForWeightLog: FancyShowCaseView? = null

    private val listener = InstallStateUpdatedListener { }

    val alarmTimeForTestingHour = 13
    val alarmTimeForTestingMinute = 37

    init {
        // Each new Home2 replaces the static instance, so applicationContext() always uses the
        // most recently constructed one.
        instance = this
    }

    override fun initUpdateData() {
        updateDataViewModel!!.successData.observe(this, androidx.lifecycle.Observer { result: LiveDataResult? ->
            if (result == null) {
                return@Observer
            }

            if (result.isSuccess) {
                if (result.requestType == "logout") {
                    (activity as MainActivity).logout()
                }
            } else {
                // Falls back to the generic network text when the message is null or empty. Error
                // types other than -1 and 3 show no dialog.
                val message: String =
                    if (result.result.message != null && result.result.message!!.isNotEmpty())
                        result.result.message!!
                    else
                        resources.getString(R.string.network_error)

                // -1 shows the returned message, 3 a generic network error
                when (result.errorType) {
                    -1 ->
                        dialogOK(activity!!, resources.getString(R.string.whoops), message)

                    3 ->
                        dialogOK(activity!!, resources.getString(R.string.whoops), resources.getString(R.string.network_error))
                }
            }

            // Runs after both success and failure, so the progress dialog from checkPreUpdateData
            // is closed once a result arrives.
            onPostUpdateData(result.requestType)
        })
    }

    private var dialogProgress: DialogProgress? = null

    override fun checkPreUpdateData(requestType: String) {
        // Dismisses any dialog still showing so that only one progress dialog is on screen at a
        // time.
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

    override var updateDataViewModel: UpdateDataViewModel? = null
    override val upValues: HashMap<String, String> = HashMap()

    val MY_REQUEST_CODE = 1

    override fun onBannerClicked(type: String?) {
        // Clears Glide's in-memory cache before handling the banner, and also when the goal dialog
        // closes.
        Glide.get(activity!!).clearMemory()

        when (type) {
            "food" -> {
                bundle = Bundle()
                fragment = Dashboard()
                bundle!!.putString("type", "calorie_eaten")
                bundle!!.putString("selected_date", selectedDate)
                // Makes this fragment the target of the opened screen, with request code 9090, so
                // that screen can reach back to it.
                fragment!!.setTargetFragment(this, 9090)
                fragment!!.arguments = bundle
                addFragmentWithoutRemove(R.id.container, fragment!!, "Dashboard")
            }
            "water" -> {
                bundle = Bundle()
                fragment = Dashboard()
                bundle!!.putString("type", "water")
                bundle!!.putString("selected_date", selectedDate)
                fragment!!.setTargetFragment(this, 9090)
                fragment!!.arguments = bundle
                addFragmentWithoutRemove(R.id.container, fragment!!, "Dashboard")
            }
            "workout" -> {
                bundle = Bundle()
                fragment = WorkoutDashboard()
                bundle!!.putString("selected_date", selectedDate)
                fragment!!.setTargetFragment(this, 9090)
                fragment!!.arguments = bundle
                addFragmentWithoutRemove(R.id.container, fragment!!, "WorkoutDashboard")
            }
            "plan" -> {
                startActivity(Intent(activity, Plans::class.java))
                activity!!.overridePendingTransition(R.anim.enter, R.anim.exit)
            }
            "video" -> {
                (activity as MainActivity).setBottomBarItemToId(R.id.navigation_video)
            }
        }
    }

    override fun onCancel() {
        Glide.get(activity!!).clearMemory()
    }

    override fun onOk() {
        Glide.get(activity!!).clearMemory()
    }

    private val STORAGE_PERMISSION = 1
    private val PERMISSIONS_STORAGE_FOR_GALLERY = arrayOf(
        "android.permission.READ_EXTERNAL_STORAGE",
        "android.permission.WRITE_EXTERNAL_STORAGE"
    )

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        // Only the request code is checked; grantResults are not read, so the share runs whether
        // or not access was granted.
        if (requestCode == STORAGE_PERMISSION) onShareView()
    }

    private var shareView: View? = null
    private var goalType: String? = null

    fun onShareView() {
        val screenShot = getScreenShot(shareView)
        store(screenShot)
    }

    override fun onShare(view: View, goalType: String?) {
        this.goalType = goalType
        shareView = view

        if (ActivityCompat.checkSelfPermission(
                activity!!,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            )
            != PackageManager.PERMISSION_GRANTED
        ) {
            if (ActivityCompat.checkSelfPermission(
                    activity!!,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                )
                == PackageManager.PERMISSION_GRANTED
            ) {
                onShareView()
            } else
                ActivityCompat.requestPermissions(
                    activity!!,
                    PERMISSIONS_STORAGE_FOR_GALLERY, STORAGE_PERMISSION
                )
        } else
            onShareView()
    }

    private fun getScreenShot(view: View?): Bitmap {
        val rootView = view!!.rootView
        rootView?.isDrawingCacheEnabled = true
        // Takes the drawing cache of the whole view hierarchy's root, so the image covers the full
        // window, not just the view passed in.
        return rootView!!.drawingCache
    }

    // Writes the screenshot into the app's external files folder, then shares it
    private fun store(bm: Bitmap) {
        val file = getOutputMediaFile()
        try {
            // The name only changes once a minute, so a second share in the same minute reuses the
            // path; deleting first lets createNewFile succeed and the new image replace the old.
            if (file!!.exists()) {
                file.delete()
            }
            if (file.createNewFile()) {
                val fout = FileOutputStream(file)
                bm.compress(Bitmap.CompressFormat.PNG, 85, fout)
                // The stream is flushed and closed before sharing, so the file is complete when
                // another app reads it.
                fout.flush()
                fout.close()
                shareImage(file)
            }
        } catch (e: Exception) {
            // Failures are only logged and nothing is shared. A null from getOutputMediaFile ends
            // up here too, through the forced file!!.
            e.printStackTrace()
        }
    }

    private fun getOutputMediaFile(): File? {
        val dataPath = "${Environment.getExternalStorageDirectory()}/Android/data/${context!!.packageName}/files"
        val mediaStorageDir = File(dataPath)
        if (!mediaStorageDir.exists()) {
            // Returns null when the folder can't be created.
            if (!mediaStorageDir.mkdirs()) return null
        }

        // The name is built from day, month, four-digit year, hour (24-hour) and minute, with no
        // separators inside the date or the time.
        val timeStamp = SimpleDateFormat("ddMMyyyy_HHmm").format(Date())

        val file = "MI_$timeStamp"  + ".jpg"
        val path = mediaStorageDir.path + File.separator + file

        return File(path)
    }


}
