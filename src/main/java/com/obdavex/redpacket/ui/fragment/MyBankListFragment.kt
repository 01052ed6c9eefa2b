/*
 * Shows the fragment_my_bank_list layout; it has no view setup and loads no data.
 */
package com.obdavex.redpacket.ui.fragment

import android.view.View
import com.obdavex.redpacket.R
import com.obdavex.redpacket.base.BaseFragment

class MyBankListFragment : BaseFragment() {
    override fun initView(view: View) {

    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_my_bank_list
    }

    override fun loadData() {
    }
}
