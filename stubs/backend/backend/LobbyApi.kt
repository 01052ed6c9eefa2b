// Part of the stand-in backend (see Backend.kt): the lobby's pages, the contacts upload and the system push.
package backend

class LobbyApi(backend: Backend) : Backend.Api(backend) {

    override fun route(api: String, p: Map<String, String>): Any? = when (api) {
        else -> Backend.NotMine
    }
}
