package com.telvitor.app

import com.telvitor.stubs.StandIns
import org.junit.runner.Description
import org.junit.runner.notification.RunListener

/**
 * Starts the stand-ins before any test, so the settings already point at them when the first
 * TelvitorApp.onCreate builds the panel and TMDb clients (they keep the URL they were built with).
 */
class StandInsFirst : RunListener() {
    override fun testRunStarted(description: Description?) {
        StandIns.start()
    }
}
