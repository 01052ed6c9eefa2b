/*
 * Shows an app-update screen from the CheckUpdateResponse passed as the "extra_bean" argument: its
 * download link becomes a QR code, its maxVersion fills a hint, and a download button acts on the
 * link. All setup happens in initView, and loadData does nothing.
 */
package com.obdavex.redpacket.ui.fragment

import android.graphics.Color
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.obdavex.redpacket.R
import com.obdavex.redpacket.base.BaseFragment
import com.obdavex.redpacket.mvp.model.bean.response.CheckUpdateResponse
import com.obdavex.redpacket.utils.*
import com.obdavex.redpacket.utils.QrCodeUtils

class CheckUpdateFragment : BaseFragment() {

    override fun loadData() {
    }

    override fun getLayoutId(): Int = R.layout.fragment_check_update


    override fun initView(view: View) {
        // With no arguments the bean stays null, leaving the QR image and version hint unset.
        val bean = if (arguments != null) arguments?.getSerializable("extra_bean") as CheckUpdateResponse else null
        if (bean != null) {
            // The QR code is a 256 by 256 bitmap drawn black on white.
            val bitmap = QrCodeUtils.createQrCodeBitmap(
                bean.downLink, 256,
                256, "UTF-8", "H", "2", Color.BLACK, Color.WHITE, null, 0.2f, null
            )
            requireView().findViewById<ImageView>(R.id.promo_code_iv).setImageBitmap(bitmap)
        }

        requireView().findViewById<TextView>(R.id.down_load_tv).setOnClickListener {
            // Taps do nothing when no bean was supplied.
            if (bean == null) return@setOnClickListener
            // The link opens only when isTipsUpdate is 1; any other value shows a toast instead.
            if (bean.isTipsUpdate == 1) {
                val url = bean.downLink
                if (TextUtils.isEmpty(url)) return@setOnClickListener
                // Only links beginning with "http", including "https", are opened; other non-empty
                // links are silently ignored.
                if (url.startsWith("http")) {
                    mActivity.openUrl(url)
                }
            } else {
                showToast(mActivity.getString(R.string.new_version))
            }
        }

        if (bean != null) {
            val newVersionHintTv = requireView().findViewById<TextView>(R.id.new_version_hint_tv)
            // The version is appended directly after the hint text, with no separator added here.
            newVersionHintTv.text = mActivity.getString(R.string.new_version_hint) + bean.maxVersion
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
