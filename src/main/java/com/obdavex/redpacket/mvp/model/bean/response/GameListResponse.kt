/*
 * Describes one game entry; despite the list name, each instance holds exactly one game.
 */
package com.obdavex.redpacket.mvp.model.bean.response

class GameListResponse(
        val id:Int,//游戏的ID
        val code:String, //平台编码
        val name:String, //游戏名称
        val imgPath:String, //游戏图片地址
        val h5Link:String)
