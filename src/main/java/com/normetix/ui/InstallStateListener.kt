/*
 * Singleton Play Core install-state listener, usable wherever one is required, that takes no
 * action on updates.
 */
package com.normetix.ui

import com.google.android.play.core.install.InstallState
import com.google.android.play.core.install.InstallStateUpdatedListener

object InstallStateListener :InstallStateUpdatedListener {
    override fun onStateUpdate(state: InstallState) {
        // Install state changes are ignored.
    }
}
