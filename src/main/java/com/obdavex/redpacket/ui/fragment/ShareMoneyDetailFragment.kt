/*
 * Shows the user's invite code and a QR code for the invitation link, and builds a shareable image
 * for one item passed in the arguments. initView fills the invite views on the UI thread and
 * starts a background thread. That thread merges the item's picture with a QR code of its page
 * address, saves the result, then posts back to show it. qrBitmap is the state the two threads
 * share: onDestroy recycles it under the fragment's lock, and the share button sends whatever it
 * holds at tap time.
 */
package com.obdavex.redpacket.ui.fragment

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Environment
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import cn.sharesdk.framework.Platform
import cn.sharesdk.framework.PlatformActionListener
import com.obdavex.redpacket.R
import com.obdavex.redpacket.RedPacketApplication
import com.obdavex.redpacket.image.ImageLoader
import com.obdavex.redpacket.mvp.model.bean.response.ShareMoneyListResponse
import com.obdavex.redpacket.mvp.model.bean.response.UserInfoResponse
import com.obdavex.redpacket.utils.*
import com.obdavex.redpacket.utils.QrCodeUtils
import org.litepal.LitePal
import java.util.HashMap
import kotlin.concurrent.thread

class ShareMoneyDetailFragment : WebViewFragment() {
    /**
     * Written by the background thread in buildShareImage and read on the UI thread by the share
     * button and the delayed post. It is null until the merged image is built, and again after
     * onDestroy. A share tapped before then passes null.
     */
    var qrBitmap: Bitmap? = null

    /**
     * On cancel or error a toast is shown. Completion is ignored.
     */
    private val shareListener = object : PlatformActionListener {
        override fun onCancel(platform: Platform?, i: Int) {
            showToast("分享取消")
        }

        override fun onError(platform: Platform?, i: Int, t: Throwable?) {
            showToast("分享错误")
        }

        override fun onComplete(platform: Platform?, i: Int, map: HashMap<String, Any>?) {
        }
    }

    override fun initView(view: View) {
        // This dialog is dismissed only in the delayed post at the end of buildShareImage.
        dialogHelper.show()
        // This is read from the LitePal database once. If no row is stored, the invite text, the
        // copy action and the small QR code all stay unset.
        val userInfoResponse =
            LitePal.findFirst<UserInfoResponse>(UserInfoResponse::class.java)
        // When there are no arguments this is null, and buildShareImage then does nothing.
        val shareMoneyListResponse =
            if (arguments != null) arguments?.getSerializable("extra_bean") as ShareMoneyListResponse
            else null

        titleBar?.let {
            it.setRightBtnVisibility(View.VISIBLE)
            it.setRightBtnText(mActivity.getString(R.string.share_two_hint))
            it.setRightBtnListener(View.OnClickListener {
                // The user row is looked up again at tap time. If none is stored, the tap does
                // nothing.
                LitePal.findFirst<UserInfoResponse>(UserInfoResponse::class.java)?.let { userInfo ->
                    val path = Environment.getExternalStorageDirectory().toString() + "/red_packet/share_bm.jpg"
                    mActivity.share("梦想红包", "梦想红包", path, qrBitmap, userInfo.invitationLink, shareListener)
                }

            })
        }

        view.findViewById<LinearLayout>(R.id.invite_ll).setOnClickListener {
            userInfoResponse?.let {
                val clipboard = mActivity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                val clip = ClipData.newPlainText("simple text", userInfoResponse.invitationCode)
                clipboard.setPrimaryClip(clip)
                showToast(mActivity.getString(R.string.copy_success))
            }
        }
        // The invite code is shown after the string from invite_code_hint.
        if (userInfoResponse != null) view.findViewById<TextView>(R.id.invite_tv).text =
            mActivity.getString(R.string.invite_code_hint) + userInfoResponse.invitationCode
        userInfoResponse?.let {
            // This builds a 256×256 code for the invitation link, shown in place. The share image
            // uses a separate 512×512 code.
            val qrCodeBitmap =
                QrCodeUtils.createQrCodeBitmap(
                    userInfoResponse.invitationLink,
                    256,
                    256,
                    "UTF-8",
                    "H",
                    "2",
                    Color.BLACK,
                    Color.WHITE,
                    null,
                    0.2f,
                    null
                )
            val promoCodeIv = view.findViewById<ImageView>(R.id.promo_code_iv)
            promoCodeIv.setImageBitmap(qrCodeBitmap)
        }
        // Builds the share image off the main thread
        thread {
            buildShareImage(shareMoneyListResponse)
        }
    }

    /**
     * This runs on the thread started in initView. It loads the item's picture from imgPath,
     * merges it with a QR code of htmlUrl, saves the result, and posts it to the UI.
     */
    private fun buildShareImage(shareMoneyListResponse: ShareMoneyListResponse?) {
        shareMoneyListResponse?.let {
            val qrCodeBitmap =
                QrCodeUtils.createQrCodeBitmap(
                    shareMoneyListResponse.htmlUrl,
                    512,
                    512,
                    "UTF-8",
                    "H",
                    "2",
                    Color.BLACK,
                    Color.WHITE,
                    null,
                    0.2f,
                    null
                )
            val imageLoader = ImageLoader.with(RedPacketApplication.instance)
            val image = imageLoader.loadBitmap(it.imgPath)
            // The merged bitmap is stored in the field because both the share button and the
            // delayed post read it.
            this.qrBitmap = mActivity.mergeBitmap(image, qrCodeBitmap!!)
            // Held against onDestroy, which recycles and clears the bitmap on the UI thread.
            synchronized(this) {
                qrBitmap?.let {
                    mActivity?.let {
                        mActivity.saveBitmap(qrBitmap!!)
                    }
                }
            }

            // view is null if the fragment's view is already gone. In that case nothing is posted.
            val allRl = view?.findViewById<RelativeLayout>(R.id.all_rl)
            // postDelayed runs the block on the UI thread, where the ImageView and the dialog may
            // be touched. qrBitmap is checked again because onDestroy may have cleared it after
            // the save.
            allRl?.postDelayed({
                qrBitmap?.let {
                    requireView().findViewById<ImageView>(R.id.image_view).setImageBitmap(qrBitmap)
                }
                dialogHelper.dismissDialog()
            }, 100)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // This takes the same lock as the save in buildShareImage, so the bitmap is not recycled
        // while it is being written.
        synchronized(this) {
            qrBitmap?.recycle()
            qrBitmap = null
        }
    }

    override fun loadData() {
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_share_make_money
    }

}
