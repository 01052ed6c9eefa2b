/*
 * Drives the agent centre's screens under Robolectric and checks what they show against the
 * resulting state of Backend.shared: applications, wallets and the api calls it recorded. Each
 * test first builds its members and approved agents through the backend's api with the shared
 * helpers, then logs one of them in through the real login screen with centre and taps through the
 * app by view id or by quoted text. Toast checks read only the latest toast, so each one must come
 * straight after the tap that raises it. printed keeps the lines Screens reports, which are
 * searched for intents handed to other apps.
 */
package com.obdavex.redpacket.ui

import android.Manifest
import android.content.ClipboardManager
import android.content.Context
import android.os.Environment
import android.widget.ImageView
import backend.AgentApi
import backend.Backend
import com.obdavex.redpacket.R
import com.obdavex.redpacket.mvp.model.bean.response.UserInfoResponse
import com.obdavex.redpacket.ui.fragment.AgentDepositFragment
import com.obdavex.redpacket.ui.fragment.AgentFragment
import com.obdavex.redpacket.ui.fragment.AgentReportFragment
import com.obdavex.redpacket.ui.fragment.BillRecordFragment
import com.obdavex.redpacket.ui.fragment.NextPlayerFragment
import com.obdavex.redpacket.ui.fragment.PromoCodeFragment
import com.obdavex.redpacket.ui.fragment.SettingPayPsdFragment
import com.obdavex.redpacket.ui.fragment.ShareMoneyDetailFragment
import com.obdavex.redpacket.ui.fragment.ShareMoneyListFragment
import com.obdavex.redpacket.ui.fragment.WebViewFragment
import host.Screens
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.litepal.LitePal
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AgentTest {

    /**
     * One shared backend for the whole run, so members from earlier tests stay registered. That is
     * why every test uses phone numbers and accounts of its own.
     */
    private val backend = Backend.shared
    /**
     * single() throws unless the backend has exactly one AgentApi, so a test fails early instead
     * of approving through the wrong api.
     */
    private val agents = backend.apis.filterIsInstance<AgentApi>().single()
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Filled by the callback given to Screens in centre; only tests that open the centre through
     * centre collect lines here.
     */
    private val printed = ArrayList<String>()

    // ---- helpers ----

    /** A member who applied to become an agent and whom the platform approved. */
    private fun agent(phone: String, account: String, invitationCode: String = "100001"): Backend.Member {
        // Registered with the given invitation code, so an agent can sit under another agent's
        // team, as in the downline test.
        val member = member(phone, account, invitationCode = invitationCode)
        // The application goes in through the api with the member's token, as the apply tile sends
        // it, and only then does the platform side approve it by account.
        call("agent/apply", "token" to member.token)
        agents.approve(account)
        return member
    }

    /** Logs the member in (unless still logged in) and opens the agent centre from the me tab. */
    private fun centre(account: String): Screens {
        LitePal.deleteAll(UserInfoResponse::class.java) // the cached member of an earlier test, as after a logout
        // A fresh launch with printed as the sink. The one-second wait lets the first screen
        // settle before it is checked for a login form.
        val screens = Screens { printed.add(it) }.launch().waitFor(1.0)
        // Logs in only when the login form shows; every account made with member uses the default
        // password typed here.
        if (screens.find("phone_et") != null) screens.type("phone_et", account).type("psd_et", "secret123").tap("login_tv").waitFor(1.0)
        if (screens.find("close_iv") != null) screens.tap("close_iv") // the notices
        // The me tab is found by its label, which is why the text is quoted.
        screens.tap("\"我的\"").waitFor(1.0)
        return screens.tap("agent_rl").waitFor(1.0)
    }

    /**
     * Returns the text of the most recent toast, which can be one left over from an earlier step
     * if the last tap raised none.
     */
    private fun toast() = ShadowToast.getTextOfLatestToast()

    // ---- jobs ----

    @Test
    fun centreTilesOpenTheirScreensApplySendsTheApplicationAndDownGoesToTheBrowser() {
        // A plain member who is not an agent, so the first apply tap is accepted.
        val member = member("13790000001", "w8centre1")
        val screens = centre("w8centre1")
        assertTrue(screens.shows(AgentFragment::class.java))

        // The first tap files the application: success toast and the member listed in
        // agents.applications. A second tap must be refused with the pending-review toast, not
        // filed again.
        screens.tap("\"申请代理\"").waitFor(1.0)
        assertEquals("成功", toast())
        assertTrue(member in agents.applications)
        screens.tap("\"申请代理\"").waitFor(1.0)
        assertEquals("您的申请正在审核中", toast())

        // No wait is needed: the download link only has to reach the printed lines as an intent
        // for another app, with the backend's download page as its address.
        screens.tap("\"下载APP\"")
        assertTrue(printed.any { it.contains("handed to another app") && it.contains(backend.baseUrl + "page/download") })
        // Each tile's screen is checked and then left with back, so the next tile is tapped on the
        // centre again; the tile's label is the assertion message.
        for ((tile, type) in listOf("推广二维码" to PromoCodeFragment::class.java, "下级玩家" to NextPlayerFragment::class.java,
                "代理报表" to AgentReportFragment::class.java, "代理规则" to WebViewFragment::class.java)) {
            screens.tap("\"$tile\"").waitFor(0.5)
            assertTrue(tile, screens.shows(type))
            screens.back()
        }
    }

    @Test
    fun agentTopsUpAMemberWithThePayPasswordRefusingUnknownOrMalformedAccounts() {
        // The agent is funded with 1000 through the payment service, and the target joins under
        // the agent's invitation code.
        val agent = agent("13790000002", "w8agent2")
        fund(agent, 1000)
        val target = member("13790000003", "w8target3", invitationCode = agent.invitationCode)
        val screens = centre("w8agent2").tap("apptitlebar_btn_right").waitFor(1.0)
        assertTrue(screens.shows(AgentDepositFragment::class.java))

        // Counting recorded calls shows that a greyed-out commit sends nothing: "bad!" is
        // malformed, so the count must not change.
        val before = backend.calls.size
        screens.type("deposit_money_et", "100").type("deposit_account_et", "bad!").tap("commit_agent_deposit_tv") // greyed out
        assertEquals(before, backend.calls.size)
        // A well-formed but unknown account does reach the backend and comes back with its
        // account-missing toast.
        screens.type("deposit_account_et", "nobody99").tap("commit_agent_deposit_tv").waitFor(1.0)
        assertEquals("账号不存在", toast())

        // A real target leads first to the pay-password setup screen, because the agent has none
        // yet.
        screens.type("deposit_account_et", "w8target3").tap("commit_agent_deposit_tv").waitFor(1.0)
        assertTrue(screens.shows(SettingPayPsdFragment::class.java)) // 101: no pay password yet
        // The hint masks the agent's phone 13790000002 down to its first three and last four
        // digits.
        assertEquals("验证码将发送至137****0002，请注意查收", screens.text("phone_hint_tv")) // the agent's own phone
        agent.payPassword = "246810" // set through the settings screen of another issue
        // Back on the deposit screen the commit asks for the pay password; typing all six digits
        // sends the deposit with no further tap.
        screens.back().tap("commit_agent_deposit_tv").waitFor(1.0).type("password_edit_text", "246810").waitFor(1.0)
        assertEquals("成功", toast())
        // 100 moves across: the target goes from 0 to 100 and the agent from 1000 to 900.
        assertEquals(100.0, target.wallet, 0.001)
        assertEquals(900.0, agent.wallet, 0.001)

        // The right title-bar icon opens a menu whose entry text comes from the app's own string
        // resource.
        screens.tap("apptitlebar_btn_right").waitFor(1.0).tap("apptitlebar_iv_right")
            .tap("\"${app.getString(R.string.agent_deposit_record)}\"").waitFor(1.5)
        assertTrue(screens.shows(BillRecordFragment::class.java))
        assertEquals("代理代充", screens.text("category_name_tv"))
        // Exactly one amount row, the 100 deposit shown as a debit with two decimals.
        assertEquals(listOf("record_amount_tv: -100.00"), screens.texts().filter { it.startsWith("record_amount_tv") })
    }

    @Test
    fun theWholeBalanceFillsInAndALonePointIsNoAmount() {
        // Its own agent and phone, funded with 1000, so the fill-in amount is known.
        val agent = agent("13726000001", "i26agent1")
        fund(agent, 1000)
        val screens = centre("i26agent1").tap("apptitlebar_btn_right").waitFor(1.0)
        screens.tap("all_deposit_tv")
        // The whole balance, 1000, fills in formatted with two decimals.
        assertEquals("1000.00", screens.text("deposit_money_et"))
        screens.type("deposit_account_et", "player01")
        // isSelected is the commit's enabled look: a positive amount and an account turn it on.
        assertTrue(screens.find("commit_agent_deposit_tv")!!.isSelected)
        screens.type("deposit_money_et", ".")
        // A lone "." counts as no amount and turns the commit off. Typing another account
        // afterwards must not turn it back on while the amount is still ".".
        assertFalse(screens.find("commit_agent_deposit_tv")!!.isSelected)
        screens.type("deposit_account_et", "player02")
        assertFalse(screens.find("commit_agent_deposit_tv")!!.isSelected)
    }

    @Test
    fun reportSumsTheTeamFromTheChosenDayAndRefusesDaysOutsideAMonth() {
        // One downline player funded with 200 gives the report known figures.
        val agent = agent("13790000004", "w8report4")
        fund(member("13790000005", "w8player5", invitationCode = agent.invitationCode), 200)
        val screens = centre("w8report4").tap("\"代理报表\"").waitFor(1.0)
        val figures = listOf("content_one_tv: 1", "content_two_tv: 1", "content_three_tv: 200.00/1", "content_one_tv: 200.00")
        // The full text list is the failure message, so a mismatch shows everything the report
        // rendered.
        assertTrue(screens.texts().toString(), screens.texts().containsAll(figures))

        val before = backend.calls.size
        // Picking a quick range relabels the picker and asks the backend exactly once, for the
        // report api and nothing else.
        screens.tap("quick_type_ll").tap("\"本周\"").waitFor(1.0)
        assertEquals("本周", screens.text("quick_type_tv"))
        assertEquals(listOf("api/agent/report"), backend.calls.drop(before))
        // Confirming the start-date picker as it opens is refused with the one-month toast.
        screens.tap("start_time_ll").tap("sure_tv")
        assertEquals("只能查询一个月内", toast())
    }

    @Test
    fun downlineShowsTheTeamRegisteredWithTheInvitationCodesByTypeAndAccount() {
        // The boss has a sub-agent, and a player sits under that sub-agent. A direct member also
        // joins with the boss's code, so the team spans two levels.
        val boss = agent("13790000006", "w8boss6")
        val sub = agent("13790000007", "w8sub7", boss.invitationCode)
        member("13790000008", "w8play8", invitationCode = sub.invitationCode)
        member("13790000009", "w8direct9", invitationCode = boss.invitationCode)
        val screens = centre("w8boss6").tap("\"下级玩家\"").waitFor(1.0)
        // The total counts all three, the indirect player included, while the direct line counts
        // only the sub-agent and the direct member.
        assertEquals("3", screens.text("group_total_tv"))
        assertEquals("直推成员：代理1 会员1", screens.text("direct_tv"))
        assertEquals(listOf("w8direct9", "w8play8", "w8sub7"), names(screens))

        // Filtering by agent type leaves only the sub-agent.
        screens.tap("player_ll").tap("\"代理用户\"").waitFor(1.0)
        assertEquals(listOf("w8sub7"), names(screens))
        // The type's list comes first, as a user sees it before typing; a busy machine may take longer than a second.
        screens.tap("player_ll").tap("\"所有玩家\"")
        // Polls, because the reloaded list can take longer than one wait to appear.
        assertEquals(listOf("w8direct9", "w8play8", "w8sub7"), namesOnceShown(screens, 3))
        // The search matches part of an account, so "direct" finds only w8direct9.
        screens.type("user_et", "direct").tap("search_iv")
        assertEquals(listOf("w8direct9"), namesOnceShown(screens, 1))
    }

    @Test
    fun aLoadMoreThatFailsAsksForTheSamePageOfTheTeamAgain() {
        val boss = agent("13726000002", "i26boss2")
        // Eleven members, n from 3 to 13; %02d pads n to two digits, giving phones 13726000003 to
        // 13726000013.
        for (n in 3..13) member("137260000%02d".format(n), "i26team$n", invitationCode = boss.invitationCode)
        val screens = centre("i26boss2").tap("\"下级玩家\"").waitFor(1.0)
        // 10 rows are shown first. A load-more that fails keeps 10, and once the line is back the
        // same page is asked again and brings the eleventh row.
        assertEquals(listOf(10, 10, 11), rowsWhileTheLineIsDownThenBack(screens, "bill_record_recycler_view"))
    }

    /**
     * User-name texts in screen order, with the view-id prefix stripped.
     */
    private fun names(screens: Screens) = screens.texts().filter { it.startsWith("user_name_tv: ") }.map { it.removePrefix("user_name_tv: ") }

    /**
     * Waits up to 25 times 0.2 seconds, only while the count differs. It then returns whatever
     * shows, so a failing assertion prints the real list.
     */
    private fun namesOnceShown(screens: Screens, count: Int): List<String> {
        for (tries in 1..25) if (names(screens).size != count) screens.waitFor(0.2)
        return names(screens)
    }

    @Test
    fun invitationCardShowsTheLinkAsAQrCodeAndCopiesIt() {
        val member = member("13790000010", "w8promo10")
        val screens = centre("w8promo10").tap("\"推广二维码\"").waitFor(0.5)
        // The invitation link is the backend's invite page with the member's own code.
        val link = backend.page("invite?code=${member.invitationCode}")
        assertEquals(link, screens.text("invitation_address_tv"))
        // A drawable on the image view shows the QR code was rendered.
        assertNotNull((screens.find("promo_code_iv") as ImageView).drawable)

        // Tapping the address copies the same link to the system clipboard and raises the
        // copy-success toast.
        screens.tap("invitation_address_ll")
        val clipboard = app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals(link, clipboard.primaryClip!!.getItemAt(0).text.toString())
        assertEquals(app.getString(R.string.copy_success), toast())
    }

    @Test
    fun aPosterWithTheMembersQrCodeIsSavedAndHandedToTheShareSheet() {
        val member = member("13790000011", "w8share11")
        // Storage permissions are granted before the poster screen opens, since the poster file is
        // written to external storage.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // Back from the agent centre to the me tab, where the share entry sits.
        val screens = centre("w8share11").back().tap("share_rl").waitFor(1.0)
        assertTrue(screens.shows(ShareMoneyListFragment::class.java))
        assertTrue(screens.texts().containsAll(listOf("share_name_tv: 邀请好友一起抢红包", "share_name_tv: 新人注册福利多")))

        // The two-second wait gives the poster time to be drawn and saved.
        screens.tap("\"邀请好友一起抢红包\"").waitFor(2.0)
        assertTrue(screens.shows(ShareMoneyDetailFragment::class.java))
        assertEquals("邀请码：${member.invitationCode}", screens.text("invite_tv"))
        assertNotNull((screens.find("image_view") as ImageView).drawable)
        // The poster file in the red_packet folder of external storage.
        assertTrue(File(Environment.getExternalStorageDirectory(), "red_packet/share_bm.jpg").isFile)

        screens.tap("apptitlebar_btn_right")
        // The right title-bar button hands a chooser intent to another app, seen in the printed
        // lines.
        assertTrue(printed.any { it.contains("handed to another app") && it.contains("android.intent.action.CHOOSER") })
    }
}
