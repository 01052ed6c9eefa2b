/*
 * Adapts a title and two icon Ints to the CustomTabEntity interface, so the tab layout can read
 * them through its getters.
 */
package com.obdavex.redpacket.bean

import com.flyco.tablayout.listener.CustomTabEntity

class TabBean(var title: String, var selectedIcon: Int, var unSelectedIcon: Int): CustomTabEntity {

    /**
     * Each getter returns the current field value, so reassigning a var changes what later calls
     * return.
     */
    override fun getTabTitle(): String {
        return title
    }

    override fun getTabSelectedIcon(): Int {
        return selectedIcon
    }

    override fun getTabUnselectedIcon(): Int {
        return unSelectedIcon
    }

}
