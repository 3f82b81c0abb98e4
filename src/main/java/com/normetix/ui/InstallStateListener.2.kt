/*
 * Play Core install-state listener that ignores every update it receives.
 */
package com.normetix.ui

import com.google.android.play.core.install.InstallState
import com.google.android.play.core.install.InstallStateUpdatedListener

object InstallStateListener : InstallStateUpdatedListener {
    override fun onStateUpdate(state: InstallState) {
    }

}
