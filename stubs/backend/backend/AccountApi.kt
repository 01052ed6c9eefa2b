// Part of the stand-in backend (see Backend.kt): account, profile and settings (api/reLoginPass,
// upPayPass, upMemberInfo, uploadImg, logout), and the pay-password check the paying areas share.
package backend

import backend.Backend.Member
import backend.Backend.Refusal

class AccountApi(backend: Backend) : Backend.Api(backend) {

    override fun route(api: String, p: Map<String, String>): Any? = when (api) {
        "reLoginPass" -> resetLoginPassword(p)
        "upPayPass" -> setPayPassword(p)
        "upMemberInfo" -> updateMember(p)
        "uploadImg" -> upload(p)
        "logout" -> logout(p)
        else -> Backend.NotMine
    }

    /** A new login password for the member of the telephone, proven by the SMS code sent to it. */
    private fun resetLoginPassword(p: Map<String, String>): Any = with(backend) {
        val telephone = p.need("telephone")
        val member = members.find { it.telephone == telephone } ?: throw Refusal(300, "该手机号未注册")
        val password = newPassword(p, 6)
        checkSms(telephone, p["verify"])
        member.password = password
        mapOf("token" to member.token)
    }

    private fun setPayPassword(p: Map<String, String>): Any = with(backend) {
        val member = member(p)
        val password = newPassword(p, 6)
        if (!password.matches(Regex("\\d{6}"))) throw Refusal(300, "支付密码为6位数字")
        checkSms(member.telephone, p["verify"])
        member.payPassword = password
        mapOf("token" to member.token)
    }

    private fun newPassword(p: Map<String, String>, min: Int): String = with(backend) {
        val password = p.need("newPass")
        if (password != p.need("renewPass")) throw Refusal(300, "两次输入的密码不一致")
        if (password.length < min) throw Refusal(300, "密码至少${min}位")
        password
    }

    /** Changes the fields the request carries; an empty avatar keeps the one there is. */
    private fun updateMember(p: Map<String, String>): Any {
        val member = backend.member(p)
        p["nickname"]?.let { if (it.length < 2) throw Refusal(300, "昵称至少2个字符") }
        val sex = p["sex"]?.let { flag(it, "性别") }
        val voice = p["isOpenVoice"]?.let { flag(it, "声音设置") }
        val freePay = p["isFreePay"]?.let { flag(it, "免密支付设置") }
        p["nickname"]?.let { member.nickname = it }
        p["avatar"]?.takeIf { it.isNotEmpty() }?.let { member.avatar = it }
        sex?.let { member.sex = it }
        voice?.let { member.isOpenVoice = it }
        freePay?.let { member.isFreePay = it }
        return mapOf("username" to member.account)
    }

    private fun flag(value: String, name: String): Int =
        value.toIntOrNull()?.takeIf { it == 1 || it == 2 } ?: throw Refusal(300, "${name}错误")

    /** Keeps the multipart part "file" and serves it back from the URL it answers. */
    private fun upload(p: Map<String, String>): Any {
        val member = backend.member(p)
        val boundary = backend.requestType.substringAfter("boundary=", "").trim('"')
        val body = String(backend.requestBody, Charsets.ISO_8859_1)
        val part = body.split("--$boundary").firstOrNull { boundary.isNotEmpty() && it.contains("name=\"file\"") }
            ?: throw Refusal(300, "请选择要上传的图片")
        val head = part.substringBefore("\r\n\r\n")
        val data = part.substringAfter("\r\n\r\n").removeSuffix("\r\n").toByteArray(Charsets.ISO_8859_1)
        if (data.isEmpty()) throw Refusal(300, "请选择要上传的图片")
        val name = Regex("filename=\"([^\"]*)\"").find(head)?.groupValues?.get(1) ?: ""
        val ext = name.substringAfterLast('.', "").lowercase().ifEmpty { "bin" }
        val type = when (ext) {
            "png" -> "image/png"
            "jpg", "jpeg" -> "image/jpeg"
            "gif" -> "image/gif"
            "webp" -> "image/webp"
            else -> Regex("Content-Type: *(\\S+)", RegexOption.IGNORE_CASE).find(head)?.groupValues?.get(1) ?: "application/octet-stream"
        }
        val path = "upload/${member.id}-${backend.nextId++}.$ext"
        backend.files[path] = type to data
        return mapOf("url" to backend.baseUrl + path)
    }

    private fun logout(p: Map<String, String>): Any {
        backend.member(p).token = ""
        return "已退出登录"
    }
}

/**
 * The pay-password check of every payment (for the room, wallet and agent areas): 101 when the
 * member has set none, 102 when the request's "paypassword" is missing or wrong. With
 * password-free pay on (isFreePay 1) a member who has set one is not asked.
 */
internal fun Backend.checkPayPassword(member: Member, p: Map<String, String>) {
    val set = member.payPassword ?: throw Refusal(101, "请先设置支付密码")
    if (member.isFreePay == 1) return
    val given = p["paypassword"]
    if (given.isNullOrEmpty()) throw Refusal(102, "请输入支付密码")
    if (given != set) throw Refusal(300, "支付密码错误")
}

/**
 * Publishes a release, as the platform's staff would: the version api then offers it (a test's
 * own call). Returns the release it replaced, in the same form, so it can be put back.
 */
fun Backend.publishVersion(maxVersion: String, forced: Boolean, updateLog: String): Triple<String, Boolean, String> =
    synchronized(this) {
        val v = seed.getAsJsonObject("version")
        val before = Triple(v.str("maxVersion"), v["isForceUpdate"].asInt == 1, v.str("updateLog"))
        v.addProperty("maxVersion", maxVersion)
        v.addProperty("isForceUpdate", if (forced) 1 else 2)
        v.addProperty("updateLog", updateLog)
        before
    }
