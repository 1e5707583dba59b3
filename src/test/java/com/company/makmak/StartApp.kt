package com.company.makmak

import android.app.Activity
import android.os.Looper
import android.view.ViewGroup
import com.company.makmak.ui.GuideActivity
import com.company.makmak.ui.LauncherActivity
import com.company.makmak.ui.MainActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.time.Duration

/**
 * Starts the app as a user would, with Robolectric as its host (README: `mvn -B test -Dtest=StartApp`; not part of
 * the test run): the stand-in servers on this machine, the splash, the guide on a first run, then the main screen.
 * Saves a PNG of each screen under target/screens and prints its path and the activity shown.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    @Test
    fun start() {
        println("backend ${StandIns.server.apiUrl()}  chat ${StandIns.chat.wsUrl()}")
        var activity: Activity = Robolectric.buildActivity(LauncherActivity::class.java).setup().get()
        show(activity, "1-launcher")
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        activity = open(activity)
        show(activity, "2-guide")
        val skip = ((activity as GuideActivity).views[0] as ViewGroup).getChildAt(1)
        skip.performClick()
        activity = open(activity) as MainActivity
        waitUntil { activity.findViewById<ViewGroup>(R.id.fl_content).childCount > 0 }
        Thread.sleep(2000)
        shadowOf(Looper.getMainLooper()).idle()
        show(activity, "3-main-home")
    }

    private fun open(from: Activity): Activity {
        val intent = shadowOf(from).nextStartedActivity
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(intent.component!!.className) as Class<Activity>
        return Robolectric.buildActivity(type, intent).setup().get()
    }

    private fun show(activity: Activity, name: String) {
        shadowOf(Looper.getMainLooper()).idle()
        println("screen ${activity.javaClass.simpleName}: ${screenshot(activity, name).absolutePath}")
    }
}
