// Part of the stand-in backend (see Backend.kt): rooms and red packets (api/getGameRoomListByCode,
// joinGameRoom, getRoomMemberList, SendOutRedPacket, RobRedPacketBeforeInfo, RobRedPacket,
// getRedPacketInfo, getRobList, getMyRedPacketRecordList). A sent packet is paid by its sender and
// split at random into its shares; each grab takes the next share; a packet left unfinished for
// TIMEOUT_MILLIS is timed out and the rest goes back to the sender. Sent packets and grab results
// are chat lines of the room (chats["SendRpkPush<roomId>"]) and are pushed to the open sockets.
package backend

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.io.InputStreamReader

/**
 * Answers the room and red-packet calls from state held in memory: packets by sn, each room's
 * member set, and the backend's members, wallets and chats. A send checks the room's money range,
 * the play and, for hlsl, the mine numbers, then debits the sender, cuts the cents at distinct
 * random points into redPacketCount shares and schedules a daemon timer to expire the packet. Each
 * grab takes the next unclaimed share; in hlsl a grabber other than the sender whose share ends in
 * a mine digit pays the sender a multiple of the packet. Every lookup by sn first expires an
 * overdue packet, refunding its unclaimed shares once.
 */
class RoomApi(backend: Backend) : Backend.Api(backend) {

    /** One grab of a packet: the share taken and, in hlsl, the mine paid. */
    class Grab(val member: Backend.Member, val cents: Long, val treadMine: Boolean, val treadMineMoney: Double, val createdAt: String)

    class Packet(val sn: String, val room: JsonObject, val play: JsonObject, val sender: Backend.Member, val cents: Long,
                 val shares: List<Long>, val mines: List<Int>, val title: String, val ext: String, val createdAt: String,
                 var createdMillis: Long) {
        val grabs = ArrayList<Grab>()
        var timedOut = false
        val gameCode: String get() = play["gameCode"].asString
        val roomId: Int get() = room["id"].asInt
        val finished: Boolean get() = grabs.size == shares.size
    }

    private val packets = LinkedHashMap<String, Packet>()
    private val roomMembers = HashMap<Int, LinkedHashSet<Backend.Member>>()
    private val timer = java.util.Timer("red packet time-outs", true)

    init {
        // Two players with pay passwords set (the first one pays without it), so that one can send and the
        // other grab from the start command.
        val seed = JsonParser().parse(InputStreamReader(RoomApi::class.java.getResourceAsStream("/seed-room.json")!!, Charsets.UTF_8)).asJsonObject
        for (m in seed.getAsJsonArray("members")) {
            val o = m.asJsonObject
            val member = Backend.Member(o["id"].asLong, o["account"].asString, o["telephone"].asString, o["password"].asString,
                o["invitationCode"].asString, null)
            member.nickname = o["nickname"].asString
            member.sex = o["sex"].asInt
            member.wallet = o["wallet"].asDouble
            member.payPassword = o["payPassword"].asString
            member.isFreePay = o["isFreePay"].asInt
            backend.members.add(member)
        }
    }

    override fun route(api: String, p: Map<String, String>): Any? = when (api) {
        "getGameRoomListByCode" -> backend.member(p).let { roomList(p) }
        "joinGameRoom" -> join(backend.member(p), room(p.need("roomId")))
        "getRoomMemberList" -> backend.member(p).let { memberList(p) }
        "SendOutRedPacket" -> send(backend.member(p), p)
        "RobRedPacketBeforeInfo" -> beforeInfo(backend.member(p), packet(p))
        "RobRedPacket" -> rob(backend.member(p), packet(p))
        "getRedPacketInfo" -> backend.member(p).let { info(packet(p)) }
        "getRobList" -> backend.member(p).let { robList(p, packet(p)) }
        "getMyRedPacketRecordList" -> records(backend.member(p), p)
        else -> Backend.NotMine
    }

    private fun Map<String, String>.need(key: String): String = backend.run { this@need.need(key) }

    /** Times out the packet now, as if its time had run out (for tests). */
    fun timeOut(sn: String) = synchronized(backend) {
        packets[sn]!!.createdMillis -= TIMEOUT_MILLIS
        expire(packets[sn]!!)
    }

    // ---- rooms ----

    private fun room(id: String): JsonObject =
        backend.rooms().find { it["id"].asString == id } ?: throw Backend.Refusal(300, "房间不存在")

    /** The rooms of the game code, or all rooms without one. */
    private fun roomList(p: Map<String, String>) =
        backend.paged(p, backend.rooms().filter { p["code"].isNullOrEmpty() || it["gameCode"].asString == p["code"] }.map { backend.roomRow(it) })

    /** The members who entered the room, sent or grabbed in it, first come first. */
    private fun memberList(p: Map<String, String>) = backend.paged(p, membersOf(room(p.need("roomId"))).map {
        mapOf("account" to it.account, "nickname" to it.nickname, "avatar" to it.avatar, "sex" to it.sex)
    })

    private fun membersOf(room: JsonObject) = roomMembers.getOrPut(room["id"].asInt) { LinkedHashSet() }

    private fun join(member: Backend.Member, room: JsonObject): Any {
        if (member.wallet < room["joinMinMoney"].asDouble) throw Backend.Refusal(300, "余额不足${backend.money(room["joinMinMoney"].asDouble)}，无法进入房间")
        membersOf(room).add(member)
        val code = room["gameCode"].asString
        val info = LinkedHashMap(backend.roomRow(room))
        info["banned"] = 2
        info["gamePlayPath"] = backend.page("rule-$code")
        return mapOf("memberTotal" to membersOf(room).size, "customerService" to backend.page("service"), "roomInfo" to info,
            "gamePlayInfo" to room.getAsJsonArray("gamePlayInfo").map { play ->
                play.asJsonObject.deepCopy().also { if (it["icon"].asString.isEmpty()) it.addProperty("icon", "${backend.baseUrl}img/$code.png") } })
    }

    // ---- sending ----

    private fun send(member: Backend.Member, p: Map<String, String>): Any {
        val room = room(p.need("gameRoomId"))
        val play = room.getAsJsonArray("gamePlayInfo").map { it.asJsonObject }.find { it["id"].asString == p["gamePlayId"] }
            ?: throw Backend.Refusal(300, "玩法不存在")
        val money = p.need("money").toDoubleOrNull() ?: throw Backend.Refusal(300, "金额格式错误")
        if (money < room["minMoney"].asDouble || money > room["maxMoney"].asDouble) {
            throw Backend.Refusal(300, "红包金额范围${backend.money(room["minMoney"].asDouble)}～${backend.money(room["maxMoney"].asDouble)}")
        }
        val count = play["redPacketCount"].asInt
        val mines = p["mines"].orEmpty().split('|').filter { it.isNotEmpty() }.map { it.toIntOrNull() ?: throw Backend.Refusal(300, "雷号错误") }
        if (play["gameCode"].asString == "hlsl") {
            val range = play["mineRange"].asString.split('|').map { it.toInt() }
            if (mines.any { it !in range } || mines.toSet().size != mines.size) throw Backend.Refusal(300, "雷号错误")
            if (count == 7 && mines.size != 1) throw Backend.Refusal(300, "请选择1个雷号")
            if (count == 9 && mines.size > 5) throw Backend.Refusal(300, "最多选择5个雷号")
        }
        backend.checkPayPassword(member, p)
        if (member.wallet < money) throw Backend.Refusal(300, "余额不足")
        val cents = Math.round(money * 100)
        val title = if (mines.isEmpty()) backend.money(money) else "${backend.money(money)}-${mines.joinToString("|")}"
        val ext = backend.gson.toJson(mapOf("gamePlayId" to play["id"].asInt, "mines" to mines.joinToString("|")))
        val packet = Packet("R${backend.nextId++}", room, play, member, cents, split(cents, count), mines, title, ext, backend.now(),
            System.currentTimeMillis())
        backend.book(member, -money, "SEND_RPK", "发红包")
        packets[packet.sn] = packet
        timer.schedule(object : java.util.TimerTask() {
            override fun run() = synchronized(backend) { expire(packet) }
        }, TIMEOUT_MILLIS)
        membersOf(room).add(member)
        chat(packet, mapOf("type" to 1, "redPacketInfo" to mapOf("nickname" to member.nickname, "memberId" to member.id,
            "avatar" to member.avatar, "gameCode" to packet.gameCode, "createdAt" to packet.createdAt, "title" to title,
            "gameRoomId" to packet.roomId.toString(), "sn" to packet.sn, "ext" to ext, "money" to money)))
        return packet.sn
    }

    /** Splits cents at random into count shares of at least one cent each. */
    private fun split(cents: Long, count: Int): List<Long> {
        val cuts = LinkedHashSet<Long>()
        while (cuts.size < count - 1) cuts.add(1 + (backend.random.nextDouble() * (cents - 1)).toLong())
        val points = listOf(0L) + cuts.sorted() + cents
        return points.zipWithNext { a, b -> b - a }.shuffled(backend.random)
    }

    private fun chat(packet: Packet, line: Any) {
        val room = "SendRpkPush${packet.roomId}"
        backend.chats.getOrPut(room) { ArrayList() }.add(line)
        backend.push(room, line)
    }

    // ---- grabbing ----

    private fun packet(p: Map<String, String>): Packet =
        packets[p.need("sn")]?.also { expire(it) } ?: throw Backend.Refusal(300, "红包不存在")

    /** A packet unfinished after its time is timed out and the rest of its money refunded. */
    private fun expire(packet: Packet) {
        if (packet.timedOut || packet.finished || System.currentTimeMillis() - packet.createdMillis < TIMEOUT_MILLIS) return
        packet.timedOut = true
        val rest = packet.shares.drop(packet.grabs.size).sum()
        backend.book(packet.sender, rest / 100.0, "RPK_REFUND", "红包超时退款")
    }

    private fun flag(b: Boolean) = if (b) 1 else 2

    private fun beforeInfo(member: Backend.Member, packet: Packet) = mapOf(
        "isTimeOut" to flag(packet.timedOut), "isRobComplete" to flag(packet.finished),
        "isJoin" to flag(packet.grabs.any { it.member == member }),
        "redPacketInfo" to mapOf("sn" to packet.sn, "title" to packet.title, "money" to packet.cents / 100.0,
            "redPacketCount" to packet.shares.size, "robCount" to packet.grabs.size, "account" to packet.sender.account,
            "nickname" to packet.sender.nickname, "avatar" to packet.sender.avatar))

    private fun rob(member: Backend.Member, packet: Packet): Any {
        if (packet.grabs.any { it.member == member }) throw Backend.Refusal(300, "您已抢过该红包")
        if (packet.timedOut) throw Backend.Refusal(300, "红包已超时")
        if (packet.finished) throw Backend.Refusal(300, "红包已抢完")
        val cents = packet.shares[packet.grabs.size]
        val money = cents / 100.0
        backend.book(member, money, "ROB_RPK", "抢红包")
        val treadMine = packet.gameCode == "hlsl" && packet.sender != member && (cents % 10).toInt() in packet.mines
        val treadMineMoney = if (treadMine) Math.round(packet.cents * multiple(packet)) / 100.0 else 0.0
        if (treadMine) {
            backend.book(member, -treadMineMoney, "TREAD_MINE", "踩雷赔付")
            backend.book(packet.sender, treadMineMoney, "MINE_REWARD", "中雷收入")
        }
        packet.grabs.add(Grab(member, cents, treadMine, treadMineMoney, backend.now()))
        membersOf(packet.room).add(member)
        val msg = "抢到了${packet.sender.nickname}的红包" + if (treadMine) "，踩雷赔付${backend.money(treadMineMoney)}" else ""
        chat(packet, mapOf("type" to 2, "txtData" to mapOf("nickname" to member.nickname, "msg" to msg, "money" to backend.money(money))))
        return mapOf("sn" to packet.sn, "money" to money, "redPacketTitle" to packet.title, "isTreadMine" to flag(treadMine),
            "isRewardMoney" to 2, "treadMineMoney" to treadMineMoney, "rewardMoney" to 0)
    }

    /** What a mine pays, times the packet's money: the table the hlsl send screen shows. */
    private fun multiple(packet: Packet): Double =
        if (packet.shares.size == 7) 1.6 else when (packet.mines.size) { 0, 1 -> 1.1; 2 -> 1.0; 3 -> 1.25; 4 -> 1.7; else -> 2.2 }

    // ---- details and records ----

    private fun info(packet: Packet) = mapOf(
        "redPacketInfo" to mapOf("gamePlayId" to packet.play["id"].asInt, "account" to packet.sender.account,
            "nickname" to packet.sender.nickname, "avatar" to packet.sender.avatar,
            "updatedAt" to (packet.grabs.lastOrNull()?.createdAt ?: packet.createdAt), "createdAt" to packet.createdAt,
            "title" to packet.title, "robMoney" to packet.grabs.sumOf { it.cents } / 100.0, "mines" to packet.mines.joinToString("|"),
            "redPacketCount" to packet.shares.size, "robCount" to packet.grabs.size,
            "isFinish" to flag(packet.finished || packet.timedOut), "money" to packet.cents / 100.0),
        "gamePlayInfo" to packet.play, "robTime" to packet.createdAt)

    /** The best share of a finished packet is the lucky one. */
    private fun lucky(packet: Packet, grab: Grab) = packet.finished && packet.grabs.maxByOrNull { it.cents } === grab

    private fun robList(p: Map<String, String>, packet: Packet) = backend.paged(p, packet.grabs.map {
        mapOf("memberId" to it.member.id, "nickname" to it.member.nickname, "avatar" to it.member.avatar,
            "money" to backend.money(it.cents / 100.0), "isTreadMine" to flag(it.treadMine), "treadMineMoney" to it.treadMineMoney,
            "isLucky" to flag(lucky(packet, it)), "createdAt" to it.createdAt,
            "ext" to if (packet.gameCode == "qznn") (it.cents % 10).toString() else "", "isOwner" to flag(it.member == packet.sender))
    })

    /** The member's grabs (type 1) or sent packets (type 2) of the month of time (yyyy-MM-dd). */
    private fun records(member: Backend.Member, p: Map<String, String>): Any {
        val month = p.need("time").take(7)
        val type = p["type"]?.toIntOrNull() ?: 1
        val grabs = packets.values.flatMap { packet ->
            packet.grabs.filter { it.member == member && it.createdAt.startsWith(month) }.map { packet to it }
        }
        val sent = packets.values.filter { it.sender == member && it.createdAt.startsWith(month) }
        val rows = if (type == 1) {
            grabs.map { (packet, grab) -> row(packet, grab.cents / 100.0, grab.treadMine, grab.treadMineMoney, lucky(packet, grab), grab.createdAt) }
        } else {
            sent.map { row(it, it.cents / 100.0, false, 0.0, false, it.createdAt) }
        }
        val page = backend.paged(p, rows.reversed()) as Map<*, *>
        return mapOf("myNickname" to member.nickname, "myAvatar" to member.avatar, "robCount" to grabs.size,
            "robMoneySum" to grabs.sumOf { it.second.cents } / 100.0, "luckyCount" to grabs.count { lucky(it.first, it.second) },
            "sendCount" to sent.size, "sendMoneySum" to sent.sumOf { it.cents } / 100.0, "type" to type,
            "total" to page["total"], "page" to page["page"], "pageSize" to page["pageSize"], "data" to page["data"])
    }

    private fun row(packet: Packet, money: Double, treadMine: Boolean, treadMineMoney: Double, lucky: Boolean, createdAt: String) = mapOf(
        "nickname" to packet.sender.nickname, "avatar" to packet.sender.avatar, "redPacketSn" to packet.sn, "money" to money,
        "isTreadMine" to flag(treadMine), "treadMineMoney" to treadMineMoney, "isLucky" to flag(lucky), "createdAt" to createdAt,
        "title" to packet.title, "ext" to packet.ext, "redPacketCount" to packet.shares.size, "robCount" to packet.grabs.size)

    companion object {
        const val TIMEOUT_MILLIS = 5 * 60 * 1000L
    }
}
