// Part of the stand-in backend (see Backend.kt): the agent centre, its reports, downline and shares.
// The centre's tiles, the transfer limits, the bonus rates and the share posters are seed data
// (seed-agent.json); the team, the reports and the transfers are computed from the members the
// backend holds and their bill lines. An application to become an agent stays pending until a
// test's own call (approve) grants it, as the platform's staff would.
package backend

import backend.Backend.Member
import backend.Backend.Refusal
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.io.InputStreamReader
import java.time.LocalDate

class AgentApi(backend: Backend) : Backend.Api(backend) {

    private val agentSeed: JsonObject = JsonParser().parse(
        InputStreamReader(AgentApi::class.java.getResourceAsStream("/seed-agent.json")!!, Charsets.UTF_8)).asJsonObject

    /** Members registered through an invitation code joined during this backend's life, which began on this day. */
    private val startDay = LocalDate.now()

    /** The members whose application to become an agent is pending. */
    val applications = LinkedHashSet<Member>()

    override fun route(api: String, p: Map<String, String>): Any? = when (api) {
        "agent/index" -> menu(backend.member(p))
        "agent/apply" -> apply(backend.member(p))
        "agent/report" -> report(backend.member(p), p)
        "agent/member" -> downline(backend.member(p), p)
        "getTransferRechargeBeforeInfo" -> backend.member(p).let {
            val limits = agentSeed.getAsJsonObject("transfer")
            mapOf("wallet" to backend.money(it.wallet), "minMoney" to limits["minMoney"].asDouble, "maxMoney" to limits["maxMoney"].asDouble)
        }
        "transferRecharge" -> transfer(p)
        "share/index" -> shares(backend.member(p), p)
        else -> Backend.NotMine
    }

    /** The centre's tiles; "apply" only for a member who is not an agent yet. */
    private fun menu(member: Member) = agentSeed.getAsJsonArray("menu").map { it.asJsonObject }
        .filter { it["id"].asString != "apply" || member.agent != 1 }
        .map { tile -> backend.absolute(tile, "icon").also { if (tile["url"].asString.isNotEmpty()) it.addProperty("url", backend.baseUrl + tile["url"].asString) } }

    private fun apply(member: Member): Any {
        if (member.agent == 1) throw Refusal(300, "您已经是代理")
        if (!applications.add(member)) throw Refusal(300, "您的申请正在审核中")
        return mapOf("id" to member.id)
    }

    /** The platform grants a pending application (a test's own call). */
    fun approve(account: String) = synchronized(backend) {
        val member = applications.single { it.account == account }
        applications.remove(member)
        member.agent = 1
    }

    // ---- team ----

    private fun isUnder(m: Member, agent: Member): Boolean {
        var parent = m.parent
        while (parent != null) {
            if (parent == agent) return true
            parent = parent.parent
        }
        return false
    }

    private fun team(agent: Member) = backend.members.filter { isUnder(it, agent) }

    private fun downline(agent: Member, p: Map<String, String>): Any {
        val team = team(agent)
        val direct = team.filter { it.parent == agent }
        val account = p["account"]?.takeIf { it.isNotEmpty() }
        val rows = team.filter {
            when (p["isAgent"]) { "1" -> it.agent == 1; "2" -> it.agent != 1; else -> true } && (account == null || it.account.contains(account))
        }.sortedByDescending { it.id }.map {
            mapOf("id" to it.id, "account" to it.account, "nickname" to it.nickname, "agent" to it.agent, "sex" to it.sex,
                "invitationCode" to it.invitationCode, "agentTxt" to if (it.agent == 1) "代理" else "会员",
                "sexName" to if (it.sex == 2) "女" else "男", "avatar" to it.avatar)
        }
        return mapOf("total" to mapOf("agent" to team.count { it.agent == 1 }, "member" to team.count { it.agent != 1 },
            "directAgent" to direct.count { it.agent == 1 }, "directMember" to direct.count { it.agent != 1 }),
            "list" to backend.paged(p, rows))
    }

    /** The team's figures from startTime ("yyyy-MM-dd", today when absent) to today, from their bill lines. */
    private fun report(agent: Member, p: Map<String, String>): Any {
        val today = LocalDate.now()
        val start = p["startTime"]?.takeIf { it.isNotEmpty() }?.let { LocalDate.parse(it) } ?: today
        fun inRange(time: String) = LocalDate.parse(time.substring(0, 10)).let { !it.isBefore(start) && !it.isAfter(today) }
        val team = team(agent)
        val logs = backend.cashLogs.filter { it.member in team }
        val depositCodes = agentSeed.getAsJsonArray("depositCodes").map { it.asString }
        val deposits = logs.filter { it.cashItemCode in depositCodes && it.money > 0 }
        // The first and the second deposit of each member, where they fall within the period.
        val firsts = team.mapNotNull { m -> deposits.firstOrNull { it.member == m } }.filter { inRange(it.createdAt) }
        val seconds = team.mapNotNull { m -> deposits.filter { it.member == m }.getOrNull(1) }.filter { inRange(it.createdAt) }
        val period = logs.filter { inRange(it.createdAt) }
        fun sum(code: String) = period.filter { it.cashItemCode == code }.sumOf { Math.abs(it.money) }
        val rates = agentSeed.getAsJsonObject("bonusRates")
        val m = backend::money
        return mapOf("newMember" to if (!startDay.isBefore(start) && !startDay.isAfter(today)) team.size else 0, "regMember" to team.size,
            "oneCharge" to m(firsts.sumOf { it.money }), "oneCount" to firsts.size,
            "twoCharge" to m(seconds.sumOf { it.money }), "twoCount" to seconds.size,
            "recharge" to m(period.filter { it in deposits }.sumOf { it.money }), "withdraw" to m(sum("WITHDRAW")),
            "hairOut" to m(sum("SEND_RPK")), "hairCount" to period.count { it.cashItemCode == "SEND_RPK" },
            "grabIn" to m(sum("ROB_RPK")), "grabCount" to period.count { it.cashItemCode == "ROB_RPK" },
            "oneChargeBonus" to m(firsts.sumOf { it.money } * rates["oneCharge"].asDouble),
            "twoChargeBonus" to m(seconds.sumOf { it.money } * rates["twoCharge"].asDouble),
            "profit" to m(sum("SEND_RPK") * rates["profit"].asDouble))
    }

    // ---- transfers ----

    private fun transfer(p: Map<String, String>): Any = with(backend) {
        val agent = member(p)
        if (agent.agent != 1) throw Refusal(300, "您还不是代理，不能代充")
        val target = members.find { it.account == p.need("account") } ?: throw Refusal(300, "账号不存在")
        if (target == agent) throw Refusal(300, "不能给自己代充")
        val money = p.need("money").toDoubleOrNull()?.takeIf { it > 0 } ?: throw Refusal(300, "金额格式错误")
        val limits = agentSeed.getAsJsonObject("transfer")
        if (money < limits["minMoney"].asDouble) throw Refusal(300, "单笔最低代充${limits["minMoney"].asInt}元")
        if (money > limits["maxMoney"].asDouble) throw Refusal(300, "单笔最高代充${limits["maxMoney"].asInt}元")
        if (money > agent.wallet + 1e-9) throw Refusal(300, "余额不足")
        backend.checkPayPassword(agent, p)
        book(agent, -money, "TRANSFER_RCE", "代充给${target.account}")
        book(target, money, "TRANSFER_RCE", "代理${agent.account}代充")
        mapOf("token" to agent.token)
    }

    // ---- shares ----

    /** The poster templates; each links to the member's own invitation page, which the poster's QR code carries. */
    private fun shares(member: Member, p: Map<String, String>): Any = backend.paged(p, agentSeed.getAsJsonArray("shares").map {
        backend.absolute(it.asJsonObject, "imgPath", "themePath").apply { addProperty("htmlUrl", backend.page("invite?code=${member.invitationCode}")) }
    })
}
