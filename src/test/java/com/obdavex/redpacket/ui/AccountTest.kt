package com.obdavex.redpacket.ui

import android.content.ClipboardManager
import android.content.Context
import android.view.WindowManagerGlobal
import backend.Backend
import backend.publishVersion
import com.obdavex.redpacket.event.RefreshEvent
import com.obdavex.redpacket.helper.RxBus
import com.obdavex.redpacket.mvp.model.bean.response.UserInfoResponse
import com.obdavex.redpacket.ui.activity.MainActivity
import com.obdavex.redpacket.ui.fragment.CheckUpdateFragment
import com.obdavex.redpacket.ui.fragment.EditInfoFragment
import com.obdavex.redpacket.ui.fragment.LoginTwoFragment
import com.obdavex.redpacket.ui.fragment.ModifyPsdFragment
import com.obdavex.redpacket.ui.fragment.SettingFragment
import com.obdavex.redpacket.ui.fragment.SettingPayPsdFragment
import com.obdavex.redpacket.utils.PreferenceUtils
import host.Screens
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.litepal.LitePal
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class AccountTest {

    private val backend = Backend.shared
    private val app = RuntimeEnvironment.getApplication()
    private val printed = ArrayList<String>()

    /** The local store outlives a test in this JVM (its stand-in keeps the first database open): start as installed. */
    @Before
    fun freshStore() {
        LitePal.deleteAll(UserInfoResponse::class.java)
    }

    // ---- helpers ----

    private fun login(account: String, password: String): Screens {
        val screens = Screens { printed.add(it) }.launch().waitFor(1.0)
        return screens.type("phone_et", account).type("psd_et", password).tap("login_tv").waitFor(1.0)
    }

    /** Logs in and opens the me tab, closing the notices. */
    private fun me(account: String, password: String): Screens =
        login(account, password).tap("close_iv").tap("\"我的\"").waitFor(1.0)

    private fun toast() = ShadowToast.getTextOfLatestToast()

    private fun pref(key: String, default: Any) = PreferenceUtils.get(app, key, default)

    // ---- jobs ----

    @Test
    fun forgottenPasswordIsResetWithTheSmsCodeAndOnlyTheNewOneLogsIn() {
        member("13500000501", "acct0501", "oldpass1")
        val screens = Screens().launch().waitFor(1.0).tap("forget_psd")
        screens.type("phone_et", "13500000501").tap("verify_code_tv").waitFor(1.0)
        val calls = backend.calls.size
        screens.type("new_psd_et", "newpass1").type("sure_psd_et", "newpass2").tap("commit_tv")
        assertEquals(app.getString(com.obdavex.redpacket.R.string.new_old_psd_same), toast())
        screens.type("new_psd_et", "short").type("sure_psd_et", "short").tap("commit_tv")
        assertEquals(app.getString(com.obdavex.redpacket.R.string.psd_error), toast())
        assertEquals(calls, backend.calls.size)

        screens.type("new_psd_et", "newpass1").type("sure_psd_et", "newpass1")
            .type("verify_code_et", backend.smsCode("13500000501")!!).tap("commit_tv").waitFor(1.0)
        assertTrue(screens.shows(LoginTwoFragment::class.java))

        screens.type("phone_et", "acct0501").type("psd_et", "oldpass1").tap("login_tv").waitFor(1.0)
        assertEquals("账号或密码错误", toast())
        screens.type("psd_et", "newpass1").tap("login_tv").waitFor(1.0)
        assertTrue(screens.top is MainActivity)
    }

    @Test
    fun loginPasswordIsChangedFromSettings() {
        val member = member("13500000502", "acct0502", "oldpass2")
        val screens = me("acct0502", "oldpass2").tap("right_rl").tap("reset_psd_ll")
        assertTrue(screens.shows(ModifyPsdFragment::class.java))
        screens.tap("verify_code_tv").waitFor(1.0)
        screens.type("new_psd_et", "newpass2").type("sure_psd_et", "newpass2")
            .type("verify_code_et", backend.smsCode("13500000502")!!).tap("commit_tv").waitFor(1.0)

        assertTrue(screens.shows(SettingFragment::class.java))
        assertEquals("newpass2", member.password)
    }

    @Test
    fun payPasswordIsSetFromSettings() {
        val member = member("13500000503", "acct0503", "secret03")
        val screens = me("acct0503", "secret03").tap("right_rl").tap("pay_psd_ll")
        assertTrue(screens.shows(SettingPayPsdFragment::class.java))
        screens.tap("verify_code_tv").waitFor(1.0)
        screens.type("pay_psd_et", "135790").type("sure_pay_psd_et", "135790")
            .type("verify_code_et", backend.smsCode("13500000503")!!).tap("commit_tv").waitFor(1.0)
        assertTrue(screens.shows(SettingFragment::class.java))
        assertEquals("135790", member.payPassword)
    }

    @Test
    fun meTabShowsTheMemberKeepsItRefreshesOnTheEventAndCopiesTheInvitationCode() {
        val member = member("13500000504", "acct0504", "secret04")
        val screens = me("acct0504", "secret04")
        assertEquals("acct0504", screens.text("nickname_tv"))
        assertTrue(screens.text("balance_tv").endsWith("0.00"))
        assertTrue(screens.text("invite_tv").endsWith(member.invitationCode))
        assertEquals("acct0504", LitePal.findFirst(UserInfoResponse::class.java).account)

        backend.book(member, 25.5, "TEST", "test deposit")
        RxBus.INSTANCE.post(RefreshEvent())
        screens.waitFor(1.0)
        assertTrue(screens.text("balance_tv").endsWith("25.50"))
        assertEquals("25.50", LitePal.findFirst(UserInfoResponse::class.java).wallet)

        screens.tap("invite_ll")
        val clipboard = app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals(member.invitationCode, clipboard.primaryClip!!.getItemAt(0).text.toString())
    }

    @Test
    fun profileEditUploadsTheAvatarAndSavesNicknameAndSex() {
        val member = member("13500000505", "acct0505", "secret05")
        val screens = me("acct0505", "secret05").tap("info_ll")
        assertTrue(screens.shows(EditInfoFragment::class.java))
        val calls = backend.calls.size
        screens.type("nickname_et", "A").tap("save_tv")
        assertEquals(app.getString(com.obdavex.redpacket.R.string.nickname_error), toast())
        assertEquals(calls, backend.calls.size)

        screens.tap("avatar_ll").waitFor(1.0) // the host's picker hands back its gallery's picture
        screens.tap("sex_ll").tap("girl_tv").type("nickname_et", "小红").tap("save_tv").waitFor(1.0)

        assertEquals("小红", screens.text("nickname_tv"))
        assertEquals(2, member.sex)
        assertTrue(member.avatar.startsWith(backend.baseUrl))
        OkHttpClient().newCall(Request.Builder().url(member.avatar).build()).execute().use {
            assertArrayEquals(screens.picture.readBytes(), it.body()!!.bytes())
        }
    }

    @Test
    fun settingsSwitchesAreSavedAndLogoutClearsTheSession() {
        val member = member("13500000506", "acct0506", "secret06")
        val screens = me("acct0506", "secret06").tap("right_rl")
        screens.tap("voice_switch").waitFor(1.0).tap("free_pay_switch").waitFor(1.0)
        assertEquals(2, member.isOpenVoice)
        assertEquals(1, member.isFreePay)
        val cached = LitePal.findFirst(UserInfoResponse::class.java)
        assertEquals(1, cached.isFreePay)
        assertFalse(cached.isOpenVoice == 1)

        val token = member.token
        screens.tap("logout_tv").waitFor(1.0)
        assertTrue(screens.shows(LoginTwoFragment::class.java))
        assertEquals("", pref("key_preference_token", "x"))
        assertTrue(LitePal.findFirst(UserInfoResponse::class.java) == null)
        assertEquals(301, call("getMemberInfo", "token" to token)["status"].asInt)
    }

    @Test
    fun updateIsOfferedOnTheMeTabAndItsPageHandsTheLinkToTheBrowser() {
        val before = backend.publishVersion("1.2.0", false, "新版本")
        try {
            val screens = login("agent01", "agent01pass")
            assertTrue(screens.find("update_log_tv") != null) // the me tab offers it once the tabs are added
            // The notice and the update dialog answer two requests, so either may be on top: the top one is closed first.
            val stacked = WindowManagerGlobal.getInstance().windowViews
            listOf("close_iv", "not_update_tv").sortedByDescending { stacked.indexOf(screens.find(it)!!.rootView) }.forEach { screens.tap(it) }
            screens.tap("\"我的\"").waitFor(1.0)
            screens.drag("info_ll", 0f, -300f).tap("version_ll") // scrolled up to it
            assertTrue(screens.shows(CheckUpdateFragment::class.java))
            assertTrue(screens.text("new_version_hint_tv").endsWith("1.2.0"))
            screens.tap("down_load_tv")
            assertTrue(printed.any { it.contains("handed to another app") && it.contains(backend.baseUrl + "page/download") })
        } finally {
            backend.publishVersion(before.first, before.second, before.third)
        }
    }

    @Test
    fun aForcedUpdateCannotBeDismissed() {
        val before = backend.publishVersion("2.0.0", true, "必须更新")
        try {
            val screens = login("agent01", "agent01pass").tap("close_iv")
            assertEquals("必须更新", screens.text("update_log_tv"))
            assertTrue(screens.find("not_update_tv") == null)
            screens.back()
            assertTrue(screens.find("update_log_tv") != null)
            screens.tap("update_tv")
            assertTrue(printed.any { it.contains("handed to another app") && it.contains("page/download") })
        } finally {
            backend.publishVersion(before.first, before.second, before.third)
        }
    }

    @Test
    fun anExpiredSessionClearsItAndClosesEveryScreenForLogin() {
        member("13500000508", "acct0508", "secret08")
        val screens = me("acct0508", "secret08")
        val main = screens.top
        val edit = screens.tap("info_ll").top
        call("login", "account" to "acct0508", "password" to "secret08") // a login elsewhere ends this session
        screens.tap("save_tv").waitFor(1.0)

        assertTrue(screens.shows(LoginTwoFragment::class.java))
        assertTrue(main.isFinishing && edit.isFinishing)
        assertEquals("", pref("key_preference_token", "x"))
        assertTrue(LitePal.findFirst(UserInfoResponse::class.java) == null)
    }
}
