// The job tests' own calls of the stand-in backend: members registered through its rules, its api
// called as the app calls it, and money paid in through its payment service.
package com.obdavex.redpacket.ui

import backend.Backend
import backend.WalletApi
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody

/** Registers a member through the backend's own rules (SMS code, invitation code), booking the wallet's money if given. */
fun member(phone: String, account: String, password: String = "secret123", invitationCode: String = "100001",
           wallet: Double = 0.0): Backend.Member {
    val backend = Backend.shared
    call("sendSms", "telephone" to phone)
    call("register", "telephone" to phone, "account" to account, "password" to password,
        "invitationCode" to invitationCode, "verify" to backend.smsCode(phone)!!)
    val member = backend.members.first { it.telephone == phone }
    if (wallet > 0) backend.book(member, wallet, "TEST_FUND", "充值")
    return member
}

/** Posts to the backend's api as the app does. */
fun call(api: String, vararg params: Pair<String, String>): JsonObject {
    val body = RequestBody.create(MediaType.parse("application/json"), Gson().toJson(mapOf(*params)))
    return fetch(Request.Builder().url(Backend.shared.baseUrl + "api/" + api).post(body).build())
}

fun fetch(request: Request): JsonObject =
    OkHttpClient().newCall(request).execute().use { JsonParser().parse(it.body()!!.string()).asJsonObject }

/** Money in through the payment service: the pay page opens an order, the service pays it. */
fun fund(member: Backend.Member, money: Int) {
    val page = fetch(Request.Builder().url("${Backend.shared.baseUrl}api/pay?paycode=alipay_h5&money=$money&token=${member.token}").build())
    Backend.shared.apis.filterIsInstance<WalletApi>().single().markPaid(page["data"].asJsonObject["orderSn"].asString)
}
