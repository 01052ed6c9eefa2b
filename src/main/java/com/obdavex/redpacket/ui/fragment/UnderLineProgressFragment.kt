/*
 * Shows the order number and creation time of a submitted offline deposit, and its complete button
 * closes the current activities and opens MainActivity. Both values come from the bundle that
 * UnderLinePayTwoFragment builds after a successful submission.
 */
package com.obdavex.redpacket.ui.fragment

import android.content.Intent
import android.view.View
import android.widget.TextView
import com.obdavex.redpacket.R
import com.obdavex.redpacket.RedPacketApplication
import com.obdavex.redpacket.base.BaseFragment
import com.obdavex.redpacket.ui.activity.MainActivity

class UnderLineProgressFragment : BaseFragment(), View.OnClickListener {

    private var orderNum: String ?= null
    private var createTime: String ?= null

    override fun getLayoutId(): Int {
        return R.layout.fragment_under_line_progress
    }

    override fun loadData() {

    }

    override fun initView(view: View) {
        arguments?.let {
            // The keys match those set in UnderLinePayTwoFragment; a missing key yields an empty
            // string.
            orderNum = it.getString("extra_order_num", "")
            createTime = it.getString("extra_create_time", "")
        }
        requireView().findViewById<TextView>(R.id.order_num_tv).text = orderNum.toString()
        requireView().findViewById<TextView>(R.id.create_time_tv).text = createTime.toString()
        requireView().findViewById<TextView>(R.id.complete_tv).setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when(v!!.id) {
            R.id.complete_tv -> {
                (mActivity.application as RedPacketApplication).finishAllActivities()
                mActivity.finish()
                mActivity.startActivity(Intent(mActivity, MainActivity::class.java))
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
