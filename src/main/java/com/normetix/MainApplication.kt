/*
 * Starts Fabric with Crashlytics once per process, before any activity is created.
 */
package com.normetix

import android.app.Application
import com.crashlytics.android.Crashlytics
import io.fabric.sdk.android.Fabric

class MainApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        Fabric.with(this, Crashlytics())

    }
}
