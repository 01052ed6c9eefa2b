/*
 * Callbacks for the two actions on a game list item, starting the game and showing its rules, each
 * given that item's GameListResponse.
 */
package com.obdavex.redpacket.listener

import com.obdavex.redpacket.mvp.model.bean.response.GameListResponse

/**
 * Package: com.obdavex.redpacket.listener
 * FileName: OnItemGameClickListener
 */
interface OnItemGameClickListener {

    fun onItemStartGameClick(response: GameListResponse)

    fun onItemGameRuleClick(response: GameListResponse)
}
