/*
 * Exercises the main screen's tabs, the room lists, web pages, server pushes and push-service
 * broadcasts for an account the backend already holds. Most tests start with login, which logs
 * that account in and closes the notices dialog unconditionally. Backend.push sends events on
 * named channels, and the tests then check red-spot counters, dialogs and the fragments that open.
 * Private extensions on Screens find the visible fragment of a type, the URL a web view was last
 * asked to load, the list row around a text, and the intent a tap handed to another app.
 */
package com.obdavex.redpacket.ui

import android.Manifest
import android.app.Activity
import android.app.KeyguardManager
import android.content.Intent
import android.net.Uri
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentActivity
import android.support.v7.widget.RecyclerView
import android.view.View
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.TextView
import backend.Backend
import com.google.gson.JsonParser
import com.obdavex.redpacket.R
import com.obdavex.redpacket.base.BFragmentActivityWithTitle
import com.obdavex.redpacket.ui.activity.MainActivity
import com.obdavex.redpacket.ui.fragment.AgentFragment
import com.obdavex.redpacket.ui.fragment.DepositFragment
import com.obdavex.redpacket.ui.fragment.GroupChatFragment
import com.obdavex.redpacket.ui.fragment.HelpCenterFragment
import com.obdavex.redpacket.ui.fragment.RoomListFragment
import com.obdavex.redpacket.ui.fragment.ShareMoneyListFragment
import com.obdavex.redpacket.ui.fragment.WebViewFragment
import com.obdavex.redpacket.ui.fragment.WebViewWithJsFragment
import com.obdavex.redpacket.view.PushDialog
import com.obdavex.redpacket.view.RedSpot
import host.Screens
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class LobbyTest {

    private val backend = Backend.shared
    private val app = RuntimeEnvironment.getApplication()

    /**
     * Used only for the fixed account. close_iv is tapped without checking, so the notices dialog
     * must show after every login.
     */
    private fun login(): Screens {
        val screens = Screens().launch().waitFor(1.0)
        screens.type("phone_et", "agent01").type("psd_et", "agent01pass").tap("login_tv").waitFor(1.0)
        return screens.tap("close_iv") // the global notices
    }

    /**
     * Returns the first visible fragment of type T in the top activity's support fragment manager,
     * or null when the top is no FragmentActivity or none is visible.
     */
    private inline fun <reified T : Fragment> Screens.fragment(): T? =
        (top as? FragmentActivity)?.supportFragmentManager?.fragments?.filterIsInstance<T>()?.firstOrNull { it.isVisible }

    /**
     * The shadow records the last URL the app asked the web view to load; no page is actually
     * fetched.
     */
    private fun Screens.loadedUrl() = shadowOf(find("web_view") as WebView).lastLoadedUrl

    /** The list row that shows the text. */
    private fun Screens.row(text: String): View {
        // Climbs from the text's view until its parent is the RecyclerView, so the result is the
        // whole row item. The text must be showing and must sit inside a list.
        var view = find("\"$text\"")!!
        while (view.parent !is RecyclerView) view = view.parent as View
        return view
    }

    /** Taps as the user would, and returns what the tap handed to another app before the host follows it. */
    private fun Screens.tapHandingOff(target: String): Intent {
        // A row's text view often has no listener of its own, so the click goes to the nearest
        // ancestor that has one. The shadow application then gives back the intent that was
        // started.
        var view: View? = find(target)
        while (view != null && !view.hasOnClickListeners()) view = view.parent as? View
        view!!.performClick()
        return shadowOf(app).nextStartedActivity
    }

    @Test
    fun homeShowsBannerNoticesServiceAndHotRoomsWhoseCountersFollowPushes() {
        // Logs in by hand rather than through login, so the notices dialog can be read before it
        // is closed.
        val screens = Screens().launch().waitFor(1.0)
        screens.type("phone_et", "agent01").type("psd_et", "agent01pass").tap("login_tv").waitFor(1.0)
        assertEquals("系统维护公告：每周一凌晨2点至4点维护。", screens.text("content_tv"))
        screens.tap("close_iv")
        assertEquals("欢迎来到红包大厅，理性游戏。", screens.text("platform_notice_tv"))

        // The banner and the service entry each open a web page; back returns to the home tab in
        // between.
        assertEquals(backend.baseUrl + "page/welfare", screens.tap("adv_iv").loadedUrl())
        assertEquals(backend.baseUrl + "page/service", screens.back().tap("\"在线客服\"").loadedUrl())
        screens.back().waitFor(1.0)

        // A red-packet push of type 1 for room 11; only redPacketInfo carries data, and txtData is
        // left empty.
        val line = mapOf("type" to 1, "txtData" to mapOf("nickname" to "", "msg" to "", "money" to ""),
            "redPacketInfo" to mapOf("nickname" to "平台代理", "memberId" to 1000, "avatar" to "", "gameCode" to "qznn",
                "createdAt" to "2026-03-05 14:30:00", "title" to "恭喜发财", "gameRoomId" to "11", "sn" to "S1", "ext" to "", "money" to 10))
        // Two pushes on room 11's channel should make its counter read 2.
        backend.push("SendRpkPush11", line)
        backend.push("SendRpkPush11", line)
        screens.waitFor(1.0)
        val spot = screens.row("牛牛新手房").findViewById<RedSpot>(R.id.group_msg_tv)
        assertEquals(View.VISIBLE, spot.visibility)
        // RedSpot's text is a private field, read through reflection.
        assertEquals("2", RedSpot::class.java.getDeclaredField("text").apply { isAccessible = true }.get(spot))
        // The row's time keeps createdAt's month, day, hour and minute, dropping the year and
        // seconds.
        assertEquals("03-05 14:30", screens.row("牛牛新手房").findViewById<TextView>(R.id.group_time_tv).text.toString())

        screens.tap("\"牛牛新手房\"")
        // The chat opened for the row gets gameRoomId 11 as its extra_id.
        assertEquals(11, screens.fragment<GroupChatFragment>()!!.arguments!!.getInt("extra_id"))
        screens.back() // the room stops listening
    }

    @Test
    fun roomListOfTwoPagesFollowsPushesToTheRoomsOfTheFirstPage() {
        // Sixteen rooms of a game of their own, so that its room list takes two pages.
        val seedRooms = backend.seed.getAsJsonArray("rooms")
        // Sixteen rooms, ids 2701 to 2716, are added to the live seed array. The finally block
        // removes them, so later tests in the same process see the usual rooms.
        val added = (1..16).map { JsonParser().parse("{\"id\": ${2700 + it}, \"gameCode\": \"i27\", \"name\": \"i27房$it\", " +
            "\"notice\": \"\", \"remark\": \"\", \"minMoney\": 5, \"maxMoney\": 100, \"joinMinMoney\": 0, \"hot\": false, \"gamePlayInfo\": []}") }
        added.forEach { seedRooms.add(it) }
        try {
            val extras = android.os.Bundle().apply { putString("extra_code", "i27") }
            // The room list is started directly with the new game's code, as a link from the hall
            // would start it.
            val screens = login().start(BFragmentActivityWithTitle.createIntent(app, "房间列表", extras, RoomListFragment::class.java)).waitFor(1.0)
            // A drag of 2000 pixels reaches the list's end, which loads the second page; the count
            // of 16 shows both pages arrived.
            screens.drag("recycler_view", 0f, -2000f).waitFor(1.0) // to the end, which loads the second page
            val list = screens.find("recycler_view") as RecyclerView
            assertEquals(16, list.adapter!!.itemCount)

            // Room 2701 is on the first page, so after scrolling back to the top its row must show
            // the red spot.
            backend.push("SendRpkPush2701", mapOf("type" to 1, "txtData" to mapOf("nickname" to "", "msg" to "", "money" to ""),
                "redPacketInfo" to mapOf("nickname" to "平台代理", "memberId" to 1000, "avatar" to "", "gameCode" to "i27",
                    "createdAt" to "2026-03-05 14:30:00", "title" to "恭喜发财", "gameRoomId" to "2701", "sn" to "S2701", "ext" to "", "money" to 10)))
            list.scrollToPosition(0)
            assertEquals(View.VISIBLE, screens.waitFor(1.0).row("i27房1").findViewById<RedSpot>(R.id.room_msg_tv).visibility)
        } finally {
            added.forEach { seedRooms.remove(it) }
        }
    }

    @Test
    fun hallShowsTheBalanceAndOpensAGamesRoomsAndRules() {
        val screens = login().tap("\"大厅\"").waitFor(1.0)
        val wallet = backend.members.first { it.account == "agent01" }.wallet
        // The hall shows the member's wallet with a currency sign and two decimals.
        assertEquals(String.format("￥%.2f", wallet), screens.text("balance_tv"))

        screens.tap("start_game_tv").waitFor(0.5)
        // Starting a game opens its room list with the game code qznn; the rule link opens that
        // game's rule page.
        assertEquals("qznn", screens.fragment<RoomListFragment>()!!.arguments!!.getString("extra_code"))
        assertEquals(backend.baseUrl + "page/rule-qznn", screens.back().waitFor(1.0).tap("game_rule_tv").loadedUrl())
    }

    @Test
    fun rewardRowOpensItsActivityPage() {
        val screens = login().tap("\"活动奖励\"").waitFor(1.0)

        assertEquals(backend.baseUrl + "page/act1", screens.tap("reward_iv").loadedUrl())
    }

    @Test
    fun quickMenuOfHomeHallAndRewardsOpensDepositShareAgentAndHelp() {
        val screens = login()
        // Each of the three tabs has the same right-hand menu, so the four entries are checked on
        // every tab: twelve openings, each named in its assertion message.
        for (tab in listOf("首页", "大厅", "活动奖励")) {
            screens.tap("\"$tab\"").waitFor(0.5)
            for ((entry, type) in listOf("快速充值" to DepositFragment::class.java, "分享赚钱" to ShareMoneyListFragment::class.java,
                    "代理中心" to AgentFragment::class.java, "帮助中心" to WebViewFragment::class.java)) {
                screens.tap("right_rl").tap("\"$entry\"").waitFor(0.3)
                assertTrue("$tab $entry", type.isInstance(screens.fragment<Fragment>()))
                // The help entry is a plain web page, so its URL is checked as well.
                if (entry == "帮助中心") assertEquals(backend.baseUrl + "page/help", screens.loadedUrl())
                screens.back().waitFor(0.3)
            }
        }
    }

    @Test
    fun contactsTabAsksForThePermissionListsUploadsAndInvitesBySms() {
        val screens = login()
        screens.tap("\"通讯录\"").waitFor(1.0) // asked for the contacts when the tabs were added; the host allowed
        // The contacts permission is the only one asked for on the top activity.
        assertEquals(listOf(Manifest.permission.READ_CONTACTS), shadowOf(screens.top).lastRequestedPermission.requestedPermissions.toList())
        // Three contact names in list order, with their view-id prefix removed.
        assertEquals(listOf("Alice", "Bob", "张三"), screens.texts().filter { it.startsWith("contact_name_tv") }.map { it.substringAfter(": ") })
        assertTrue(backend.calls.contains("api/uploadContact"))
        // A contact who is already a member has no invite button; the second contact has one.
        assertEquals(View.GONE, screens.row("Alice").findViewById<View>(R.id.invite_tv).visibility) // a member already
        assertEquals(View.VISIBLE, screens.row("Bob").findViewById<View>(R.id.invite_tv).visibility)

        // Tapping a non-member contact hands an SMS intent to another app, with that contact's
        // number and a body carrying the invitation code.
        val sms = screens.tapHandingOff("\"Bob\"")
        assertEquals(Intent.ACTION_SENDTO, sms.action)
        assertEquals("smsto:13912340000", sms.dataString)
        assertEquals("邀请你加入红包大厅，邀请码100001", sms.getStringExtra("sms_body"))
    }

    @Test
    fun webPageHandsPaymentLinksToOtherAppsAndLoadsOtherLinksItself() {
        val screens = login().tap("\"活动奖励\"").waitFor(1.0).tap("reward_iv")
        val web = screens.find("web_view") as WebView
        val client = shadowOf(web).webViewClient

        // An address on the backend's own pages is loaded by the web view itself.
        client.shouldOverrideUrlLoading(web, backend.baseUrl + "page/act1-rules")
        assertEquals(backend.baseUrl + "page/act1-rules", screens.loadedUrl())
        // A payment-app scheme is not loaded. It is handed out as ACTION_VIEW with the address
        // unchanged, and the web view keeps its last page.
        val pay = "alipays://platformapi/startapp?appId=20000067"
        client.shouldOverrideUrlLoading(web, pay)
        val handed = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, handed.action)
        assertEquals(pay, handed.dataString)
        assertEquals(backend.baseUrl + "page/act1-rules", screens.loadedUrl())
    }

    @Test
    fun webPageKeepsPlainResourcesOutOfSecurePagesAndAnswersAPickThatGaveNoPicture() {
        val screens = login().tap("\"活动奖励\"").waitFor(1.0).tap("reward_iv")
        val web = screens.find("web_view") as WebView
        // Plain-http resources are never loaded into the secure page.
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, web.settings.mixedContentMode)

        // Collects every value the chooser callback gets, so one null answer can be told apart
        // from no answer.
        val answers = ArrayList<Array<Uri>?>()
        val params = object : WebChromeClient.FileChooserParams() {
            override fun getMode() = MODE_OPEN
            override fun getAcceptTypes() = arrayOf("image/*")
            override fun isCaptureEnabled() = false
            override fun getTitle(): CharSequence? = null
            override fun getFilenameHint(): String? = null
            override fun createIntent() = Intent()
        }
        // Opening the chooser starts an activity, whose result is fed back as OK with an empty
        // intent, that is, with no picture.
        shadowOf(web).webChromeClient.onShowFileChooser(web, ValueCallback { answers.add(it) }, params)
        shadowOf(screens.top).receiveResult(shadowOf(app).nextStartedActivity, Activity.RESULT_OK, Intent()) // no picture in it
        screens.settle()
        // Exactly one answer, null, so the page is released from its pick and not left waiting.
        assertEquals(listOf<Array<Uri>?>(null), answers)
    }

    @Test
    fun helpCenterTabsAndTheHtmlPageShowWhenStarted() {
        // Nothing in the app opens these two; they are started here as a link from outside would.
        val screens = login()
        // The help centre lists its titles; tapping one shows its matching content.
        screens.start(BFragmentActivityWithTitle.createIntent(app, "帮助中心", null, HelpCenterFragment::class.java)).settle()
        assertTrue(screens.texts().containsAll(listOf("title_tv: title0", "title_tv: title3")))
        screens.tap("\"title1\"")
        assertEquals("content1", screens.text("content_tv"))

        // A raw HTML page with a form, passed as extra_js_code, must reach loadDataWithBaseURL
        // exactly as given.
        val html = "<html><body><form action=\"${backend.baseUrl}page/pay\"></form></body></html>"
        val extras = android.os.Bundle().apply { putString("extra_js_code", html) }
        screens.back().start(BFragmentActivityWithTitle.createIntent(app, "", extras, WebViewWithJsFragment::class.java)).settle()
        assertEquals(html, shadowOf(screens.find("web_view") as WebView).lastLoadDataWithBaseURL.data)
    }

    @Test
    fun systemPushShowsOnePushDialogWhoseButtonOpensTheWelfareRoomOrPage() {
        // A room list is opened and left before the push, so a stale list could also react to it.
        val screens = login().tap("\"大厅\"").waitFor(0.5).tap("start_game_tv").waitFor(1.0).back().tap("\"首页\"").waitFor(0.5)
        // A system push of type 1 names a game code and room 11 for the welfare button.
        val push = mapOf("type" to 1, "code" to "qznn", "roomId" to 11, "title" to "福利", "content" to "福利红包开抢",
            "notice" to "", "name" to "", "htmlUrl" to "")
        backend.push("SystemPush", push)
        screens.waitFor(1.0)
        // One, the home tab's: not a left room list's too (screens of earlier tests' app starts left aside)
        assertEquals(1, ShadowDialog.getShownDialogs().count { it is PushDialog && it.isShowing && it.context.applicationContext === app })
        // The dialog shows the push's content text.
        assertEquals("福利红包开抢", screens.text("global_content_tv"))
        screens.tap("rob_welfare_tv")
        assertEquals(11, screens.fragment<GroupChatFragment>()!!.arguments!!.getInt("extra_id"))
        // The welfare room opens as room 11, with the title bar naming the welfare room.
        assertEquals("福利房", (screens.top as BFragmentActivityWithTitle).titleBar!!.titleText!!.text.toString())

        screens.back().waitFor(0.5)
        // The same push with type 2 and an htmlUrl makes the button open that web page instead.
        backend.push("SystemPush", push + mapOf("type" to 2, "htmlUrl" to backend.baseUrl + "page/welfare"))
        screens.waitFor(1.0)
        assertEquals(backend.baseUrl + "page/welfare", screens.tap("rob_welfare_tv").loadedUrl())
    }

    @Test
    fun jpushLogsRegistrationAndMessagesAndATappedNotificationOpensTheMainScreen() {
        val screens = login()
        // Sends a broadcast with the push-service action prefix to this app's package only, with
        // each pair as a string extra.
        fun jpush(action: String, vararg extras: Pair<String, String>) = app.sendBroadcast(Intent("cn.jpush.android.intent.$action")
            .setPackage(app.packageName).apply { extras.forEach { putExtra(it.first, it.second) } })

        jpush("REGISTRATION", "cn.jpush.android.REGISTRATION_ID" to "reg-4711")
        jpush("MESSAGE_RECEIVED", "cn.jpush.android.MESSAGE" to "红包雨来了")
        jpush("NOTIFICATION_OPENED", "cn.jpush.android.EXTRA" to "{\"roomId\":11}")
        screens.settle()

        // Registration ids and message texts only show up in the log, so the log messages are
        // searched for them.
        val logs = ShadowLog.getLogs().map { it.msg }
        assertTrue(logs.any { it.contains("reg-4711") })
        assertTrue(logs.any { it.contains("红包雨来了") })
        // A tapped notification brings up MainActivity carrying the notification's extra.
        assertTrue(screens.top is MainActivity)
        assertEquals("{\"roomId\":11}", screens.top.intent.getStringExtra("cn.jpush.android.EXTRA")) // a new main screen
        assertTrue(shadowOf(app.getSystemService(KeyguardManager::class.java).newKeyguardLock("lock")).isEnabled) // the lock screen stays on
    }
}
