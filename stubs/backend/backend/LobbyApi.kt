// Part of the stand-in backend (see Backend.kt): the lobby's pages, the contacts upload and the system push.
// The lobby's lists themselves (banners, notices, hot rooms, games, activities) are answered by the
// core from seed.json; the operator's system push is Backend.push (POST /admin/push on loopback).
package backend

import com.google.gson.JsonParser

class LobbyApi(backend: Backend) : Backend.Api(backend) {

    override fun route(api: String, p: Map<String, String>): Any? = when (api) {
        "uploadContact" -> { backend.member(p); uploadContact(p["body"] ?: "[]") }
        else -> Backend.NotMine
    }

    /** The uploaded contacts ([{"telephone": ...}]) whose telephone belongs to a member. */
    private fun uploadContact(body: String): Any {
        val telephones = JsonParser().parse(body).asJsonArray.map { it.asJsonObject["telephone"].asString }.distinct()
        val known = backend.members.map { it.telephone }.toSet()
        return telephones.filter { it in known }.map { mapOf("telephone" to it) }
    }
}
