/*
 * Covers the game rooms: the room list, chat, sending and grabbing packets, packet details, packet
 * records and room info. Packets are sent and grabbed through the api with send and rob, while the
 * app is driven through its screens, so each test checks that the screens follow backend changes
 * they did not cause themselves. room opens a chat directly as the room list does, packet scrolls
 * the chat to a packet's title and taps it, and tile opens the function panel and picks a tile.
 * Wallets are read back from Backend.Member objects to check the money each step moves.
 */
package com.obdavex.redpacket.ui

import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import backend.Backend
import backend.RoomApi
import com.obdavex.redpacket.base.BFragmentActivityWithTitle
import com.obdavex.redpacket.bean.RedPacketBean
import com.obdavex.redpacket.ui.fragment.DepositFragment
import com.obdavex.redpacket.ui.fragment.GroupChatFragment
import com.obdavex.redpacket.ui.fragment.GroupInfoDetailFragment
import com.obdavex.redpacket.ui.fragment.GroupMemberFragment
import com.obdavex.redpacket.ui.fragment.RedPacketDetailFragment
import com.obdavex.redpacket.ui.fragment.RedPacketRecordFragment
import com.obdavex.redpacket.ui.fragment.SendRedPacketFragment
import com.obdavex.redpacket.ui.fragment.SendRedPacketPlusFragment
import com.obdavex.redpacket.ui.fragment.SettingFragment
import com.obdavex.redpacket.ui.fragment.SettingPayPsdFragment
import com.obdavex.redpacket.ui.fragment.WebViewFragment
import com.obdavex.redpacket.view.RedPacketDialog
import com.obdavex.redpacket.view.RedSpot
import com.obdavex.redpacket.view.wheelview.WheelView
import host.Screens
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.litepal.LitePal
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
class RoomTest {

    private val backend = Backend.shared
    /**
     * single() fails unless the backend holds exactly one RoomApi; timeOut on it expires packets
     * on demand.
     */
    private val rooms = backend.apis.filterIsInstance<RoomApi>().single()
    private val app = RuntimeEnvironment.getApplication()

    // ---- helpers ----

    /** A packet sent by a member with password-free pay; returns its sn. */
    private fun send(sender: Backend.Member, room: Int, play: Int, money: String, mines: String? = null): String {
        // Password-free pay lets the api send with no password. Both fields are set straight on
        // the member, which changes how the app later treats that member's own sends too.
        sender.payPassword = "112233" // set through the settings screens of another issue
        sender.isFreePay = 1
        // mines is added only when given, for minesweeper rooms.
        val params = arrayListOf("gameRoomId" to "$room", "gamePlayId" to "$play", "money" to money, "token" to sender.token)
        mines?.let { params.add("mines" to it) }
        val answer = call("SendOutRedPacket", *params.toTypedArray())
        // Status 200 is required, and the whole answer is the failure message; data holds the new
        // packet's sn.
        assertEquals(answer.toString(), 200, answer["status"].asInt)
        return answer["data"].asString
    }

    /**
     * Returns the raw answer; callers read data.money as the share grabbed.
     */
    private fun rob(member: Backend.Member, sn: String) = call("RobRedPacket", "sn" to sn, "token" to member.token)

    /** Logs the member in and opens the hall, closing the dialogs the main screen shows at first. */
    private fun login(account: String): Screens {
        // Unlike LobbyTest's login, the notices dialog is closed only if it shows, and the hall
        // tab is opened at the end.
        val screens = Screens().launch().waitFor(1.0)
        screens.type("phone_et", account).type("psd_et", "secret123").tap("login_tv").waitFor(1.0)
        if (screens.find("close_iv") != null) screens.tap("close_iv")
        return screens.tap("\"大厅\"").waitFor(1.0)
    }

    /** Opens the chat of a room as the room list does. */
    private fun Screens.room(id: Int, code: String, name: String): Screens {
        // The chat needs both the game code and the room id as extras; the title becomes the room
        // name in the title bar.
        val bundle = Bundle()
        bundle.putString("extra_code", code)
        bundle.putInt("extra_id", id)
        return start(BFragmentActivityWithTitle.createIntent(app, name, bundle, GroupChatFragment::class.java)).waitFor(1.0)
    }

    /** Taps the chat's packet of the title, scrolling the chat up to it as a user would. */
    private fun Screens.packet(title: String): Screens {
        // Starts at the last item and scrolls one position up per try until the title's text is on
        // screen. If it never shows, position drops below 0 and the tap fails.
        val chat = find("recycler_view") as RecyclerView
        var position = chat.adapter!!.itemCount - 1
        while (find("\"$title\"") == null && position >= 0) {
            chat.scrollToPosition(position--)
            waitFor(0.1)
        }
        return tap("\"$title\"").waitFor(1.0)
    }

    /** Picks a tile of the room's function panel, opening the panel first by its label (the field beside it takes no tap). */
    private fun Screens.tile(name: String): Screens = tap("\"＋ 功能\"").tap("\"$name\"").waitFor(1.0)

    /** Every shown text of the view id on the screen, in order. */
    private fun Screens.all(id: String) = texts().filter { it.startsWith("$id: ") }.map { it.substringAfter(": ") }

    private fun toast() = ShadowToast.getTextOfLatestToast()

    /**
     * The newest dialog still showing, or null when none is.
     */
    private fun dialog() = ShadowDialog.getShownDialogs().lastOrNull { it.isShowing }

    // ---- jobs ----

    @Test
    fun roomListCountsThePacketsPushedToEachRoomAndARowEntersTheRoom() {
        // The viewer has no packets of their own, and the sender has 200 to send with.
        member("13760000001", "w7list01")
        val sender = member("13760000002", "w7list02", wallet = 200.0)
        val screens = login("w7list01").tap("start_game_tv").waitFor(1.0)
        assertEquals(listOf("牛牛新手房", "牛牛高手房"), screens.all("room_name_tv"))

        // Two packets go to room 12 only, so room 11's spot stays hidden while room 12's counts 2.
        send(sender, 12, 102, "60")
        send(sender, 12, 102, "70")
        screens.waitFor(1.0)
        // Only the list's laid-out children are read, which covers both rooms here.
        val spots = (screens.find("recycler_view") as ViewGroup).let { list ->
            (0 until list.childCount).map { list.getChildAt(it).findViewById<RedSpot>(com.obdavex.redpacket.R.id.room_msg_tv) }
        }
        assertEquals(listOf(View.GONE, View.VISIBLE), spots.map { it.visibility })
        assertEquals("2", RedSpot::class.java.getDeclaredField("text").apply { isAccessible = true }.get(spots[1]))
        // The newest room time shows as month-day hour:minute.
        assertTrue(screens.all("room_time_tv").last().matches(Regex("\\d\\d-\\d\\d \\d\\d:\\d\\d")))

        screens.tap("\"牛牛高手房\"").waitFor(1.0)
        assertTrue(screens.shows(GroupChatFragment::class.java))
        assertEquals("牛牛高手房", screens.text("apptitlebar_tv_title"))
        // Entering room 12 shows the two pushed packets last, their amounts with two decimals.
        assertEquals(listOf("60.00", "70.00"), screens.all("other_red_packet_name_tv").takeLast(2))
    }

    @Test
    fun chatShowsPacketsAsTheyAreSentOwnAndOthersApartAndTheTilesOpenWhatTheySay() {
        val me = member("13760000011", "w7chat01", wallet = 100.0)
        val other = member("13760000012", "w7chat02", wallet = 100.0)
        val screens = login("w7chat01").room(21, "hlsl", "扫雷7包房")
        assertEquals("抢到尾数为雷号者赔付", screens.text("remark_tv"))

        // Minesweeper packets are labelled with the amount and the mine number: 10 with mine 3
        // shows as 10.00-3.
        send(other, 21, 201, "10", "3")
        // The viewer's own packet goes in the me row type, and the other member's in the other row
        // type.
        send(me, 21, 201, "11", "2")
        screens.waitFor(1.0)
        assertEquals("10.00-3", screens.all("other_red_packet_name_tv").last())
        assertEquals("w7chat02", screens.all("other_nickname_tv").last())
        assertEquals(listOf("11.00-2"), screens.all("me_red_packet_name_tv"))
        // The row count is kept so that opening room 12 over this chat and coming back can be
        // shown to add none of room 12's history.
        val rows = (screens.find("recycler_view") as RecyclerView).adapter!!.itemCount
        send(other, 12, 102, "60")
        screens.room(12, "qznn", "牛牛高手房").back().waitFor(0.5) // a chat opened over this one, as a welfare push does
        assertEquals(rows, (screens.find("recycler_view") as RecyclerView).adapter!!.itemCount) // without room 12's history

        // Each tile opens the screen it names; the three pages open as web views.
        screens.tile("7包扫雷")
        assertTrue(screens.shows(SendRedPacketPlusFragment::class.java))
        screens.back().tile("充值")
        assertTrue(screens.shows(DepositFragment::class.java))
        screens.back().tile("免费领")
        assertTrue(screens.shows(SettingFragment::class.java))
        for (page in listOf("玩法", "客服", "帮助")) {
            screens.back().tile(page)
            assertTrue(page, screens.shows(WebViewFragment::class.java))
        }
        // Opening the chat joined the room, and the page tiles asked for their links.
        assertTrue(backend.calls.containsAll(listOf("api/joinGameRoom", "api/getH5Link")))
    }

    @Test
    fun qznnPacketIsRefusedOutsideTheLimitsAsksForThePayPasswordAndTakesTheMoney() {
        val me = member("13760000021", "w7send01", wallet = 100.0)
        val screens = login("w7send01").room(11, "qznn", "牛牛新手房").tile("抢庄牛牛")
        assertTrue(screens.shows(SendRedPacketFragment::class.java))
        // A qznn packet is split five ways.
        assertEquals("5", screens.text("count_tv"))

        val before = backend.calls.size
        // 101 is outside the room's limits, so the button stays greyed out and no call is
        // recorded.
        screens.type("total_money_tv", "101").tap("plug_money_tv").waitFor(0.5) // greyed out
        assertEquals(before, backend.calls.size)

        // The first try sends code 101 back, so the pay-password setup screen opens.
        screens.type("total_money_tv", "20").tap("plug_money_tv").waitFor(1.0) // no pay password yet: 101
        assertTrue(screens.shows(SettingPayPsdFragment::class.java))
        me.payPassword = "135790" // set on that screen, which is another issue's
        // Now the send asks for the password. A wrong one is refused with the wrong-password
        // toast, and the wallet stays at 100.
        screens.back().tap("plug_money_tv").waitFor(1.0).type("password_edit_text", "000000").waitFor(1.0) // 102, then a wrong one
        assertEquals("支付密码错误", toast())
        assertEquals(100.0, me.wallet, 0.001)
        // The correct password takes 20, so 100 becomes 80 and the chat shows the packet.
        screens.tap("plug_money_tv").waitFor(1.0).type("password_edit_text", "135790").waitFor(1.0) // asked again
        assertEquals("成功", toast())

        assertTrue(screens.shows(GroupChatFragment::class.java))
        assertEquals(80.0, me.wallet, 0.001)
        assertEquals(listOf("20.00"), screens.all("me_red_packet_name_tv"))
    }

    @Test
    fun hlslPacketCarriesThePickedMinesAndAFreePayMemberSkipsThePayPassword() {
        val me = member("13760000031", "w7mine01", wallet = 100.0)
        me.payPassword = "246802"
        me.isFreePay = 1 // set on the settings screen, which is another issue's
        val screens = login("w7mine01").room(22, "hlsl", "扫雷9包房").tile("9包扫雷")
        // A nine-packet room; tapping 2 and 4 picks both as mines.
        assertEquals("9", screens.text("count_tv"))
        screens.tap("\"2\"").tap("\"4\"")
        assertEquals("中雷赔付1.0倍", screens.text("game_multiple_tv"))

        // Free pay sends with no password: 100 less 30 leaves 70.
        screens.type("total_money_tv", "30").tap("plug_money_tv").waitFor(1.0)
        assertTrue(screens.shows(GroupChatFragment::class.java))
        assertEquals(70.0, me.wallet, 0.001)
        // Picked mines are joined with "|" after the amount.
        assertEquals(listOf("30.00-2|4"), screens.all("me_red_packet_name_tv"))
    }

    @Test
    fun aLonePointTypedAsTheAmountShowsNoMoneyOnEitherSendScreen() {
        member("13727000001", "i27point1", wallet = 100.0)
        // A lone "." shows ￥0.00 on the qznn screen and again on the minesweeper screen.
        val screens = login("i27point1").room(11, "qznn", "牛牛新手房").tile("抢庄牛牛").type("total_money_tv", ".")
        assertEquals("￥0.00", screens.text("money_tv"))
        screens.back().room(21, "hlsl", "扫雷7包房").tile("7包扫雷").type("total_money_tv", ".")
        assertEquals("￥0.00", screens.text("money_tv"))
    }

    @Test
    fun aChatPulledDownToRefreshKeepsOneTileForEachGame() {
        member("13727000002", "i27pull1", wallet = 100.0)
        val screens = login("i27pull1").room(22, "hlsl", "扫雷9包房")
        (screens.find("recycler_view") as RecyclerView).scrollToPosition(0)
        screens.settle().drag("recycler_view", 0f, 300f).waitFor(1.0).tap("\"＋ 功能\"")
        // After the refresh each function appears once: seven tiles and no repeats.
        assertEquals(listOf("9包扫雷", "余额", "充值", "免费领", "玩法", "客服", "帮助"), screens.all("func_name_tv"))
    }

    @Test
    fun aTappedPacketOpensInTheDialogIsGrabbedAndIsRemembered() {
        member("13760000041", "w7rob01")
        val sender = member("13760000042", "w7rob02", wallet = 100.0)
        // A 9.5 packet in room 11, found in the chat by its title 9.50.
        val sn = send(sender, 11, 101, "9.5")
        val screens = login("w7rob01").room(11, "qznn", "牛牛新手房").packet("9.50")
        assertTrue(dialog() is RedPacketDialog)
        assertEquals("￥9.50", screens.text("money_tv"))

        screens.tap("open_tv").waitFor(1.5)
        assertTrue(screens.shows(RedPacketDetailFragment::class.java))
        val me = backend.members.first { it.account == "w7rob01" }
        // The share grabbed is more than 0 and less than the 9.5 sent.
        assertTrue(me.wallet > 0 && me.wallet < 10)
        // The grab is remembered in the local LitePal store by sn and room.
        assertTrue(LitePal.findAll(RedPacketBean::class.java).any { it.sn == sn && it.gameRoomId == "11" })
    }

    @Test
    fun aPacketsExtReachesTheBackendAsTheServerGaveItWithTheGrabAndTheDetail() {
        member("13738000001", "i38ext01")
        val sender = member("13738000002", "i38ext02", wallet = 100.0)
        send(sender, 11, 101, "8.5")
        login("i38ext01").room(11, "qznn", "牛牛新手房").packet("8.50").tap("open_tv").waitFor(1.5)
        // The ext the packet carries, as a JSON string; both the pre-grab info call and the detail
        // call must send it unchanged.
        val ext = """{"gamePlayId":101,"mines":""}"""
        assertEquals(ext, backend.received["api/RobRedPacketBeforeInfo"]!!["ext"])
        assertEquals(ext, backend.received["api/getRedPacketInfo"]!!["ext"])
    }

    @Test
    fun grabbedAndRunOutPacketsOpenTheirDetailAndATimedOutOneSaysSoAndIsRefunded() {
        val me = member("13760000051", "w7rob11")
        val sender = member("13760000052", "w7rob12", wallet = 100.0)
        // Packet 11 is grabbed by the viewer beforehand.
        val grabbed = send(sender, 11, 101, "11")
        rob(me, grabbed)
        val runOut = send(sender, 11, 101, "12")
        (1..5).forEach { rob(member("1376000006$it", "w7rob2$it"), runOut) }
        val late = send(sender, 11, 101, "13")
        // The viewer grabs part of packet 13 before it times out, so only the rest goes back to
        // the sender.
        val lateShare = rob(me, late)["data"].asJsonObject["money"].asDouble
        rooms.timeOut(late)
        val screens = login("w7rob11").room(11, "qznn", "牛牛新手房")

        // Packets already grabbed or used up open straight to their detail, with no grab dialog.
        for (title in listOf("11.00", "12.00")) {
            screens.packet(title)
            assertTrue(title, screens.shows(RedPacketDetailFragment::class.java))
            assertNull(dialog() as? RedPacketDialog)
            screens.back()
        }
        val other = send(sender, 11, 101, "14")
        // A packet that timed out while the chat was open shows the expired text in the dialog and
        // offers more details, not open.
        rooms.timeOut(other)
        screens.waitFor(1.0).packet("14.00")
        assertTrue(dialog() is RedPacketDialog)
        assertEquals("手慢了，红包已过期", screens.text("money_tv"))
        assertTrue(screens.find("more_tv") != null && screens.find("open_tv") == null)
        // Example: with lateShare 2.5 the sender holds 100 − 11 − 12 − 2.5 = 74.5, because 10.5 of
        // packet 13 and all of packet 14 were refunded.
        assertEquals(100.0 - 11 - 12 - lateShare, sender.wallet, 0.001) // the rest of 13.00 and all of 14.00 refunded
    }

    @Test
    fun aGrabsResultLineShowsTheSendersNicknameAsItIsEvenWithAPercentSign() {
        val sender = member("13728000001", "i28grab01", wallet = 100.0)
        // A nickname with a format sign must reach the result line literally, not be taken as a
        // format.
        call("upMemberInfo", "nickname" to "九折%d", "token" to sender.token)
        val screens = login("i28grab01").room(11, "qznn", "牛牛新手房")
        val share = rob(sender, send(sender, 11, 101, "10"))["data"].asJsonObject["money"].asDouble
        screens.waitFor(1.0)
        // Sender and grabber are the same member here, so the name appears twice; the share shows
        // with two decimals.
        assertEquals("恭喜(九折%d)抢到了九折%d的红包+${"%.2f".format(share)}", screens.all("result_tv").last())
    }

    @Test
    fun detailShowsTheSendersTitleAndWhoGrabbedHowMuch() {
        val me = member("13760000071", "w7detail1")
        val other = member("13760000072", "w7detail2")
        val sender = member("13760000073", "w7detail3", wallet = 100.0)
        // 10.5 with mine 3 in a seven-packet room; two grabs follow.
        val sn = send(sender, 21, 201, "10.5", "3")
        val shares = listOf(other, me).map { rob(it, sn)["data"].asJsonObject["money"].asDouble }
        val screens = login("w7detail1").room(21, "hlsl", "扫雷7包房").packet("10.50-3")

        assertEquals("w7detail3", screens.text("nickname_tv"))
        assertEquals("￥10.50-3", screens.text("title_tv"))
        // The total shows the sum of the shares as a Float, so trailing zeros may be dropped,
        // unlike the two-decimal amount.
        assertEquals("已领取2/7个，共${shares.sum().toFloat()}/10.50元", screens.text("total_tv"))
        // Grabbers are listed in the order they grabbed, each with their share.
        assertEquals(listOf("w7detail2", "w7detail1"), screens.all("user_name_tv"))
        assertEquals(shares.map { "%.2f".format(it) }, screens.all("mines_num_tv"))
    }

    @Test
    fun myPacketsByMonthShowReceivedAndSentAndARowOpensItsDetail() {
        val me = member("13760000081", "w7record1", wallet = 100.0)
        val sender = member("13760000082", "w7record2", wallet = 100.0)
        val sn = send(sender, 11, 101, "10.1")
        val share = rob(me, sn)["data"].asJsonObject["money"].asDouble
        send(me, 11, 101, "25.25")
        // The records screen opens from the right title-bar button on a packet's detail.
        val screens = login("w7record1").room(11, "qznn", "牛牛新手房").packet("10.10").tap("apptitlebar_btn_right").waitFor(1.0)

        assertTrue(screens.shows(RedPacketRecordFragment::class.java))
        assertEquals("w7record1总共收到", screens.text("nickname_tv"))
        // Received: one packet, the share from w7record2.
        assertEquals("￥%.2f".format(share), screens.text("money_tv"))
        assertEquals("1", screens.text("obtain_red_packet_num_tv"))
        assertEquals(listOf("w7record2"), screens.all("user_name_tv"))

        // Switching to sent packets shows the viewer's 25.25 packet; tapping its row opens its
        // detail.
        screens.tap("apptitlebar_iv_right").tap("\"发出的红包\"").waitFor(1.0)
        assertEquals("w7record1总共发出", screens.text("nickname_tv"))
        assertEquals("发出红包总数1个", screens.text("send_red_packet_num_tv"))
        assertEquals(listOf("25.25"), screens.all("mines_num_tv"))

        screens.tap("user_name_tv").waitFor(1.0)
        assertTrue(screens.shows(RedPacketDetailFragment::class.java))
        assertEquals("￥25.25", screens.text("title_tv"))

        // The year wheel's index is the year minus 2019, as the later picks show, so index 6 with
        // month index 10 picks the eleventh month of that year, in which nothing was sent.
        screens.back().tap("time_range_tv")
        (screens.find("wv_year") as WheelView).setCurrentIndex(6, true)
        (screens.find("wv_month") as WheelView).setCurrentIndex(10, true)
        screens.tap("sure_tv").waitFor(1.0)
        assertEquals("2025-11", screens.text("time_range_tv"))
        assertEquals("发出红包总数0个", screens.text("send_red_packet_num_tv"))

        // Picking this year's current month brings back the one packet sent, so months of the
        // current year can be chosen.
        val now = Calendar.getInstance() // this year's months can be picked too
        screens.tap("time_range_tv")
        (screens.find("wv_year") as WheelView).setCurrentIndex(now.get(Calendar.YEAR) - 2019, true)
        (screens.find("wv_month") as WheelView).setCurrentIndex(now.get(Calendar.MONTH), true)
        screens.tap("sure_tv").waitFor(1.0)
        assertEquals("发出红包总数1个", screens.text("send_red_packet_num_tv"))
    }

    @Test
    fun roomInfoShowsTheRoomAndItsMembers() {
        member("13760000091", "w7group1")
        val screens = login("w7group1").room(12, "qznn", "牛牛高手房").tap("apptitlebar_iv_right").waitFor(1.0)
        assertTrue(screens.shows(GroupInfoDetailFragment::class.java))
        assertEquals("牛牛高手房", screens.text("group_name_tv"))
        // The expected count is asked of the api with the same room and code, so the check does
        // not depend on how many members joined in earlier tests.
        val total = call("getRoomMemberList", "roomId" to "12", "code" to "qznn",
            "token" to backend.members.first { it.account == "w7group1" }.token)["data"].asJsonObject["total"].asInt
        assertEquals("全部群成员($total) >", screens.text("total_member_tv"))

        screens.tap("total_member_tv").waitFor(1.0)
        assertTrue(screens.shows(GroupMemberFragment::class.java))
        // The member list includes the viewer, who joined the room by opening it.
        assertTrue(screens.all("user_name_tv").contains("w7group1"))
    }

    @Test
    fun balanceTileShowsTheWalletAfterASend() {
        val me = member("13760000101", "w7wallet1", wallet = 50.0)
        val screens = login("w7wallet1").room(11, "qznn", "牛牛新手房")
        // 50 less the 7.5 sent leaves 42.50, shown in the balance toast.
        send(me, 11, 101, "7.5")
        screens.tile("余额")
        assertEquals("余额：42.50", toast())
    }
}
