/*
 * Declares the deposit screen's presenter, which holds only a lazily built PlaceholderModel and
 * defines no request methods.
 */
package com.obdavex.redpacket.mvp.presenter

import com.obdavex.redpacket.base.BasePresenter
import com.obdavex.redpacket.mvp.contract.DepositContract
import com.obdavex.redpacket.mvp.model.PlaceholderModel

/**
 * 充值界面逻辑处理
 */
class DepositPresenter : BasePresenter<DepositContract>() {

    private val baseModel: PlaceholderModel by lazy { PlaceholderModel() }

}
