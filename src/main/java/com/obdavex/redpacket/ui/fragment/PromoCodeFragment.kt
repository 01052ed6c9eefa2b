/*
 * Fills the invite screen from the first user-info record stored locally through LitePal: avatar,
 * nickname, invitation code, a gender icon, the invitation link and a QR code that encodes that
 * link. Tapping the link row copies the link to the clipboard. If no record is stored, the views
 * stay unfilled and tapping the row does nothing.
 */
package com.obdavex.redpacket.ui.fragment

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.view.View
import com.obdavex.redpacket.R
import com.obdavex.redpacket.RedPacketApplication
import com.obdavex.redpacket.image.ImageLoader
import com.obdavex.redpacket.base.BaseFragment
import com.obdavex.redpacket.mvp.model.bean.response.UserInfoResponse
import com.obdavex.redpacket.utils.dpToPx
import com.obdavex.redpacket.utils.QrCodeUtils
import kotlinx.android.synthetic.main.fragment_promo_code.*
import org.litepal.LitePal

/**
 * @des 邀请码
 */
class PromoCodeFragment : BaseFragment() {

    override fun getLayoutId(): Int {
        return R.layout.fragment_promo_code
    }

    override fun initView(view: View) {
        val userInfoResponse = LitePal.findFirst(UserInfoResponse::class.java)
        if (null != userInfoResponse) {
            ImageLoader.with(RedPacketApplication.context).loadRounded(userInfoResponse.avatar, avatar_iv, dpToPx(mActivity, 5f))
            name_tv.text = userInfoResponse.nickname
            invite_tv.text = "邀请码：" + userInfoResponse.invitationCode

            // A sex of 1 selects the boy icon and 2 the girl icon; any other value leaves the icon
            // view's background unchanged.
            if (userInfoResponse.sex == 1) {
                sex_iv.setBackgroundResource(R.drawable.icon_boy)

            } else if (userInfoResponse.sex == 2) {
                sex_iv.setBackgroundResource(R.drawable.icon_girl)
            }

            val address = userInfoResponse.invitationLink
            invitation_address_tv.text = address

            // Builds a 256 by 256 bitmap of the same link shown above, drawn with Color.BLACK and
            // Color.WHITE; the result is nullable and is set on the view as is.
            val qrcode: Bitmap? = QrCodeUtils.createQrCodeBitmap(address, 256, 256, "UTF-8", "H", "2", Color.BLACK, Color.WHITE, null, 0.2f, null)
            promo_code_iv.setImageBitmap(qrcode)
        }

        invitation_address_ll.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // Copies the record's invitationLink, which is the text displayed in
                // invitation_address_tv, then confirms with a toast.
                userInfoResponse?.let {
                    val clipboardManager: ClipboardManager = mActivity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                    val clipData = ClipData.newPlainText("simple text", it.invitationLink)
                    clipboardManager.setPrimaryClip(clipData)
                    showToast(mActivity.getString(R.string.copy_success))
                }
            }
        })

    }

    override fun loadData() {

    }

    override fun onDestroyView() {
        super.onDestroyView()
    }


}
