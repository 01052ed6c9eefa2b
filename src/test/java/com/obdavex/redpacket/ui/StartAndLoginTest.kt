/*
 * Drives the app's start-up and login flows under Robolectric against the shared Backend. The
 * tests check what ends up in PreferenceUtils, which toasts appear, and which calls and socket
 * frames the backend records. Each test starts the app through Screens, acts on views by id or by
 * quoted text, and waits fractions of a second so asynchronous replies can land before asserting.
 * Because Backend.shared is one object, counts of its calls and frames are compared with a value
 * read just before the action, not with fixed numbers.
 */
package com.obdavex.redpacket.ui

import backend.Backend
import com.obdavex.redpacket.mvp.model.bean.response.BaseResponse
import com.obdavex.redpacket.mvp.model.bean.response.ConfigInfoResponse
import com.obdavex.redpacket.ui.activity.MainActivity
import com.obdavex.redpacket.ui.activity.SplashActivity
import com.obdavex.redpacket.ui.fragment.HallFragment
import com.obdavex.redpacket.ui.fragment.LoginTwoFragment
import com.obdavex.redpacket.ui.fragment.MeFragment
import com.obdavex.redpacket.ui.fragment.RegisterFragment
import com.obdavex.redpacket.ui.fragment.ResetPsdFragment
import com.obdavex.redpacket.ui.fragment.RewardFragment
import com.obdavex.redpacket.utils.PreferenceUtils
import host.Screens
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.TestScheduler
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowToast
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class StartAndLoginTest {

    private val backend = Backend.shared
    private val app = RuntimeEnvironment.getApplication()

    /**
     * Reads a stored preference from the test application. The default is passed through as Any,
     * so callers cast the result themselves, as with the String token and the Long member id
     * below.
     */
    private fun pref(key: String, default: Any) = PreferenceUtils.get(app, key, default)

    /**
     * Opens the login form, fills in the account and password, and ticks the remember-password box
     * only when asked. It then taps login and waits a second so the reply can move the app on,
     * returning the Screens for chaining.
     */
    private fun login(account: String, password: String, remember: Boolean = false): Screens {
        val screens = Screens().launch().waitFor(1.0)
        screens.type("phone_et", account).type("psd_et", password)
        if (remember) screens.tap("save_psd_cb")
        return screens.tap("login_tv").waitFor(1.0)
    }

    @Test
    fun startUpPicksTheLineStartsThePushSocketWithItsHeartbeatAndOpensLoginWithoutAToken() {
        // A TestScheduler replaces the computation scheduler before launch, so timers created
        // during start-up use it and the 30-second heartbeat can be jumped over with advanceTimeBy
        // instead of real waiting.
        val clock = TestScheduler()
        RxJavaPlugins.setComputationSchedulerHandler { clock }
        try {
            val screens = Screens().launch().waitFor(1.5)

            assertTrue(screens.shows(LoginTwoFragment::class.java))
            assertEquals(backend.baseUrl, pref("key_preference_line_on_address", ""))
            assertTrue(backend.socketCount > 0)
            // Counts the heartbeat frames already sent, so the later check only needs more of
            // them, whatever earlier tests left in frames.
            val lives = backend.frames.count { it == "{\"act\":\"live\"}" }
            clock.advanceTimeBy(30, TimeUnit.SECONDS)
            screens.waitFor(0.5)
            assertTrue(backend.frames.count { it == "{\"act\":\"live\"}" } > lives)
        } finally {
            // Restores the default schedulers in finally so the fake clock does not leak into
            // later tests, even when an assertion fails.
            RxJavaPlugins.reset()
        }
    }

    @Test
    fun startUpWithAnEmptyLineListStillTakesThePushAddress() {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        val push = backend.socketUrl + "?line=none"
        // onSuccess is called directly with an empty line list and an empty second field, to check
        // that the push address is still stored.
        splash.onSuccess(BaseResponse(200, "", ConfigInfoResponse(arrayListOf(), "", push))) // the config reply, with no lines

        assertEquals(push, pref("key_preference_socket_line_on_address", ""))
    }

    @Test
    fun startUpOpensTheMainScreenWhenATokenIsStored() {
        login("agent01", "agent01pass")
        val token = pref("key_preference_token", "")

        // Writes back the token obtained by logging in before a fresh launch, so start-up finds a
        // stored token and goes to MainActivity instead of the login form; the !! fails the test
        // at once if no token was read.
        PreferenceUtils.put(app, "key_preference_token", token!!)
        val screens = Screens().launch().waitFor(1.5)

        assertTrue(screens.top is MainActivity)
    }

    @Test
    fun loginStoresTheSessionAndTheRememberedPassword() {
        val screens = login("agent01", "agent01pass", remember = true)

        assertTrue(screens.top is MainActivity)
        // A successful login stores a non-empty token and a positive member id; because remember
        // was set, it also stores the password exactly as typed.
        assertTrue((pref("key_preference_token", "") as String).isNotEmpty())
        assertTrue((pref("key_preference_member_id", 0L) as Long) > 0)
        assertEquals("agent01pass", pref("key_preference_psd", ""))
    }

    @Test
    fun wrongPasswordShowsTheServerMessageAndShortInputSendsNothing() {
        login("agent01", "wrongpass")
        assertEquals("账号或密码错误", ShadowToast.getTextOfLatestToast())

        val screens = Screens().launch().waitFor(1.0)
        // The second launch checks validation in the form itself: a five-letter account, then a
        // five-character password, each raise their own toast, and the unchanged call count shows
        // that neither tap sent a request.
        val before = backend.calls.size
        screens.type("phone_et", "agent").type("psd_et", "agent01pass").tap("login_tv")
        assertEquals("账号格式错误，长度为6到16位", ShadowToast.getTextOfLatestToast())
        screens.type("phone_et", "agent01").type("psd_et", "12345").tap("login_tv").waitFor(0.5)
        assertEquals("密码至少6位", ShadowToast.getTextOfLatestToast())
        assertEquals(before, backend.calls.size)
    }

    @Test
    fun aPasswordWithAQuoteAndABackslashLogsIn() { // the form's text reaches the server as one JSON string
        member("13725000001", "i25login1", password = "my\"pa\\ss")
        assertTrue(login("i25login1", "my\"pa\\ss").top is MainActivity)
    }

    @Test
    fun registerWithTheSmsCodeOpensTheMainScreenAndForgottenPasswordOpensReset() {
        val screens = Screens().launch().waitFor(1.0)
        screens.tap("forget_psd")
        assertTrue(screens.shows(ResetPsdFragment::class.java))
        screens.back().tap("register_tv")
        assertTrue(screens.shows(RegisterFragment::class.java))

        screens.type("phone_et", "13700000001").type("account_et", "member01").type("psd_et", "secret123")
            .type("invite_phone_et", "100001").tap("verify_code_tv").waitFor(1.0)
        // backend.smsCode gives the code sent to that phone after verify_code_tv was tapped; the
        // !! fails fast if no code was sent.
        screens.type("verify_code_et", backend.smsCode("13700000001")!!).tap("register_tv").waitFor(1.5)

        assertTrue(screens.top is MainActivity)
    }

    @Test
    fun mainTabsSwitchAndBackTwiceExits() {
        val screens = login("agent01", "agent01pass").tap("close_iv") // the notices
        // Each tab is tapped by its quoted label and must show its fragment type; the label also
        // serves as the assertion message.
        for ((tab, type) in listOf("大厅" to HallFragment::class.java, "活动奖励" to RewardFragment::class.java, "我的" to MeFragment::class.java)) {
            screens.tap("\"$tab\"").waitFor(0.5)
            assertTrue(tab, screens.shows(type))
        }
        // Opening the tabs must have triggered all four requests; containsAll ignores their order
        // and any other calls.
        assertTrue(backend.calls.containsAll(listOf("api/getGameList", "api/getActivity", "api/getVersion", "api/getMemberInfo")))

        // The first back press only shows a toast and leaves the activity running; a second BACK
        // key event dispatched straight to the activity finishes it.
        screens.back()
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast())
        assertFalse(screens.top.isFinishing)
        screens.top.dispatchKeyEvent(android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK))
        assertTrue(screens.top.isFinishing)
    }
}
