package com.telvitor.app

import com.telvitor.stubs.FakeAndroidKeyStore
import com.telvitor.stubs.StandIns

/**
 * The app as tests start it (robolectric.properties): the stand-ins run and the keystore stand-in
 * is in place before TelvitorApp.onCreate builds the panel and TMDb clients, inside the same
 * sandbox as the test, so a test talks to the very stand-ins the app talks to.
 */
class TestTelvitorApp : TelvitorApp() {
    override fun onCreate() {
        FakeAndroidKeyStore.install()
        StandIns.start()
        super.onCreate()
    }
}
