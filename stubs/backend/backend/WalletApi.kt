// Part of the stand-in backend (see Backend.kt): deposits, withdrawals, bank cards and bills.
// Pay channels, banks, the platform's receiving cards, the withdrawal limits and the bill
// categories are seed data (seed-wallet.json). The payment service behind the online pay page and
// the platform's confirmations are not rebuilt: an online order stays unpaid, an offline order and
// a withdrawal stay pending, until a test's own call (markPaid, confirmOffline, payOut) settles it.
package backend

import backend.Backend.Member
import backend.Backend.Refusal
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.io.InputStreamReader
import java.time.LocalDate
import java.time.format.DateTimeFormatter

/**
 * Answers deposit, bank-card, withdrawal and bill calls from lists held in memory and limits read
 * once from seed-wallet.json. Online orders start unpaid, and offline orders and withdrawals start
 * at status 0; only markPaid, confirmOffline and payOut move them to 1. The first two credit the
 * wallet, while a withdrawal is debited as soon as it is made. An offline order comes either from
 * checkOrder, which holds a draft under its order number until recharge/create turns it into an
 * order, or in one step from addUnderLineRecharge; both refuse while the member has an unconfirmed
 * offline order. Ids are list sizes plus one.
 */
class WalletApi(backend: Backend) : Backend.Api(backend) {

    class Deposit(val id: Int, val member: Member, val orderSn: String, val type: Int, val money: Double, val createdAt: String) {
        var status = 0
        var channel = ""
        var memberTruename = ""
        var memberBankName = ""
        var memberBankAccount = ""
        var card: JsonObject? = null
    }

    class Card(val id: Int, val member: Member, val truename: String, val bankName: String, val bankAccount: String,
               val bankNetwork: String, val isDefault: Int)

    class Withdrawal(val id: Int, val member: Member, val orderSn: String, val card: Card, val money: Double, val createdAt: String) {
        var status = 0
    }

    private val walletSeed: JsonObject = JsonParser().parse(
        InputStreamReader(WalletApi::class.java.getResourceAsStream("/seed-wallet.json")!!, Charsets.UTF_8)).asJsonObject
    private val limits = walletSeed.getAsJsonObject("withdraw")
    val deposits = ArrayList<Deposit>()
    val cards = ArrayList<Card>()
    val withdrawals = ArrayList<Withdrawal>()

    /** Offline orders announced by recharge/checkOrder and not yet created: order number to (member, money, card). */
    private val drafts = HashMap<String, Triple<Member, Double, JsonObject>>()

    override fun route(api: String, p: Map<String, String>): Any? = when (api) {
        "getThirdPay" -> backend.member(p).let { mapOf("payment" to channels(), "manualMoneyRange" to walletSeed["manualMoneyRange"]) }
        "pay" -> pay(p)
        "recharge/checkOrder" -> checkOrder(p)
        "recharge/create" -> createOffline(p)
        "addUnderLineRecharge" -> addOffline(p)
        "recharge/index" -> depositRecords(p)
        "recharge/detail" -> depositDetail(p)
        "getPlatformBanks" -> backend.member(p).let { banks().map { mapOf("title" to it) } }
        "getPlatformRechargeBanks" -> backend.member(p).let { receivingCards() }
        "bankStore" -> bindCard(p)
        "getGoOutBeforeInfo" -> withdrawInfo(backend.member(p))
        "goOutStore" -> withdraw(p)
        "withdraw/index" -> withdrawRecords(p)
        "withdraw/detail" -> withdrawDetail(p)
        "getCashItems" -> backend.member(p).let { walletSeed["cashItems"] }
        "getMyCashLogList" -> bills(p)
        else -> Backend.NotMine
    }

    // ---- deposits ----

    private fun channels() = walletSeed.getAsJsonArray("payment").map { backend.absolute(it.asJsonObject, "icon") }

    private fun banks() = walletSeed.getAsJsonArray("platformBanks").map { it.asString }

    private fun receivingCards() = walletSeed.getAsJsonArray("receivingCards").map { it.asJsonObject }

    private fun amount(p: Map<String, String>, key: String): Double =
        with(backend) { p.need(key) }.toDoubleOrNull()?.takeIf { it > 0 } ?: throw Refusal(300, "金额格式错误")

    /** The channel of the code, with the amount checked against its single-payment limits. */
    private fun channel(code: String, money: Double): JsonObject {
        val channel = walletSeed.getAsJsonArray("payment").map { it.asJsonObject }.find { it["thirdPaymentCode"].asString == code }
            ?: throw Refusal(300, "支付方式不存在")
        val min = channel["minSingleMoney"].asDouble
        val max = channel["maxSingleMoney"].asDouble
        if (money < min || money > max) throw Refusal(300, "当前支付方式充值金额${min.toInt()}到${max.toInt()}")
        return channel
    }

    /** The online pay page (the payment service's cashier): opens an unpaid order and says so. */
    private fun pay(p: Map<String, String>): Any {
        val member = backend.member(p)
        val money = amount(p, "money")
        val channel = channel(with(backend) { p.need("paycode") }, money)
        val order = Deposit(deposits.size + 1, member, "R${backend.nextId++}", 1, money, backend.now())
        order.channel = channel["thirdPaymentName"].asString
        deposits.add(order)
        return mapOf("orderSn" to order.orderSn, "money" to backend.money(money), "status" to "unpaid", "statusTxt" to statusText(order))
    }

    /** The payment service reports the online order paid (a test's own call): the money arrives. */
    fun markPaid(orderSn: String) = synchronized(backend) {
        val order = deposits.single { it.orderSn == orderSn && it.type == 1 && it.status == 0 }
        order.status = 1
        backend.book(order.member, order.money, "RECHARGE", "在线充值")
    }

    /** The platform confirms it received the offline transfer (a test's own call): the money arrives. */
    fun confirmOffline(id: Int) = synchronized(backend) {
        val order = deposits.single { it.id == id && it.type == 2 && it.status == 0 }
        order.status = 1
        backend.book(order.member, order.money, "UNDERLINE_RECHARGE", "线下充值")
    }

    private fun openOfflineOrder(member: Member) = deposits.find { it.member == member && it.type == 2 && it.status == 0 }?.let {
        throw Refusal(1002, "您有一笔线下充值订单（${it.orderSn}）正在处理中，请等待到账后再提交", mapOf("id" to it.id))
    }

    private fun checkOrder(p: Map<String, String>): Any {
        val member = backend.member(p)
        openOfflineOrder(member)
        val money = amount(p, "money")
        channel("under_line_pay", money)
        val card = receivingCards().first()
        val sn = "R${backend.nextId++}"
        drafts[sn] = Triple(member, money, card)
        val own = cards.find { it.member == member }
        return mapOf("id" to 0, "orderSn" to sn, "money" to backend.money(money),
            "platformBankId" to card["id"].asInt, "platformBankName" to card["bankName"].asString,
            "platformTruename" to card["payee"].asString, "platformBankAccount" to card["bankAccount"].asString,
            "bankNetwork" to card["bankNetwork"].asString, "memberTruename" to (own?.truename ?: ""),
            "memberBankName" to (own?.bankName ?: ""), "remark" to "请按订单金额转账，转账后提交订单，平台确认后到账")
    }

    private fun createOffline(p: Map<String, String>): Any = with(backend) {
        val member = member(p)
        val draft = drafts[p.need("orderSn")]?.takeIf { it.first == member } ?: throw Refusal(300, "订单不存在")
        if (p.need("platformBankAccount") != draft.third["bankAccount"].asString) throw Refusal(300, "收款账户不存在")
        val order = offline(member, draft.second, draft.third, p.need("memberTruename"), p.need("memberBankName"), "", p.need("orderSn"))
        drafts.remove(order.orderSn)
        mapOf("id" to order.id, "sn" to order.orderSn, "createdAt" to order.createdAt)
    }

    /** The offline order of the three-step transfer pages (UnderLinePayOne/Two). */
    private fun addOffline(p: Map<String, String>): Any = with(backend) {
        val member = member(p)
        val card = receivingCards().find { it["bankAccount"].asString == p.need("platformBankAccount") }
            ?: throw Refusal(300, "收款账户不存在")
        val account = p.need("memberBankAccount")
        if (!account.matches(Regex("\\d{4}"))) throw Refusal(300, "请输入汇款卡号后四位")
        val order = offline(member, amount(p, "money"), card, p.need("truename"), p.need("memberBankName"), account, "R${nextId++}")
        mapOf("id" to order.id, "sn" to order.orderSn, "createdAt" to order.createdAt)
    }

    private fun offline(member: Member, money: Double, card: JsonObject, truename: String, bank: String, account: String, sn: String): Deposit {
        openOfflineOrder(member)
        channel("under_line_pay", money)
        if (truename.isBlank()) throw Refusal(300, "请输入汇款人姓名")
        if (bank !in banks()) throw Refusal(300, "请选择汇款银行")
        val order = Deposit(deposits.size + 1, member, sn, 2, money, backend.now())
        order.memberTruename = truename
        order.memberBankName = bank
        order.memberBankAccount = account
        order.card = card
        order.channel = "银行卡转账"
        deposits.add(order)
        return order
    }

    private fun statusText(order: Deposit) = when {
        order.type == 1 -> if (order.status == 1) "已支付" else "待支付"
        else -> if (order.status == 1) "已到账" else "待确认"
    }

    private fun depositRecords(p: Map<String, String>): Any {
        val member = backend.member(p)
        val type = p["type"]?.toIntOrNull() ?: 0
        val rows = deposits.filter { it.member == member && (type == 0 || it.type == type) && inRange(it.createdAt, p) }
            .sortedByDescending { it.id }
            .map { mapOf("id" to it.id, "orderSn" to it.orderSn, "money" to backend.money(it.money), "status" to it.status,
                "createdAt" to it.createdAt, "statusTxt" to statusText(it)) }
        return backend.paged(p, rows)
    }

    private fun depositDetail(p: Map<String, String>): Any {
        val member = backend.member(p)
        val order = deposits.find { it.id.toString() == p["id"] && it.member == member } ?: throw Refusal(300, "记录不存在")
        val card = order.card
        return mapOf("id" to order.id, "orderSn" to order.orderSn, "memberTruename" to order.memberTruename,
            "memberBankName" to order.memberBankName, "memberBankAccount" to order.memberBankAccount,
            "platformTruename" to (card?.get("payee")?.asString ?: ""), "platformBankId" to (card?.get("id")?.asInt ?: 0),
            "platformBankAccount" to (card?.get("bankAccount")?.asString ?: ""), "platformBankName" to (card?.get("bankName")?.asString ?: ""),
            "money" to backend.money(order.money), "status" to order.status, "remark" to order.channel,
            "createdAt" to order.createdAt, "statusTxt" to statusText(order))
    }

    // ---- bank cards and withdrawals ----

    private fun cardRow(c: Card) = mapOf("id" to c.id, "memberId" to c.member.id.toString(), "truename" to c.truename,
        "bankName" to c.bankName, "bankAccount" to c.bankAccount, "bankNetwork" to c.bankNetwork, "isDefault" to c.isDefault)

    private fun bindCard(p: Map<String, String>): Any = with(backend) {
        val member = member(p)
        val truename = p.need("truename").trim()
        val account = p.need("bankAccount").trim()
        val bank = p.need("bankName")
        val network = p.need("bankNetwork").trim()
        if (truename.isEmpty()) throw Refusal(300, "请输入持卡人姓名")
        if (!account.matches(Regex("\\d{12,19}"))) throw Refusal(300, "银行卡号格式错误")
        if (bank !in banks()) throw Refusal(300, "请选择开户银行")
        if (network.isEmpty()) throw Refusal(300, "请输入开户网点")
        if (cards.any { it.bankAccount == account }) throw Refusal(300, "该银行卡已绑定")
        val own = cards.filter { it.member == member }
        val card = Card(cards.size + 1, member, truename, bank, account, network, if (own.isEmpty()) 1 else 0)
        cards.add(card)
        mapOf("id" to card.id)
    }

    private fun today(member: Member) = withdrawals.count { it.member == member && it.createdAt.startsWith(backend.now().substring(0, 10)) }

    private fun withdrawInfo(member: Member): Any {
        val maxCount = limits["goOutMaxCount"].asInt
        val open = today(member) < maxCount
        val last = withdrawals.lastOrNull { it.member == member }
        return mapOf("wallet" to backend.money(member.wallet), "goOutMinMoney" to limits["goOutMinMoney"].asDouble,
            "goOutMaxMoney" to limits["goOutMaxMoney"].asDouble, "goOutMaxCount" to maxCount,
            "isPut" to if (open) 1 else 2, "putErrorMsg" to if (open) "" else "今日提现次数已用完",
            "bankCards" to cards.filter { it.member == member }.sortedByDescending { it.isDefault }.map { cardRow(it) },
            "goOutOrder" to last?.let { mapOf("orderSn" to it.orderSn, "memberTruename" to it.card.truename,
                "memberBankName" to it.card.bankName, "memberBankAccount" to it.card.bankAccount,
                "money" to backend.money(it.money), "status" to it.status, "createdAt" to it.createdAt) },
            "tips" to limits["tips"].asString)
    }

    private fun withdraw(p: Map<String, String>): Any = with(backend) {
        val member = member(p)
        val money = amount(p, "gooutMoney")
        val card = cards.find { it.member == member && it.bankAccount == p["bankAccount"] } ?: throw Refusal(300, "请先绑定银行卡")
        if (money < limits["goOutMinMoney"].asDouble) throw Refusal(300, "单笔最低提现${limits["goOutMinMoney"].asInt}元")
        if (money > limits["goOutMaxMoney"].asDouble) throw Refusal(300, "单笔最高提现${limits["goOutMaxMoney"].asInt}元")
        if (money > member.wallet + 1e-9) throw Refusal(300, "余额不足")
        if (today(member) >= limits["goOutMaxCount"].asInt) throw Refusal(300, "今日提现次数已用完")
        backend.checkPayPassword(member, p)
        val order = Withdrawal(withdrawals.size + 1, member, "W${nextId++}", card, money, now())
        withdrawals.add(order)
        book(member, -money, "WITHDRAW", "提现")
        mapOf("id" to order.id)
    }

    /** The platform pays the withdrawal out to the card (a test's own call). */
    fun payOut(id: Int) = synchronized(backend) {
        withdrawals.single { it.id == id && it.status == 0 }.status = 1
    }

    private fun withdrawStatus(w: Withdrawal) = if (w.status == 1) "已到账" else "审核中"

    private fun withdrawRecords(p: Map<String, String>): Any {
        val member = backend.member(p)
        val rows = withdrawals.filter { it.member == member && inRange(it.createdAt, p) }.sortedByDescending { it.id }
            .map { mapOf("id" to it.id, "orderSn" to it.orderSn, "money" to backend.money(it.money), "status" to it.status,
                "createdAt" to it.createdAt, "statusTxt" to withdrawStatus(it)) }
        return backend.paged(p, rows)
    }

    private fun withdrawDetail(p: Map<String, String>): Any {
        val member = backend.member(p)
        val w = withdrawals.find { it.id.toString() == p["id"] && it.member == member } ?: throw Refusal(300, "记录不存在")
        return mapOf("id" to w.id, "orderSn" to w.orderSn, "memberTruename" to w.card.truename, "memberBankName" to w.card.bankName,
            "memberBankAccount" to w.card.bankAccount, "money" to backend.money(w.money), "status" to w.status,
            "remark" to "提现至${w.card.bankName}", "createdAt" to w.createdAt, "statusTxt" to withdrawStatus(w))
    }

    // ---- bills ----

    private fun bills(p: Map<String, String>): Any {
        val member = backend.member(p)
        val code = p["cashItemCode"]?.takeIf { it.isNotEmpty() }
        val items = walletSeed.getAsJsonArray("cashItems").associate { it.asJsonObject["code"].asString to it.asJsonObject }
        val logs = backend.cashLogs.filter { it.member == member && (code == null || it.cashItemCode == code) && inRange(it.createdAt, p) }
        val rows = logs.reversed().map {
            mapOf("account" to member.account, "sn" to it.sn, "cashItemCode" to it.cashItemCode, "cashItemTitle" to it.cashItemTitle,
                "itemType" to if (it.money >= 0) 1 else 2, "beforeMoney" to backend.money(it.beforeMoney),
                "money" to backend.money(it.money), "status" to 1,
                "remark" to (items[it.cashItemCode]?.get("title")?.asString?.takeIf { t -> t != it.cashItemTitle } ?: ""),
                "createdAt" to it.createdAt, "icon" to backend.baseUrl + (items[it.cashItemCode]?.get("icon")?.asString ?: "img/item.png"))
        }
        return mapOf("inTotalMoney" to backend.money(logs.filter { it.money >= 0 }.sumOf { it.money }),
            "outTotalMoney" to backend.money(logs.filter { it.money < 0 }.sumOf { -it.money }),
            "cashLogs" to backend.paged(p, rows))
    }

    /** Whether the time ("yyyy-MM-dd HH:mm:ss") falls within the request's startTime..endTime days ("yyyy-M-d"), each optional. */
    private fun inRange(time: String, p: Map<String, String>): Boolean {
        val day = LocalDate.parse(time.substring(0, 10))
        val format = DateTimeFormatter.ofPattern("yyyy-M-d")
        val start = p["startTime"]?.takeIf { it.isNotEmpty() }?.let { LocalDate.parse(it, format) }
        val end = p["endTime"]?.takeIf { it.isNotEmpty() }?.let { LocalDate.parse(it, format) }
        return (start == null || !day.isBefore(start)) && (end == null || !day.isAfter(end))
    }
}
