package com.obdavex.redpacket.ui

import android.widget.ProgressBar
import backend.Backend
import com.obdavex.redpacket.R
import com.obdavex.redpacket.base.BFragmentActivityWithTitle
import com.obdavex.redpacket.ui.activity.SplashActivity
import com.obdavex.redpacket.ui.fragment.SettingFragment
import com.obdavex.redpacket.utils.startFragmentActivity
import host.Screens
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class HostScreensTest {

    @Before
    fun backend() {
        Backend.shared
    }

    @Test
    fun manifestLauncherIsTheSplashScreenWithItsLayout() {
        val app = RuntimeEnvironment.getApplication()
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        assertEquals(SplashActivity::class.java.name, intent.component!!.className)
        val splash = Robolectric.buildActivity(SplashActivity::class.java, intent).setup().get()
        assertNotNull(splash.findViewById<ProgressBar>(R.id.progress_bar))
    }

    @Test
    fun fragmentOpensInTheTitledHostWithItsTitle() {
        val screens = Screens().launch()
        screens.top.startFragmentActivity("设置", SettingFragment::class.java)
        screens.settle()
        val host = screens.top as BFragmentActivityWithTitle
        assertEquals("设置", host.titleBar!!.titleText!!.text.toString())
        assertTrue(host.supportFragmentManager.fragments.any { it is SettingFragment && it.isVisible })
    }
}
