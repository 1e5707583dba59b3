/*
 * Shows a full-screen splash for two seconds, then routes the user once by posting a delayed
 * message to its own Handler. The handler compares the version name saved through AppUtils with
 * the installed one. It then opens GuideActivity or MainActivity and finishes itself.
 */
package com.company.makmak.ui

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import com.company.makmak.R
import com.company.makmak.util.AppUtils

class LauncherActivity : AppCompatActivity() {

    private val HANDLER_SPLASH = 1001

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_welcome)
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
        // 2 * 1000 ms gives the two-second splash. The handler field is already set here because
        // property initializers run during construction, before onCreate.
        handler.sendEmptyMessageDelayed(HANDLER_SPLASH, (2 * 1000).toLong())
    }

    // Shows the guide on first launch after an install or update, otherwise goes straight to the main screen
    private val handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            val versionName = packageManager.getPackageInfo(packageName, 0).versionName
            val versionInfo = AppUtils().getStringValue("versionName")
            when (msg.what) {

                HANDLER_SPLASH -> {
                    if (versionInfo != versionName) {
                        // Saving the current version before opening the guide means the next
                        // launch with the same version takes the else branch.
                        AppUtils().setStringValue("versionName", versionName)
                        startActivity(Intent(this@LauncherActivity, GuideActivity::class.java))
                        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
                    } else {
                        startActivity(Intent(this@LauncherActivity, MainActivity::class.java))
                        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
                    }
                    // Finishing the splash in both branches keeps Back from returning to it.
                    finish()
                }
            }

        }
    }
}
