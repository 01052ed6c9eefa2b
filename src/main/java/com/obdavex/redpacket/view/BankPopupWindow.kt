/*
 * Shows a full-width popup with a 3D wheel holding the title of each platform bank, and passes the
 * chosen title to the listener when the confirm view is tapped. The init block inflates the
 * layout, sets up the window, fills the wheel through setupWheel, then wires cancel and confirm.
 * selectedBank is the only state, written by the wheel callback and read by the confirm handler.
 */
package com.obdavex.redpacket.view

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.PopupWindow
import com.obdavex.redpacket.listener.OnItemPopClickListener
import com.obdavex.redpacket.mvp.model.bean.response.PlatformBankResponse
import com.obdavex.redpacket.view.wheelview.OnWheelChangedListener
import com.obdavex.redpacket.view.wheelview.Wheel3DView
import com.obdavex.redpacket.view.wheelview.WheelView

class BankPopupWindow(
    private val mContext: Context,
    private val platformBankList: ArrayList<PlatformBankResponse>,
    private val onItemPopClickListener: OnItemPopClickListener<String>) : PopupWindow() {
    /**
     * The list must hold at least one entry, since index 0 is read at construction. Starting from
     * it means confirming without scrolling still reports the first bank.
     */
    private var selectedBank: String? = platformBankList[0].title

    init {
        val contentView =
            LayoutInflater.from(mContext).inflate(com.obdavex.redpacket.R.layout.layout_platform_bank, null)
        // Outside taps dismiss the window, and being focusable lets it take key events such as
        // back.
        isOutsideTouchable = true
        this.contentView = contentView
        width = android.view.ViewGroup.LayoutParams.MATCH_PARENT
        height = android.view.ViewGroup.LayoutParams.WRAP_CONTENT
        isFocusable = true
        animationStyle = com.obdavex.redpacket.R.style.pop_bill_category
        setupWheel(contentView)
        contentView.findViewById<View>(com.obdavex.redpacket.R.id.cancel_tv).setOnClickListener { dismiss() }
        contentView.findViewById<View>(com.obdavex.redpacket.R.id.sure_tv).setOnClickListener {
            // A null or empty title is never sent to the listener, but the window closes either
            // way.
            if (onItemPopClickListener != null && !TextUtils.isEmpty(selectedBank)) {
                onItemPopClickListener.onItemPopClick(selectedBank!!)
            }
            dismiss()
        }
    }

    private fun setupWheel(view: View) {
        val bankWheel = view.findViewById<Wheel3DView>(com.obdavex.redpacket.R.id.bank_wheel)
        val list= ArrayList<String?>()
        for (response in platformBankList) {
            list.add(response.title)
        }
        bankWheel.setEntries(list)
        // Index 0 matches the initial selectedBank, so the wheel and the stored title agree before
        // any scroll.
        bankWheel.setCurrentIndex(0, true)
        bankWheel.setOnWheelChangedListener(object : OnWheelChangedListener {
            override fun onChanged(wheel: WheelView?, oldIndex: Int, newIndex: Int) {
                // Reads the title back from the wheel's own entries, which were filled in list
                // order, so newIndex 2 yields platformBankList[2].title.
                selectedBank = bankWheel.getItem(newIndex) as String
            }
        })
    }
}
