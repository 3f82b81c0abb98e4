/*
 * Answers a DialogConfirm: yes calls logoutFromOther on the given Videos, no does nothing.
 */
package com.normetix.ui

import com.normetix.Dialog.DialogConfirm

class LogoutConfirmListener5(private val videos: Videos) :
    DialogConfirm.OnDialogConfirmListener {
    override fun onYes() {
        videos.logoutFromOther()
    }

    override fun onNo() {}
}
