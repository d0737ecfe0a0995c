package com.zaltalix

import android.app.Application
import io.fenteno.ext.Fenteno

/**
 * Starts the SDK, with the backend named in the app's settings, before any screen opens.
 */
class SampleApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        Fenteno.start(this, getString(R.string.fenteno_api_url))
    }
}
