/*
 * A reminder hub fragment whose four rows open the food, water, weight and walk reminder fragments
 * through addFragmentWithoutRemove, each with this fragment as target and request code 9091. When
 * the view is created, it loads the session and utilities, hides the main header and tabs, locks
 * the drawer and wires the clicks. It then asks, until the user answers, whether to exempt the app
 * from battery optimization. onDestroy undoes the chrome changes and reports RESULT_OK to its own
 * target, while onActivityResult reapplies the header and listeners.
 */
package com.normetix.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.PowerManager
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.drawerlayout.widget.DrawerLayout
import com.normetix.BaseFragment
import com.normetix.Dialog.DialogConfirm
import com.normetix.MainActivity
import com.normetix.R
import com.normetix.util.AppSession
import com.normetix.util.Utilities

class AddReminder : BaseFragment(), View.OnClickListener {

    override fun onClick(v: View?) {
        // Clicks are matched by comparing the view with each lookup in the inflated layout, and a
        // view outside these five does nothing.
        if (v == requireView().findViewById<ImageView>(R.id.ivBack)) {
            activity!!.onBackPressed()
        } else if (v == requireView().findViewById<LinearLayout>(R.id.llFoodReminder)) {
            fragment = FoodReminder()
            // The child gets this fragment as target, so a child that calls its target's
            // onActivityResult reaches the override at the end of this class.
            fragment!!.setTargetFragment(this, 9091)
            addFragmentWithoutRemove(R.id.container, fragment!!, "FoodReminder")
        } else if (v == requireView().findViewById<LinearLayout>(R.id.llWaterReminder)) {
            fragment = WaterReminder()
            fragment!!.setTargetFragment(this, 9091)
            addFragmentWithoutRemove(R.id.container, fragment!!, "WaterReminder")
        } else if (v == requireView().findViewById<LinearLayout>(R.id.llWeightReminder)) {
            fragment = WeightReminder()
            fragment!!.setTargetFragment(this, 9091)
            addFragmentWithoutRemove(R.id.container, fragment!!, "WeightReminder")
        } else if (v == requireView().findViewById<LinearLayout>(R.id.llWalkReminder)) {
            fragment = WalkReminder()
            fragment!!.setTargetFragment(this, 9091)
            addFragmentWithoutRemove(R.id.container, fragment!!, "WalkReminder")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        return inflater.inflate(R.layout.add_reminder, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        this.bundle=arguments
        // Session and utilities must be set before checkBatteryOptimization, which reads
        // appSession through !!.
        this.appSession = AppSession.getInstance(activity!!)
        this.utilities = Utilities.getInstance(activity!!)

        initHeader()

        initView()
        checkBatteryOptimization()
    }


    private fun checkBatteryOptimization() {
        // Check if battery optimization dialog has still not appeared then this value will be false and dialog will appear
        try {
            // The stored flag stays false until the dialog is answered once with either button, so
            // until then the prompt can appear each time the view is created.
            if (!appSession!!.getBatteryOptimizeDialog) {
                // isIgnoringBatteryOptimizations needs API 23, so older devices never see the
                // dialog.
                if (Build.VERSION.SDK_INT >= 23) {
                    // if battery optimization is enabled for this app then we show the battery optimization dialog
                    val pm=context!!.getSystemService(Context.POWER_SERVICE) as PowerManager
                    // The dialog appears only while the app is still subject to battery
                    // optimization, and an exempt app leaves the flag false.
                    if (!pm.isIgnoringBatteryOptimizations(context!!.packageName)){
                        val myDialog = DialogConfirm(activity!!, resources.getString(R.string.battery_msg), object : DialogConfirm.OnDialogConfirmListener{
                            override fun onYes() {
                                // Both buttons set the flag, so declining also stops future
                                // prompts.
                                appSession!!.getBatteryOptimizeDialog = true

                                if (Build.VERSION.SDK_INT >= 23){
                                    val intent = Intent()
                                    // Opens the system settings screen for battery optimization,
                                    // where the user must change the setting for the app.
                                    intent.action = Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS
                                    startActivity(intent)
                                }
                            }

                            override fun onNo() {
                                appSession!!.getBatteryOptimizeDialog = true
                            }
                        }, "Yes")
                        myDialog.show()
                    }
                }
            }
        } catch (e: Exception) {
            // Any failure, such as a null activity or context hit by !!, is printed, and the
            // screen carries on without the dialog.
            e.printStackTrace()
        }
    }

    internal fun initHeader() {
        // Returns silently when detached, because every call below casts the activity to
        // MainActivity.
        if (activity == null)
            return

        (activity as MainActivity).setHeaderVisibility(View.GONE)
        (activity as MainActivity).setTabVisibility(View.GONE)

        val title = getString(R.string.reminders)
        (activity as MainActivity).setTitleHeader(title)
        // lock drawer
        (activity as MainActivity).lockDrawer(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)


    }

    override fun onDestroy() {

        // Restores what initHeader changed: the drawer is unlocked and the tabs are shown, while
        // the header stays hidden.
        try {
            (activity as MainActivity).lockDrawer(DrawerLayout.LOCK_MODE_UNLOCKED)
            (activity as MainActivity).setHeaderVisibility(View.GONE)
            (activity as MainActivity).setTabVisibility(View.VISIBLE)
            // Request code 0 counts as no target, so a result goes back only when a real code was
            // set, and it carries RESULT_OK with an empty Intent.
            if (targetFragment != null && targetRequestCode != 0) {
                targetFragment!!.onActivityResult(targetRequestCode, Activity.RESULT_OK,  Intent())
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // super.onDestroy sits after the try, so base teardown still runs when the cast or the
        // callback throws.
        super.onDestroy()

    }

    /**
     * Initialize view members
     */
    private fun initView() {
        // requireView throws before a view exists, so the binding runs from onViewCreated and
        // again from onActivityResult.
        requireView().findViewById<View>(R.id.ivBack).setOnClickListener(this)
        requireView().findViewById<View>(R.id.llFoodReminder).setOnClickListener(this)
        requireView().findViewById<View>(R.id.llWaterReminder).setOnClickListener(this)
        requireView().findViewById<View>(R.id.llWeightReminder).setOnClickListener(this)
        requireView().findViewById<View>(R.id.llWalkReminder).setOnClickListener(this)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Reapplies the header, title, drawer lock and click listeners whenever any result
        // arrives, whatever its request or result code.
        initHeader()
        initView()
    }
}
