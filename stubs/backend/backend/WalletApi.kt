// Part of the stand-in backend (see Backend.kt): deposits, withdrawals, bank cards and bills.
package backend

class WalletApi(backend: Backend) : Backend.Api(backend) {

    override fun route(api: String, p: Map<String, String>): Any? = when (api) {
        else -> Backend.NotMine
    }
}
