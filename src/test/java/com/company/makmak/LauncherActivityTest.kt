/*
 * Launches the splash screen twice in one test and checks where each launch leads: first to the
 * guide, then to the main screen. The test then builds that main activity from the returned intent
 * and checks that its home fragment is visible.
 */
package com.company.makmak

import android.os.Looper
import com.company.makmak.ui.GuideActivity
import com.company.makmak.ui.LauncherActivity
import com.company.makmak.ui.MainActivity
import com.company.makmak.ui.home.HomeFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class LauncherActivityTest {
    /**
     * Builds the launcher, advances the main looper's clock by two seconds so its delayed step
     * runs, checks that it finished and returns the intent it started.
     */
    private fun nextAfterSplash(): android.content.Intent {
        val launcher = Robolectric.buildActivity(LauncherActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertTrue(launcher.isFinishing)
        return shadowOf(launcher).nextStartedActivity
    }

    @Test
    fun splashShowsTheGuideOnceThenTheMainScreenWithTheHomeTab() {
        // Referencing the object runs its init, which starts both servers and sets the base URL
        // properties before any activity is built.
        StandIns
        assertEquals(GuideActivity::class.java.name, nextAfterSplash().component!!.className)
        // A second launch in the same test skips the guide, so this relies on the first launch's
        // saved state.
        val next = nextAfterSplash()
        assertEquals(MainActivity::class.java.name, next.component!!.className)
        val main = Robolectric.buildActivity(MainActivity::class.java, next).setup().get()
        // Lets the fragment work posted during setup run before the fragment's visibility is
        // checked.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(main.supportFragmentManager.fragments.any { it is HomeFragment && it.isVisible })
    }
}
