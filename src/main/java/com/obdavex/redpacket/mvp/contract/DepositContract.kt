package com.obdavex.redpacket.mvp.contract

import com.obdavex.redpacket.base.BaseView

/**
 * The view type DepositPresenter attaches to.
 */
interface DepositContract : BaseView
