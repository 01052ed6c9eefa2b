// Part of the stand-in backend (see Backend.kt): rooms and red packets (api/joinGameRoom, SendOutRedPacket, RobRedPacket, ...).
package backend

class RoomApi(backend: Backend) : Backend.Api(backend) {

    override fun route(api: String, p: Map<String, String>): Any? = when (api) {
        else -> Backend.NotMine
    }
}
