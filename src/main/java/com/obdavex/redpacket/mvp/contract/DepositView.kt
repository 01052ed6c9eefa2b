package com.obdavex.redpacket.mvp.contract

/**
 * Implemented by DepositFragment, which attaches itself to DepositPresenter.
 */
interface DepositView : DepositContract
