package com.obdavex.redpacket.mvp.contract

import com.obdavex.redpacket.base.BaseView

/**
 * The view type UserBankPresenter attaches to.
 */
interface UserBankView : BaseView
