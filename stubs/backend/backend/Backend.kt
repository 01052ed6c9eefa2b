// Stand-in for the app's server, which is not available here: one small HTTP and WebSocket server
// on loopback. It answers the app's api/... requests with the status/message/data envelope,
// keeps members, balances, rooms, red packets and records in memory, and computes every answer
// from the requests it got. Games, rooms and notices come from the seed data in seed.json.
package backend

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import java.io.InputStreamReader
import java.net.InetAddress
import java.net.URLDecoder
import java.util.Random
import java.util.concurrent.CopyOnWriteArrayList
import java.util.logging.Level
import java.util.logging.Logger

class Backend(private val log: (String) -> Unit = { println("[backend] $it") }) {

    class Member(val id: Long, var account: String, var telephone: String, var password: String,
                 val invitationCode: String, val parent: Member?) {
        var token = ""
        var nickname = account
        var sex = 1
        var avatar = ""
        var wallet = 0.0
        var inTotal = 0.0
        var outTotal = 0.0
        var agent = 0
        var payPassword: String? = null
        var isFreePay = 2
        var isOpenVoice = 1
    }

    /** One area of the api: answers the paths it knows and returns NotMine for the others. */
    abstract class Api(protected val backend: Backend) {
        abstract fun route(api: String, p: Map<String, String>): Any?
    }

    object NotMine

    /** An answer that is not a success: its status and message go into the envelope. */
    class Refusal(val status: Int, message: String, val data: Any? = null) : Exception(message)

    private val server = MockWebServer()
    internal val gson = Gson()
    internal val random = Random()
    internal val seed: JsonObject = JsonParser().parse(
        InputStreamReader(Backend::class.java.getResourceAsStream("/seed.json")!!, Charsets.UTF_8)).asJsonObject
    internal val members = ArrayList<Member>()
    internal val smsCodes = HashMap<String, String>()
    private val sockets = CopyOnWriteArrayList<WebSocket>()
    internal var nextId = 1000L

    /** The raw body and content type of the request being answered (a multipart upload reads them). */
    internal var requestBody = ByteArray(0)
    internal var requestType = ""

    /** Files served back under their path (uploaded images): content type and bytes. */
    internal val files = java.util.concurrent.ConcurrentHashMap<String, Pair<String, ByteArray>>()

    /** The api paths asked for so far, in order. */
    val calls = CopyOnWriteArrayList<String>()

    /** The parameters of the last request to each api path, as the backend read them. */
    val received = java.util.concurrent.ConcurrentHashMap<String, Map<String, String>>()

    /** The frames the push sockets sent, in order. */
    val frames = CopyOnWriteArrayList<String>()

    /** How many push sockets are connected. */
    val socketCount: Int get() = sockets.size

    /** The last SMS code "sent" to each telephone, as the member would read it on the phone. */
    fun smsCode(telephone: String): String? = synchronized(this) { smsCodes[telephone] }

    val baseUrl: String get() = server.url("/").toString()
    val socketUrl: String get() = "ws://${server.hostName}:${server.port}/ws"

    fun start(): Backend {
        for (m in seed.getAsJsonArray("members")) {
            val o = m.asJsonObject
            val member = Member(nextId++, o.str("account"), o.str("telephone"), o.str("password"), o.str("invitationCode"), null)
            member.nickname = o.str("nickname")
            member.wallet = o["wallet"].asDouble
            member.agent = o["agent"].asInt
            members.add(member)
        }
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse = handle(request)
        }
        Logger.getLogger(MockWebServer::class.java.name).level = Level.WARNING
        server.start(InetAddress.getByName("127.0.0.1"), 0)
        log("listening on $baseUrl, socket $socketUrl")
        return this
    }

    fun shutdown() = server.shutdown()

    private fun handle(request: RecordedRequest): MockResponse {
        val target = request.path!!.replace(Regex("/+"), "/")
        val path = target.substringBefore('?').trimStart('/')
        if (path == "ws") {
            return MockResponse().withWebSocketUpgrade(SocketListener())
        }
        if (path.startsWith("img/")) {
            return MockResponse().setHeader("Content-Type", "image/png").setBody(okio.Buffer().write(image(target)))
        }
        if (path.startsWith("page/")) {
            val title = path.removePrefix("page/")
            return MockResponse().setHeader("Content-Type", "text/html; charset=utf-8")
                .setBody("<html><body><h1>$title</h1></body></html>")
        }
        files[path]?.let { (type, data) ->
            return MockResponse().setHeader("Content-Type", type).setBody(okio.Buffer().write(data))
        }
        if (path == "admin/push") {
            // The operator's push, for the start command: POST /admin/push {"room": ..., "data": ...}.
            val frame = JsonParser().parse(request.body.readUtf8()).asJsonObject
            push(frame.str("room"), frame["data"])
            log("admin push to ${frame.str("room")}: ${frame["data"]}")
            return MockResponse().setHeader("Content-Type", "application/json; charset=utf-8").setBody("{\"status\":200}")
        }
        if (!path.startsWith("api/")) {
            return MockResponse().setResponseCode(404)
        }
        val params = HashMap<String, String>()
        target.substringAfter('?', "").split('&').filter { it.contains('=') }.forEach {
            params[URLDecoder.decode(it.substringBefore('='), "utf-8")] = URLDecoder.decode(it.substringAfter('='), "utf-8")
        }
        val bytes = request.body.readByteArray()
        val body = String(bytes, Charsets.UTF_8)
        if (body.startsWith("{")) {
            for ((k, v) in JsonParser().parse(body).asJsonObject.entrySet()) {
                params[k] = if (v.isJsonPrimitive) v.asString else v.toString()
            }
        } else if (body.startsWith("[")) {
            params["body"] = body
        }
        calls.add(path)
        received[path] = params
        val envelope = JsonObject()
        synchronized(this) {
            requestBody = bytes
            requestType = request.getHeader("Content-Type") ?: ""
            try {
                val data = route(path.removePrefix("api/"), params)
                envelope.addProperty("status", 200)
                envelope.addProperty("message", "成功")
                envelope.add("data", gson.toJsonTree(data))
            } catch (e: Refusal) {
                envelope.addProperty("status", e.status)
                envelope.addProperty("message", e.message)
                envelope.add("data", gson.toJsonTree(e.data))
            }
        }
        log("${request.method} /$path ${params.filterKeys { it != "password" }} -> ${envelope["status"]}")
        return MockResponse().setHeader("Content-Type", "application/json; charset=utf-8").setBody(envelope.toString())
    }

    private fun route(api: String, p: Map<String, String>): Any? = when (api) {
        "getSysConfig" -> mapOf("systemLine" to listOf(baseUrl), "customerService" to page("service"), "pushService" to socketUrl)
        "validatRegister" -> mapOf("isRegister" to members.any { it.telephone == p["account"] || it.account == p["account"] })
        "sendSms" -> sendSms(p.need("telephone"))
        "register" -> register(p)
        "login" -> login(p.need("account"), p.need("password"))
        "getMemberInfo" -> memberInfo(member(p))
        "getBanner" -> seed.getAsJsonObject("banners").getAsJsonArray(p["code"] ?: "index").map { absolute(it.asJsonObject, "imgPath", "linkPath") }
        "getNotice" -> if (p["isObj"] == "2") seed.getAsJsonArray("globalNotices").map { mapOf("content" to it.asString) }
                       else mapOf("content" to seed.str("notice"))
        "getHotRoomList" -> paged(p, rooms().filter { it["hot"].asBoolean }.map { roomRow(it) })
        "getCustomerService" -> mapOf("url" to page("service"))
        "getH5Link" -> mapOf("token" to (p["token"] ?: ""), "share" to page("share"), "helper" to page("help"))
        "getGameList" -> paged(p, seed.getAsJsonArray("games").map { absolute(it.asJsonObject, "imgPath", "h5Link") })
        "getActivity" -> paged(p, seed.getAsJsonArray("activities").map { absolute(it.asJsonObject, "imgPath", "htmlUrl") })
        "getVersion" -> version(p["version"] ?: "")
        else -> apis.asSequence().map { it.route(api, p) }.firstOrNull { it !== NotMine }
            ?: throw Refusal(404, "未知接口 $api")
    }

    /** The parts of the api beside the session and lobby ones above, one area each. */
    val apis: List<Api> = listOf(AccountApi(this), LobbyApi(this), RoomApi(this), WalletApi(this), AgentApi(this))

    // ---- money ----

    /** One line of a member's bill: money is signed, in for a gain, out for a spending. */
    class CashLog(val member: Member, val sn: String, val cashItemCode: String, val cashItemTitle: String,
                  val beforeMoney: Double, val money: Double, val createdAt: String)

    internal val cashLogs = ArrayList<CashLog>()

    /** Moves money into (positive) or out of (negative) a member's wallet and writes the bill line. */
    internal fun book(member: Member, money: Double, code: String, title: String): CashLog {
        val log = CashLog(member, "C${nextId++}", code, title, member.wallet, money, now())
        member.wallet += money
        if (money >= 0) member.inTotal += money else member.outTotal -= money
        cashLogs.add(log)
        return log
    }

    internal fun now(): String = java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(java.util.Date())

    // ---- members ----

    private fun sendSms(telephone: String): Any {
        if (!telephone.matches(Regex("1[3-9]\\d{9}"))) throw Refusal(300, "手机号格式错误")
        val code = (100000 + random.nextInt(900000)).toString()
        smsCodes[telephone] = code
        log("SMS to $telephone: verification code $code")
        return mapOf("id" to "sms${nextId++}")
    }

    internal fun checkSms(telephone: String, code: String?) {
        if (code == null || smsCodes[telephone] != code) throw Refusal(300, "验证码错误")
        smsCodes.remove(telephone)
    }

    private fun register(p: Map<String, String>): Any {
        val telephone = p.need("telephone")
        val account = p["account"]?.takeIf { it.isNotEmpty() } ?: telephone
        val parent = members.find { it.invitationCode == p["invitationCode"] } ?: throw Refusal(300, "邀请码不存在")
        if (members.any { it.telephone == telephone }) throw Refusal(300, "该手机号已注册")
        if (members.any { it.account == account }) throw Refusal(300, "该账号已存在")
        if (!account.matches(Regex("^[0-9A-Za-z]{6,16}$"))) throw Refusal(300, "账号格式错误，长度为6到16位")
        if (p.need("password").length < 6) throw Refusal(300, "密码至少6位")
        checkSms(telephone, p["verify"])
        var code: String
        do code = (100000 + random.nextInt(900000)).toString() while (members.any { it.invitationCode == code })
        val member = Member(nextId++, account, telephone, p.need("password"), code, parent)
        members.add(member)
        return session(member)
    }

    private fun login(account: String, password: String): Any {
        val member = members.find { (it.account == account || it.telephone == account) && it.password == password }
            ?: throw Refusal(300, "账号或密码错误")
        return session(member)
    }

    private fun session(member: Member): Any {
        member.token = "t${member.id}x${Integer.toHexString(random.nextInt())}"
        return mapOf("memberId" to member.id, "account" to member.account, "token" to member.token)
    }

    /** The member the token belongs to; an unknown or missing token has expired (301). */
    internal fun member(p: Map<String, String>): Member =
        members.find { it.token.isNotEmpty() && it.token == p["token"] } ?: throw Refusal(301, "登录已过期，请重新登录")

    internal fun memberInfo(m: Member) = mapOf(
        "account" to m.account, "truename" to "", "nickname" to m.nickname, "wallet" to money(m.wallet),
        "inTotalMoney" to money(m.inTotal), "outTotalMoney" to money(m.outTotal), "parentAccount" to (m.parent?.account ?: ""),
        "rank" to 1, "childNum" to members.count { it.parent == m }, "agent" to m.agent, "avatar" to m.avatar, "sex" to m.sex,
        "area" to "", "telephone" to m.telephone, "wechat" to "", "qq" to "", "birthday" to "",
        "invitationCode" to m.invitationCode, "isFreePay" to m.isFreePay, "isOpenVoice" to m.isOpenVoice,
        "smsContent" to "邀请你加入红包大厅，邀请码${m.invitationCode}", "shareContent" to "邀请码${m.invitationCode}",
        "invitationLink" to page("invite?code=${m.invitationCode}"))

    private fun version(current: String): Any {
        val v = seed.getAsJsonObject("version")
        val newer = compareVersions(v.str("maxVersion"), current) > 0
        return mapOf("isTipsUpdate" to if (newer) 1 else 2, "isForceUpdate" to v["isForceUpdate"].asInt,
            "updateLog" to v.str("updateLog"), "downLink" to baseUrl + v.str("downLink"), "maxVersion" to v.str("maxVersion"))
    }

    // ---- rooms ----

    internal fun rooms(): List<JsonObject> = seed.getAsJsonArray("rooms").map { it.asJsonObject }

    internal fun roomRow(room: JsonObject) = mapOf("id" to room["id"].asInt, "gameCode" to room.str("gameCode"),
        "name" to room.str("name"), "icon" to "${baseUrl}img/room${room["id"].asInt}.png", "notice" to room.str("notice"),
        "remark" to room.str("remark"), "minMoney" to room["minMoney"].asFloat, "maxMoney" to room["maxMoney"].asFloat,
        "joinMinMoney" to room["joinMinMoney"].asFloat)

    // ---- socket ----

    /** Sends a push frame for room to every connected socket; each client keeps the rooms it shows. */
    fun push(room: String, data: Any) {
        val frame = gson.toJson(mapOf("act" to "push", "room" to room, "data" to data))
        sockets.forEach { it.send(frame) }
    }

    private inner class SocketListener : WebSocketListener() {
        override fun onOpen(webSocket: WebSocket, response: Response) {
            sockets.add(webSocket)
            log("socket opened")
        }

        override fun onMessage(webSocket: WebSocket, text: String) {
            frames.add(text)
            log("socket frame $text")
            val frame = JsonParser().parse(text).asJsonObject
            if (frame.str("act") == "history") {
                val room = frame.str("room")
                webSocket.send(gson.toJson(mapOf("act" to "history", "room" to room, "data" to history(room))))
            }
        }

        override fun onClosed(webSocket: WebSocket, code: Int, reason: String) {
            sockets.remove(webSocket)
        }

        override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
            sockets.remove(webSocket)
        }
    }

    /** The chat lines of each room so far, oldest first, by room name (SendRpkPush<id>). */
    internal val chats = HashMap<String, ArrayList<Any>>()

    private fun history(room: String): List<Any> = synchronized(this) { chats[room]?.toList() ?: emptyList() }

    // ---- helpers ----

    /** A plain PNG for an image path (img/<name>.png[?w=..&h=..], 200 by 200 unless given), its colour from the name. */
    private fun image(target: String): ByteArray {
        val size = { key: String -> Regex("[?&]$key=(\\d+)").find(target)?.groupValues?.get(1)?.toInt() ?: 200 }
        val image = java.awt.image.BufferedImage(size("w"), size("h"), java.awt.image.BufferedImage.TYPE_INT_RGB)
        val colour = 0x808080 or (target.substringBefore('?').hashCode() and 0x7f7f7f)
        for (x in 0 until image.width) for (y in 0 until image.height) image.setRGB(x, y, colour)
        return java.io.ByteArrayOutputStream().also { javax.imageio.ImageIO.write(image, "png", it) }.toByteArray()
    }

    internal fun page(name: String) = "${baseUrl}page/$name"

    internal fun absolute(o: JsonObject, vararg keys: String): JsonObject {
        val copy = o.deepCopy()
        keys.forEach { copy.addProperty(it, baseUrl + o.str(it)) }
        return copy
    }

    internal fun paged(p: Map<String, String>, rows: List<Any>): Any {
        val page = p["page"]?.toIntOrNull() ?: 1
        val size = p["pageSize"]?.toIntOrNull() ?: 15
        return mapOf("page" to page, "pageSize" to size, "total" to rows.size,
            "data" to rows.drop((page - 1) * size).take(size))
    }

    internal fun money(v: Double) = String.format("%.2f", v)

    internal fun Map<String, String>.need(key: String) = this[key] ?: throw Refusal(300, "缺少参数 $key")

    internal fun JsonObject.str(key: String): String = this[key].asString

    companion object {
        /**
         * The one backend of this JVM, started on first use; it points the app at itself through the
         * settings ServerConfig reads, so this must come before the app first uses ServerConfig.
         */
        val shared: Backend by lazy {
            val backend = Backend().start()
            System.setProperty("redpacket.baseUrl", backend.baseUrl)
            System.setProperty("redpacket.socketUrl", backend.socketUrl)
            backend
        }

        fun compareVersions(a: String, b: String): Int {
            val x = a.split('.').map { it.toIntOrNull() ?: 0 }
            val y = b.split('.').map { it.toIntOrNull() ?: 0 }
            for (i in 0 until maxOf(x.size, y.size)) {
                val d = x.getOrElse(i) { 0 } - y.getOrElse(i) { 0 }
                if (d != 0) return d
            }
            return 0
        }
    }
}
