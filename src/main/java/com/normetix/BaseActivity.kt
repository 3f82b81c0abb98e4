/*
 * An open AppCompatActivity base that gives subclasses shared fields (dialog, session, utilities,
 * bundle, fragment) and helpers for fragment transactions on supportFragmentManager. Every add and
 * replace helper uses the enter/exit animations and commits with commitAllowingStateLoss. Each of
 * them catches and prints both Exceptions and Errors, so a failed transaction never reaches the
 * caller. getFragmentByTagName finds a fragment by tag and pops its back-stack entry.
 * clearBackStack pops every entry, and dialogOK keeps at most one DialogOK shown.
 */
package com.normetix

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.normetix.Dialog.DialogOK
import com.normetix.util.AppSession
import com.normetix.util.BaseInterface
import com.normetix.util.Utilities

open class BaseActivity : AppCompatActivity(), BaseInterface {

    /**
     * dialogOK Dialog Variable
     */
    internal var dialogOK: Dialog? = null

    /**
     * appSession object for AppSession class
     */
    internal var appSession: AppSession? = null

    /**
     * Bundle Object
     */
    internal var bundle: Bundle? = null

    /**
     * utilities Object for Utilities class
     */
    internal var utilities: Utilities? = null

    /**
     * fragment Object for replace fragment in fragment
     */
    internal var fragment: Fragment? = null

    /**
     * Adds over the current fragment without removing it. The tag doubles as the back-stack name,
     * so Back removes the added fragment and getFragmentByTagName can pop it by name.
     */
    fun addFragmentWithoutRemove(containerViewId: Int, fragment: Fragment, fragmentTag: String) {
        try {
            // commitAllowingStateLoss avoids the IllegalStateException thrown after
            // onSaveInstanceState, but the transaction may be lost if the activity's state is
            // restored.
            supportFragmentManager.beginTransaction()
                .setCustomAnimations(R.anim.enter, R.anim.exit)
                .add(containerViewId, fragment, fragmentTag)
                .addToBackStack(fragmentTag).commitAllowingStateLoss()
        } catch (e: Exception) {
            e.printStackTrace()
        } catch (e: Error) {
            e.printStackTrace()
        }
    }

    /**
     * Not added to the back stack, so Back does not bring the replaced fragment back.
     */
    fun replaceFragment(containerViewId: Int, fragment: Fragment, fragmentTag: String) {
        try {
            supportFragmentManager.beginTransaction()
                .setCustomAnimations(R.anim.enter, R.anim.exit)
                .replace(containerViewId, fragment, fragmentTag).commitAllowingStateLoss()
        } catch (e: Exception) {
            e.printStackTrace()
        } catch (e: Error) {
            e.printStackTrace()
        }

    }

    /**
     * Same transaction as replaceFragment: a replace with no back-stack entry.
     */
    fun replaceFragmentWithoutBack(containerViewId: Int, fragment: Fragment, fragmentTag: String) {
        try {
            supportFragmentManager.beginTransaction()
                .setCustomAnimations(R.anim.enter, R.anim.exit)
                .replace(containerViewId, fragment, fragmentTag).commitAllowingStateLoss()
        } catch (e: Exception) {
            e.printStackTrace()
        } catch (e: Error) {
            e.printStackTrace()
        }

    }

    /**
     * The back-stack entry is named by backStackStateTag, which can differ from the fragment tag
     * used to find the fragment.
     */
    fun replaceFragmentWithBack(
        containerViewId: Int,
        fragment: Fragment,
        fragmentTag: String,
        backStackStateTag: String
    ) {
        try {
            supportFragmentManager.beginTransaction()
                .setCustomAnimations(R.anim.enter, R.anim.exit)
                .replace(containerViewId, fragment, fragmentTag)
                .addToBackStack(backStackStateTag).commitAllowingStateLoss()
        } catch (e: Exception) {
            e.printStackTrace()
        } catch (e: Error) {
            e.printStackTrace()
        }

    }

    /**
     * Returns the first fragment whose tag matches, or null. As a side effect it pops the back
     * stack down to and including the entry named by that tag.
     */
    fun getFragmentByTagName(fragmentTagName: String): Fragment? {
        var fragment: Fragment? = null
        val fManager = supportFragmentManager
        val fragments = fManager.fragments
        if (fragments != null) {
            for (frag in fragments) {
                if (frag != null && frag.tag == fragmentTagName) {
                    fragment = frag
                    // popBackStack is asynchronous; the pop happens when the FragmentManager next
                    // runs its pending operations.
                    fManager.popBackStack(fragmentTagName, FragmentManager.POP_BACK_STACK_INCLUSIVE)
                    supportFragmentManager.fragments.remove(frag)
                    break
                }
            }
        }
        return fragment
    }

    fun clearBackStack() {
        try {
            val backStackCount = supportFragmentManager.backStackEntryCount
            // The count and each entry are read before any queued pop runs, so index i stays valid
            // for the whole loop. The inclusive pop of entry 0 already removes every entry above
            // it.
            for (i in 0 until backStackCount) {
                // Get the back stack entry.
                val backStackId = supportFragmentManager.getBackStackEntryAt(i)
                log(
                    javaClass.name,
                    "stack : " + supportFragmentManager.getBackStackEntryAt(i).name
                )
                supportFragmentManager.popBackStack(
                    backStackId.id,
                    FragmentManager.POP_BACK_STACK_INCLUSIVE
                )
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Writes at info level.
     */
    fun log(tag: String, str: String) {
        Log.i(tag, str)
    }

    /**
     * Dismisses any dialog still showing before replacing it, so only one OK dialog is on screen
     * at a time.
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
