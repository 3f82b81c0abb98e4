/*
 * A shared base Fragment that screens extend for fragment navigation, dialogs, a no-whitespace
 * input filter and runtime permissions. Fragment changes go through the host activity's
 * supportFragmentManager and quietly return when the fragment has no activity. The OK and
 * validation dialogs are kept in fields, so a second call dismisses the one showing before it
 * creates a new one. checkPermission asks for any missing permissions, and
 * onRequestPermissionsResult then calls askForRational to offer the app settings screen when a
 * denial can no longer show a rationale.
 */
package com.normetix

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.text.InputFilter
import android.util.Log
import android.view.inputmethod.InputMethodManager

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.transition.Transition

import com.facebook.CallbackManager
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.normetix.Dialog.DialogConfirm
import com.normetix.Dialog.DialogLogout
import com.normetix.Dialog.DialogOK
import com.normetix.Dialog.DialogValidation
import com.normetix.util.AppSession
import com.normetix.util.BaseInterface
import com.normetix.util.Utilities

@SuppressLint("Registered")
@Suppress("DEPRECATION")
open class BaseFragment : Fragment(), BaseInterface, DialogLogout.OnDialogListener {
    internal var fragment: Fragment? = null
    internal var appSession: AppSession? = null
    internal var bundle: Bundle? = null
    internal var utilities: Utilities? = null
    internal var mgr: InputMethodManager? = null
    var dialogValidation: Dialog? = null
    var dialogOK: Dialog? = null

    /*google signin */
    open var mGoogleSignInClient: GoogleSignInClient? = null
    val RC_SIGN_IN = 999

    var gso: GoogleSignInOptions? = null

    /*Facebook signin */
  public var callbackManager : CallbackManager? = null

    /**
     * Puts the fragment in containerViewId with the enter/exit animations and adds no back-stack
     * entry, so Back does not return to the old fragment. commitAllowingStateLoss does not throw
     * after onSaveInstanceState, but the change may be lost if state is restored. Any Exception or
     * Error is only printed.
     */
    fun replaceFragmentWithoutBack(containerViewId: Int, fragment: Fragment, fragmentTag: String) {
        try {
            if (activity == null)
                return
            val fragmentManager = activity!!.supportFragmentManager
            fragmentManager.beginTransaction().setCustomAnimations(R.anim.enter, R.anim.exit).
                    replace(containerViewId, fragment, fragmentTag).commitAllowingStateLoss()

        } catch (e: Exception) {
            e.printStackTrace()
        } catch (e: Error) {
            e.printStackTrace()
        }

    }

    /**
     * Same replace as replaceFragmentWithoutBack, but with no custom animations.
     */
    fun replaceFragmentWithoutBackAndAnimation(containerViewId: Int, fragment: Fragment, fragmentTag: String) {
        try {
            if (activity == null)
                return
            val fragmentManager = activity!!.supportFragmentManager
            fragmentManager.beginTransaction().replace(containerViewId, fragment, fragmentTag).commitAllowingStateLoss()

        } catch (e: Exception) {
            e.printStackTrace()
        } catch (e: Error) {
            e.printStackTrace()
        }

    }

    /**
     * Adds the fragment on top of the current one instead of removing it, and records a back-stack
     * entry named fragmentTag. clearBackStack looks entries up by that name.
     */
    fun addFragmentWithoutRemove(containerViewId: Int, fragment: Fragment, fragmentTag: String, transition: Transition? = null) {
        try {
            if (activity == null)
                return
            val fragmentManager = activity!!.supportFragmentManager
            fragmentManager.beginTransaction().
                    setCustomAnimations(R.anim.enter, R.anim.exit).
                    add(containerViewId, fragment, fragmentTag).addToBackStack(fragmentTag).commitAllowingStateLoss()

        } catch (e: Exception) {
            e.printStackTrace()
        } catch (e: Error) {
            e.printStackTrace()
        }

    }

    fun log(tag: String, str: String) {
        Log.i(tag, str)
    }

    fun dialogOK(context: Context, title: String, message: String) {
        // Only one OK dialog is tracked at a time: any earlier one that is still showing is closed
        // before the field is overwritten.
        if (dialogOK != null) {
            if (dialogOK!!.isShowing)
                dialogOK!!.dismiss()
        }
        dialogOK = DialogOK(context, title, message)
        dialogOK!!.show()
    }

    fun dialogValidation(context: Context, title: String, subTitle: String, messages: ArrayList<String>) {
        // Works like dialogOK: a validation dialog that is still showing is dismissed before the
        // new one replaces it.
        if (dialogValidation != null) {
            if (dialogValidation!!.isShowing)
                dialogValidation!!.dismiss()
        }
        dialogValidation = DialogValidation(context, title, subTitle, messages)
        dialogValidation!!.show()
    }

    /**
     * Scans from index 0, the oldest entry, and pops the first entry named tagName together with
     * everything above it. Example: with stack A, B, C and tagName "B", both B and C are popped
     * and A is left. If no name matches, nothing is popped. With no activity, the resulting
     * exception is caught and printed.
     */
    fun clearBackStack(tagName: String) {
        try {
            val manager = activity!!.supportFragmentManager
            val count = manager.backStackEntryCount
            for (i in 0 until count) {
                val entry = manager.getBackStackEntryAt(i)
                if (entry.name == tagName) {
                    manager.popBackStack(entry.id, FragmentManager.POP_BACK_STACK_INCLUSIVE)
                    break
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    // Rejects any input that contains whitespace
    internal var filter: InputFilter = InputFilter { source, start, end, dest, dstart, dend ->
        for (i in start until end) {
            // Returning "" drops the whole inserted chunk, not just the whitespace. Example:
            // pasting "ab c" inserts nothing. Returning null keeps the text unchanged.
            if (Character.isWhitespace(source[i])) {
                return@InputFilter ""
            }
        }
        null
    }

    /**
     * Returns true only if every permission is already granted. All missing permissions go into a
     * single request that uses only requestCode[0]. Example: two permissions with one missing
     * gives a request for that one with code 101, and false is returned. The outcome arrives in
     * onRequestPermissionsResult.
     */
    fun checkPermission(permission: Array<String>, requestCode: Array<Int> = arrayOf(101)): Boolean {
        val retPermission = ArrayList<String>()
        var result = true
        for (i in permission.indices) {
            if (ContextCompat.checkSelfPermission(activity!!, permission[i]) != PackageManager.PERMISSION_GRANTED) {
                log(this.javaClass.name, "Permission for : ${permission[i]} not granted")
                retPermission.add(permission[i])
                result = false
            } else {
                log(this.javaClass.name, "Permission for : ${permission[i]} granted")
            }
        }
        if (!result) {
            requestPermissions(retPermission.toTypedArray(), requestCode[0])
        }
        return result
    }

    /**
     * Yes opens the system details screen for this app's package, where the user can grant
     * permissions by hand. No only closes the dialog.
     */
    fun askForRational(msg: String = resources.getString(R.string.never_asked_message)) {
        val listener = object : DialogConfirm.OnDialogConfirmListener {
            override fun onYes() {
                val intent = Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                val uri = Uri.fromParts("package", activity!!.packageName, null)
                intent.data = uri
                startActivity(intent)
            }

            override fun onNo() {
            }

        }
        DialogConfirm(activity!!, msg, listener, "Setting").show()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        var isAlreadyNotAsked = false
        for (i in permissions.indices) {
            // An empty grantResults, as on a cancelled request, ends the handling with no prompt.
            if (grantResults.isEmpty()) {
                return
            }
            if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                // A denial for which no rationale may be shown gets the settings prompt. A denial
                // where a rationale can still be shown gets nothing here. The flag keeps it to one
                // prompt per result: with two such denials, the second one returns without opening
                // another dialog.
                if (!shouldShowRequestPermissionRationale(permissions[i])) {
                    if (isAlreadyNotAsked) {
                        return
                    }
                    askForRational()
                    isAlreadyNotAsked = true
                }
            }
        }
    }

    /**
     * Required by DialogLogout.OnDialogListener and does nothing in this class.
     */
    override fun onOk() {
        //todo : do it in extended class
    }

}
