/*
 * Exercises the wallet screens under Robolectric against the shared Backend and its single
 * WalletApi: online and bank-transfer deposits, deposit and withdrawal records, withdrawal with a
 * pay password, card binding and bills. Tests seed a member and money through helper calls, log in
 * through me, then drive views by id or by quoted label. They check both what the screens show and
 * the orders, cards and balances kept in WalletApi. Steps on the server side, such as marking an
 * order paid, confirming a transfer or paying out a withdrawal, are done by calling WalletApi
 * directly between UI steps; that is how each order moves to its next status.
 */
package com.obdavex.redpacket.ui

import android.os.Bundle
import android.webkit.WebView
import backend.Backend
import backend.WalletApi
import com.obdavex.redpacket.R
import com.obdavex.redpacket.ui.fragment.AddBankCardFragment
import com.obdavex.redpacket.ui.fragment.CashOutFragment
import com.obdavex.redpacket.ui.fragment.DepositDetailFragment
import com.obdavex.redpacket.ui.fragment.DepositRecordFragment
import com.obdavex.redpacket.ui.fragment.SettingPayPsdFragment
import com.obdavex.redpacket.ui.fragment.UnderLineFragment
import com.obdavex.redpacket.ui.fragment.UnderLinePayOneFragment
import com.obdavex.redpacket.ui.fragment.UnderLineProgressFragment
import com.obdavex.redpacket.ui.fragment.WithdrawDetailFragment
import com.obdavex.redpacket.utils.startFragmentActivity
import com.obdavex.redpacket.view.GlobalErrorDialog
import com.obdavex.redpacket.view.wheelview.WheelView
import host.Screens
import okhttp3.Request
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.util.TimeZone

@RunWith(RobolectricTestRunner::class)
class WalletTest {

    private val backend = Backend.shared
    /**
     * single() fails construction of each test instance if the backend holds no WalletApi, or more
     * than one.
     */
    private val wallet = backend.apis.filterIsInstance<WalletApi>().single()
    private val app = RuntimeEnvironment.getApplication()

    // ---- helpers ----

    /** Logs the member in (unless still logged in) and opens the me tab, closing the notices. */
    private fun me(account: String): Screens {
        val screens = Screens().launch().waitFor(1.0)
        // The login form is filled only when it is shown, and the notices are closed only when
        // present, so me can be called again in the same test while still logged in; every account
        // uses the same password.
        if (screens.find("phone_et") != null) screens.type("phone_et", account).type("psd_et", "secret123").tap("login_tv").waitFor(1.0)
        if (screens.find("close_iv") != null) screens.tap("close_iv") // the notices
        screens.tap("\"我的\"").waitFor(1.0)
        return screens
    }

    /** Turns a date wheel to the entry at index, as a drag would. */
    private fun Screens.turn(id: String, index: Int): Screens {
        (find(id) as WheelView).setCurrentIndex(index, true)
        // Returns the settled Screens so that several turns and taps can chain.
        return settle()
    }

    private fun toast() = ShadowToast.getTextOfLatestToast()

    // ---- jobs ----

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // rows measured as drawn
    fun onlineDepositOpensThePayPageWhoseOrderStaysUnpaidUntilTheServicePaysIt() {
        val member = member("13780000001", "w8online1")
        val screens = me("w8online1").tap("deposit_ll").waitFor(1.0)
        // Reads the list through texts(), whose entries are the view id, a colon and the text;
        // exactly three channel rows are expected.
        assertEquals(3, screens.texts().count { it.startsWith("pay_way_name_tv: ") }) // every channel's row
        // An amount of 5 is refused in the app with the hint toast, and the unchanged call count
        // shows no request went out.
        val before = backend.calls.size
        screens.type("other_deposit_et", "5").tap("deposit_tv")
        assertEquals(app.getString(R.string.pay_way_plus_hint), toast())
        assertEquals(before, backend.calls.size)

        // Picks the 100 preset, drags the screen up 300 pixels to reach the channel rows, then
        // picks a channel by its label before submitting.
        screens.tap("\"100\"").drag("\"100\"", 0f, -300f).tap("\"支付宝支付（单笔10-5000元）\"").tap("deposit_tv")
        val url = shadowOf(screens.find("web_view") as WebView).lastLoadedUrl
        // The web view must have loaded the backend's pay endpoint with the chosen type, code and
        // amount, followed by the token.
        assertTrue(url, url.startsWith(backend.baseUrl + "api/pay?paytype=alipay&paycode=alipay_h5&money=100&token="))

        val order = wallet.deposits.single { it.member == member } // the payment service's cashier the web view loaded
        // The new order has type 1, status 0 and money 100.0; the balance stays 0 until markPaid,
        // after which it is 100.
        assertEquals(listOf(1, 0, 100.0), listOf(order.type, order.status, order.money))
        assertEquals(0.0, member.wallet, 0.0)
        wallet.markPaid(order.orderSn)
        assertEquals(100.0, member.wallet, 0.001)
    }

    @Test
    fun offlineDepositStaysPendingUntilConfirmedAndAnOpenOrderLeadsToIt() {
        val member = member("13780000002", "w8offline1")
        val screens = me("w8offline1").tap("deposit_ll").waitFor(1.0)
        // An amount of 500 with the bank transfer channel leads to UnderLineFragment, which shows
        // the receiving account number.
        screens.type("other_deposit_et", "500").drag("other_deposit_et", 0f, -300f).tap("\"银行卡转账（单笔100-50000元）\"").tap("deposit_tv").waitFor(1.0)
        assertTrue(screens.shows(UnderLineFragment::class.java))
        assertEquals("6222021001122334455", screens.text("in_bank_num_tv"))

        // Fills in the remitter, takes the wheel's default bank through sure_tv and commits; the
        // stored order then holds those values with status 0.
        screens.type("out_remitter_et", "张三").tap("out_bank_ll").tap("sure_tv").tap("commit_order_tv").waitFor(1.0)
        assertEquals("成功", toast())
        val order = wallet.deposits.single { it.member == member }
        assertEquals(listOf("张三", "中国工商银行", 0), listOf(order.memberTruename, order.memberBankName, order.status))

        // A second transfer while the first is still at status 0 is met by a GlobalErrorDialog,
        // whose rob_welfare_tv leads to the open order's detail showing its number and pending
        // status.
        val again = me("w8offline1").tap("deposit_ll").waitFor(1.0)
        again.type("other_deposit_et", "200").drag("other_deposit_et", 0f, -300f).tap("\"银行卡转账（单笔100-50000元）\"").tap("deposit_tv").waitFor(1.0)
        assertTrue(ShadowDialog.getLatestDialog() is GlobalErrorDialog)
        again.tap("rob_welfare_tv").waitFor(1.0)
        assertTrue(again.shows(DepositDetailFragment::class.java))
        assertEquals(listOf(order.orderSn, "待确认"), listOf(again.text("order_sn_tv"), again.text("status_tv")))

        // The balance moves only when confirmOffline is called with the order id: 0 before, 500
        // after.
        assertEquals(0.0, member.wallet, 0.0)
        wallet.confirmOffline(order.id)
        assertEquals(500.0, member.wallet, 0.001)
    }

    @Test
    fun depositRecordsListTheOrdersOfTheirKindForTheChosenDaysAndOpenTheirDetail() {
        val member = member("13780000003", "w8records1")
        // The funded 300 and an unpaid order of 80, made by requesting the pay URL directly, must
        // appear as one paid row and one pending row.
        fund(member, 300)
        fetch(Request.Builder().url("${backend.baseUrl}api/pay?paycode=wechat_h5&money=80&token=${member.token}").build())
        val screens = me("w8records1").tap("deposit_ll").waitFor(1.0)
        // The title bar's right icon opens a menu, in which the online deposit entry is found
        // through its string resource.
        screens.tap("apptitlebar_iv_right").tap("\"${app.getString(R.string.on_line_deposit)}\"").waitFor(1.0)
        assertTrue(screens.shows(DepositRecordFragment::class.java))
        assertTrue(screens.texts().containsAll(listOf("record_amount_tv: +80.00", "record_status_tv: 待支付",
            "record_amount_tv: +300.00", "record_status_tv: 已支付")))

        // Tapping the row by its amount text opens the detail, which shows the amount with two
        // decimals.
        screens.tap("\"+80.00\"").waitFor(1.0)
        assertEquals("80.00元", screens.text("money_tv"))
        // The wheels are zero-based: year index 6, month index 11 and end day index 30 pick the
        // range named in the comments. No order falls in that range, so no_data_rl must be shown.
        screens.back().tap("time_rl").turn("wv_year", 6).turn("wv_month", 11) // from 2025-12-1
        screens.tap("end_time_ll").turn("wv_day", 30).tap("apptitlebar_btn_right").waitFor(1.0) // to 2025-12-31
        assertTrue(screens.shows(DepositRecordFragment::class.java))
        assertTrue(screens.find("no_data_rl")!!.isShown)

        // The one-month limit must still hold when the range crosses a clock change in the default
        // zone; the original zone is restored in finally so later tests are not affected.
        val zone = TimeZone.getDefault()
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Berlin")) // a zone whose clocks go forward in March
        try {
            screens.tap("time_rl").turn("wv_year", 6).turn("wv_month", 2) // from 2025-3-1
            screens.tap("end_time_ll").turn("wv_month", 3).tap("apptitlebar_btn_right") // to 2025-4-1, 31 days
            assertEquals("只能查询一个月内", toast())
        } finally {
            TimeZone.setDefault(zone)
        }
    }

    @Test
    fun aLoadMoreThatFailsAsksForTheSamePageOfRecordsAgain() {
        val member = member("13726000014", "i26pages14")
        repeat(11) { fetch(Request.Builder().url("${backend.baseUrl}api/pay?paycode=wechat_h5&money=80&token=${member.token}").build()) }
        val screens = me("i26pages14").tap("deposit_ll").waitFor(1.0)
        screens.tap("apptitlebar_iv_right").tap("\"${app.getString(R.string.on_line_deposit)}\"").waitFor(1.0)
        // Eleven orders are made so the list holds one more row than 10; the helper's three counts
        // are expected to be 10, 10 and then 11.
        assertEquals(listOf(10, 10, 11), rowsWhileTheLineIsDownThenBack(screens, "deposit_record_recycler_view"))
    }

    @Test
    fun theStartDayChosenAgainOrRestoredKeepsItsDateOnTheWheels() {
        member("13726000015", "i26wheels15")
        val screens = me("i26wheels15").tap("deposit_ll").waitFor(1.0)
        screens.tap("apptitlebar_iv_right").tap("\"${app.getString(R.string.on_line_deposit)}\"").waitFor(1.0)
        screens.tap("time_rl").turn("wv_year", 6).turn("wv_month", 11) // from 2025-12-1
        screens.tap("end_time_ll").turn("wv_day", 30).tap("start_time_ll") // to 2025-12-31
        // Tapping start_time_ll again after choosing the end must keep both dates as chosen.
        assertEquals(listOf("2025-12-1", "2025-12-31"), listOf(screens.text("start_time_tv"), screens.text("end_time_tv")))
        // Day index 14 is day 15 because the wheel counts from zero, and after delete_iv the start
        // text must still hold that day.
        screens.turn("wv_day", 14).tap("delete_iv")
        assertEquals("2025-12-15", screens.text("start_time_tv"))
    }

    @Test
    fun aLonePointIsNoAmountToDepositOrWithdraw() {
        val member = member("13726000016", "i26point16")
        fund(member, 1000)
        call("bankStore", "truename" to "周九", "bankAccount" to "6222000077778888", "bankName" to "中国银行",
            "bankNetwork" to "南京分行", "token" to member.token)
        val screens = me("i26point16").tap("deposit_ll").waitFor(1.0)
        // A lone point as the deposit amount gives the deposit hint toast rather than being taken
        // as a number.
        screens.type("other_deposit_et", ".").drag("other_deposit_et", 0f, -300f).tap("deposit_tv")
        assertEquals(app.getString(R.string.deposit_value_hint), toast())

        screens.back().tap("cash_out_ll").waitFor(1.0)
        val before = backend.calls.size
        // The text left after typing 300 and then a point must be refused with at_least formatted
        // with 100, and no request may go out.
        screens.type("money_et", "300").type("money_et", ".").tap("apply_cash_out_tv")
        assertEquals(String.format(app.getString(R.string.at_least), 100), toast())
        assertEquals(before, backend.calls.size)
    }

    @Test
    fun withdrawalTakesThePayPasswordAndRefusesMoreThanTheBalanceOrLessThanTheLeast() {
        val member = member("13780000004", "w8cashout1")
        fund(member, 1000)
        call("bankStore", "truename" to "李四", "bankAccount" to "6222000011112222", "bankName" to "中国银行",
            "bankNetwork" to "北京分行", "token" to member.token)
        val screens = me("w8cashout1").tap("cash_out_ll").waitFor(1.0)
        // The card holder appears with only the last four digits of the account, here 2222.
        assertEquals("李四(**** 2222)", screens.text("cash_out_name_tv"))
        val before = backend.calls.size
        // With a balance of 1000, neither 2000 above it nor 50 below the least sends a request;
        // the balance hint view must exist after the first try.
        screens.type("money_et", "2000").tap("apply_cash_out_tv") // greyed out, with the balance hint
        assertTrue(screens.find("balance_hint_tv") != null)
        screens.type("money_et", "50").tap("apply_cash_out_tv") // greyed out below the least
        assertEquals(before, backend.calls.size)

        screens.type("money_et", "300").tap("apply_cash_out_tv").waitFor(1.0)
        assertTrue(screens.shows(SettingPayPsdFragment::class.java)) // 101: no pay password yet
        member.payPassword = "123456" // set through the settings screen of another issue
        // With the pay password now set, applying again leads to password entry, and typing the
        // six digits submits. That leaves 700 of the 1000 and one withdrawal at status 0.
        screens.back().tap("apply_cash_out_tv").waitFor(1.0)
        screens.type("password_edit_text", "123456").waitFor(1.0)
        assertEquals("成功", toast())
        assertEquals(700.0, member.wallet, 0.001)
        assertEquals(0, wallet.withdrawals.single { it.member == member }.status)
    }

    @Test
    fun aNewlyBoundCardComesBackToTheWithdrawScreen() {
        member("13780000005", "w8bindcard1")
        val screens = me("w8bindcard1").tap("cash_out_ll").waitFor(1.0)
        screens.tap("apply_cash_out_tv")
        assertEquals(app.getString(R.string.add_cash_out_error), toast())
        screens.tap("add_rl").waitFor(1.0)
        assertTrue(screens.shows(AddBankCardFragment::class.java))
        // The bank is taken as the wheel's default through sure_tv, and WalletApi.cards is later
        // searched by the typed account number to check it.
        screens.type("card_owner_et", "王五").type("card_number_et", "6217001234567890123")
            .tap("opened_bank_ll").tap("sure_tv").type("opened_bank_address_et", "上海浦东支行").tap("add_bank_tv").waitFor(1.0)

        // Saving the card returns to CashOutFragment, whose name line shows the holder and the
        // last four digits, 0123.
        assertTrue(screens.shows(CashOutFragment::class.java))
        assertEquals("王五(**** 0123)", screens.text("cash_out_name_tv"))
        assertEquals("中国工商银行", wallet.cards.single { it.bankAccount == "6217001234567890123" }.bankName)
    }

    @Test
    fun withdrawalRecordsListTheWithdrawalAndOpenItsDetail() {
        val member = member("13780000006", "w8wdrecord1")
        fund(member, 500)
        member.payPassword = "654321"
        call("bankStore", "truename" to "赵六", "bankAccount" to "6222000033334444", "bankName" to "招商银行",
            "bankNetwork" to "广州分行", "token" to member.token)
        // The withdrawal is made by a direct call, so before any UI step the record list already
        // holds one row of -200 under review.
        call("goOutStore", "gooutMoney" to "200", "bankName" to "招商银行", "bankAccount" to "6222000033334444",
            "paypassword" to "654321", "token" to member.token)
        val screens = me("w8wdrecord1").tap("cash_out_ll").waitFor(1.0)
        screens.tap("apptitlebar_iv_right").tap("\"${app.getString(R.string.cash_out_record)}\"").waitFor(1.0)
        assertTrue(screens.texts().containsAll(listOf("record_amount_tv: -200.00", "record_status_tv: 审核中")))

        // payOut is called before the detail is opened, so the detail must show the paid status
        // rather than the review status.
        wallet.payOut(wallet.withdrawals.single { it.member == member }.id)
        screens.tap("\"-200.00\"").waitFor(1.0)
        assertTrue(screens.shows(WithdrawDetailFragment::class.java))
        assertEquals("6222000033334444", screens.text("user_bank_num_tv"))
        assertEquals("已到账", screens.text("status_tv"))
    }

    @Test
    fun billsShowEveryMoneyMoveWithTheTotalsAndFilterByCategory() {
        val member = member("13780000007", "w8bills1")
        fund(member, 600)
        member.payPassword = "111111"
        call("bankStore", "truename" to "钱七", "bankAccount" to "6222000055556666", "bankName" to "交通银行",
            "bankNetwork" to "杭州分行", "token" to member.token)
        call("goOutStore", "gooutMoney" to "150", "bankName" to "交通银行", "bankAccount" to "6222000055556666",
            "paypassword" to "111111", "token" to member.token)
        val screens = me("w8bills1").tap("bill_record_ll").waitFor(1.0)
        // With 600 funded and 150 withdrawn, the totals read 600.00 in and 150.00 out, and both
        // rows are listed.
        assertEquals("收入：600.00", screens.text("in_total_tv"))
        assertEquals("支出：150.00", screens.text("out_total_tv"))
        assertTrue(screens.texts().containsAll(listOf("record_amount_tv: +600.00", "record_amount_tv: -150.00")))

        // Filtering by the withdrawal category drops the income total to 0.00 and hides the 600
        // row while keeping the -150 row.
        screens.tap("category_ll").tap("\"提现\"").waitFor(1.0)
        assertEquals("提现", screens.text("category_name_tv"))
        assertEquals("收入：0.00", screens.text("in_total_tv"))
        assertFalse(screens.texts().contains("record_amount_tv: +600.00"))
        assertTrue(screens.texts().contains("record_amount_tv: -150.00"))
    }

    @Test
    fun threeStepTransferPagesCreateAPendingOrderWhenOpened() { // nothing in the app opens them
        val member = member("13780000008", "w8threestep1")
        val screens = me("w8threestep1")
        // Starts the first three-step page on the top activity with extra_deposit set to 300 as a
        // float; the order later holds 300.0.
        screens.top.startFragmentActivity(app.getString(R.string.under_line_pay_one),
            Bundle().apply { putFloat("extra_deposit", 300f) }, UnderLinePayOneFragment::class.java)
        // Picks the receiving bank by label, enters the remitter, takes the wheel's default
        // remitter bank and enters the card digits. next_tv then shows the receiving account
        // number.
        screens.waitFor(1.0).tap("opened_bank_ll").tap("\"招商银行\"").type("remitter_et", "孙八")
            .tap("remitter_bank_ll").tap("sure_tv").type("remitter_card_num_et", "6789").tap("next_tv")
        assertEquals("6225881234567890", screens.text("in_bank_num_tv"))

        // Committing creates exactly one order for the member and opens the progress page showing
        // its number. The order holds the amount, the chosen bank, the digits and status 0.
        screens.tap("commit_order_tv").waitFor(1.0)
        val order = wallet.deposits.single { it.member == member }
        assertTrue(screens.shows(UnderLineProgressFragment::class.java))
        assertEquals(order.orderSn, screens.text("order_num_tv"))
        assertEquals(listOf(300.0, "中国工商银行", "6789", 0), listOf(order.money, order.memberBankName, order.memberBankAccount, order.status))
    }
}
