// Part of the stand-in backend (see Backend.kt): the agent centre, its reports, downline and shares.
package backend

class AgentApi(backend: Backend) : Backend.Api(backend) {

    override fun route(api: String, p: Map<String, String>): Any? = when (api) {
        else -> Backend.NotMine
    }
}
