/*
 * Sets up the main screen as five bottom tabs, each tying a title, a selected icon, a normal icon
 * and a fragment together by list position. It then hands them to the tab layout, which shows the
 * first tab. Each back key press is timed against the previous one to choose between showing a
 * warning and exiting.
 */
package com.obdavex.redpacket.ui.activity

import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.KeyEvent

import com.obdavex.redpacket.R
import com.obdavex.redpacket.RedPacketApplication
import com.obdavex.redpacket.base.BaseActivity
import com.obdavex.redpacket.bean.TabBean
import com.obdavex.redpacket.ui.fragment.ContactFragment
import com.obdavex.redpacket.ui.fragment.HallFragment
import com.obdavex.redpacket.ui.fragment.HomeFragment
import com.obdavex.redpacket.ui.fragment.MeFragment
import com.obdavex.redpacket.ui.fragment.RewardFragment
import com.flyco.tablayout.listener.CustomTabEntity
import kotlinx.android.synthetic.main.activity_main.*

class MainActivity : BaseActivity() {

    // The tab count comes from this array, so both icon arrays and the fragment list must hold the
    // same number of entries in the same order, since index i links them.
    private val titles = arrayOf("首页", "大厅", "活动奖励", "通讯录", "我的")

    private val normalIcons = intArrayOf(R.drawable.icon_home_normal, R.drawable.icon_hall_normal, R.drawable.icon_reward_normal, R.drawable.icon_contact_normal, R.drawable.icon_me_normal)
    private val selectedIcons = intArrayOf(R.drawable.icon_home_select, R.drawable.icon_hall_select, R.drawable.icon_reward_select, R.drawable.icon_contact_select, R.drawable.icon_me_select)

    private val tabEntities = ArrayList<CustomTabEntity>()
    private val fragments = ArrayList<Fragment>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        for (i in titles.indices) {
            // TabBean takes the selected icon before the normal one.
            tabEntities.add(TabBean(titles[i], selectedIcons[i], normalIcons[i]))
        }
        fragments.add(HomeFragment())
        fragments.add(HallFragment())
        fragments.add(RewardFragment())
        fragments.add(ContactFragment())
        fragments.add(MeFragment())

        // Passing the container id and the fragment list lets the tab layout swap the matching
        // fragment into main_fl when a tab is chosen.
        tab_main_layout.setTabData(tabEntities, this, R.id.main_fl, fragments)
        tab_main_layout.setCurrentTab(0)
    }

    // Starting at 0 means the first press always falls far outside the 2000 ms window.
    private var lastBackPressedTime: Long = 0

    // A second back press within two seconds exits the app
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // For example, presses at 10000 and 11500 ms are 1500 ms apart, which is within the
            // window, so the app exits; a third press at 12500 ms instead would be 2500 ms after
            // the last recorded press, so it resets the timer and shows the toast.
            if (System.currentTimeMillis() - lastBackPressedTime <= 2000) {
                finish()
                RedPacketApplication.instance.finishAllActivities()
            } else {
                lastBackPressedTime = System.currentTimeMillis()
                showToast(mActivity.getString(R.string.exit))
            }
            // Both branches consume the back key, so the default back handling never runs.
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

}
