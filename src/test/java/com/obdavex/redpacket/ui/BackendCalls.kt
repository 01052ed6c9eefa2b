// The job tests' own calls of the stand-in backend: members registered through its rules, its api
// called as the app calls it, money paid in through its payment service, and a list loading more
// while the app's api line is down.
package com.obdavex.redpacket.ui

import android.support.v7.widget.RecyclerView
import backend.Backend
import backend.WalletApi
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.obdavex.redpacket.utils.PreferenceUtils
import host.Screens
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import org.robolectric.RuntimeEnvironment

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

/** The list's row counts: shown, after loading more while the app's api line is down, and once it is back. */
fun rowsWhileTheLineIsDownThenBack(screens: Screens, list: String): List<Int> {
    val app = RuntimeEnvironment.getApplication()
    val rows = (screens.find(list) as RecyclerView).adapter!!
    val counts = mutableListOf(rows.itemCount)
    val line = PreferenceUtils.get(app, "key_preference_line_on_address", "").toString()
    PreferenceUtils.put(app, "key_preference_line_on_address", "http://127.0.0.1:1/") // the line is down
    repeat(3) { screens.drag(list, 0f, -300f).waitFor(0.5) }
    counts += rows.itemCount
    PreferenceUtils.put(app, "key_preference_line_on_address", line)
    repeat(3) { screens.drag(list, 0f, -300f).waitFor(0.5) }
    counts += rows.itemCount
    return counts
}
