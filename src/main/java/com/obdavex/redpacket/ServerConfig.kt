/*
 * Chooses the server's HTTP base URL and WebSocket URL once, when the object is first used. The
 * debug flag picks one of two built-in pairs, and JVM system properties can then replace either
 * value. The getters only read the values stored at that point.
 */
package com.obdavex.redpacket

object ServerConfig {

    /**
     *  设置调试模式
     */
    private var debug = false;

    private var baseUrl: String;
    private var socketUrl: String;

    /**
     * Property initializers and init blocks run in source order, so debug is already set here. If
     * a system property is absent, the elvis operator keeps the built-in value picked above.
     */
    init {
        if (!debug) {
            baseUrl = "https://www.server.example/";
            socketUrl = "ws://203.0.113.10:9501";
        } else {
            baseUrl = "http://192.168.0.11/";
            socketUrl = "ws://dev.server.example:9501";
        }
        // The settings redpacket.baseUrl and redpacket.socketUrl point the app at another server.
        baseUrl = System.getProperty("redpacket.baseUrl") ?: baseUrl
        socketUrl = System.getProperty("redpacket.socketUrl") ?: socketUrl
    }

    fun isDebug(): Boolean {
        return debug;
    }

    fun getBaseUrl(): String {
        return baseUrl;
    }

    fun getSocketUrl(): String {
        return socketUrl;

    }

}
