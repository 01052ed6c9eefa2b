// Part of the stand-in backend (see Backend.kt): account, profile and settings (api/reLoginPass, upPayPass, upMemberInfo, uploadImg, logout, ...).
package backend

class AccountApi(backend: Backend) : Backend.Api(backend) {

    override fun route(api: String, p: Map<String, String>): Any? = when (api) {
        else -> Backend.NotMine
    }
}
