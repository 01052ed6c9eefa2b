/*
 * Builds an AppTitleBar inside a Robolectric activity from a hand-made attribute set, then checks
 * that the title and the two buttons' visibility follow those attributes and that the left button
 * closes its activity.
 */
package com.obdavex.redpacket.view

import android.app.Activity
import android.view.View
import com.obdavex.redpacket.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AppTitleBarTest {

    @Test
    fun layoutAttributesSetTitleAndButtonsAndBackFinishesTheScreen() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        activity.setTheme(R.style.AppTheme)
        val attrs = Robolectric.buildAttributeSet()
            .addAttribute(R.attr.atb_left_visible, "false")
            .addAttribute(R.attr.atb_right_visible, "true")
            .addAttribute(R.attr.atb_title, "充值")
            .build()

        val bar = AppTitleBar(activity, attrs)

        assertEquals("充值", bar.titleText!!.text.toString())
        assertEquals(View.GONE, bar.leftBtn!!.visibility)
        assertEquals(View.VISIBLE, bar.rightBtn!!.visibility)
        // The left button is GONE here, but performClick still runs its click listener, so
        // isFinishing can only be true if that listener finishes the host activity.
        bar.leftBtn!!.performClick()
        assertTrue(activity.isFinishing)
    }
}
