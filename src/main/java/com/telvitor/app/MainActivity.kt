package com.telvitor.app

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent

/** Launcher activity: shows the app's root content (theme, key handling, TelvitorNavHost). */
class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent(content = AppRootContent.themedRootContent)
    }
}
