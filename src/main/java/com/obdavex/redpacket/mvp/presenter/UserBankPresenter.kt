/*
 * Presenter for a UserBankView that only holds a lazily created PlaceholderModel and declares no
 * request methods.
 */
package com.obdavex.redpacket.mvp.presenter

import com.obdavex.redpacket.base.BasePresenter
import com.obdavex.redpacket.mvp.contract.UserBankView
import com.obdavex.redpacket.mvp.model.PlaceholderModel

class UserBankPresenter : BasePresenter<UserBankView>() {

  private val baseModel: PlaceholderModel by lazy {
    PlaceholderModel()
  }
}
