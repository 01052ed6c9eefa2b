// Stand-in for the zhangke WebSocket client 2.x (com.zhangke.websocket, 0xZhangKe/WebSocketDemo;
// not served by any registry). i is WebSocketSetting by its mangled name:
// a(String) setConnectUrl, c(int) setConnectTimeout in milliseconds, a(int)
// setConnectionLostTimeout in seconds (the ping interval; a connection that misses its pong is
// lost), b(int) setReconnectFrequency (here the seconds to wait before each reconnect; 0 = none),
// a(boolean) setReconnectWithNetworkChanged.
package com.zhangke.websocket;

public class i {
    String connectUrl;
    int connectTimeout = 10_000;
    int connectionLostTimeout = 60;
    int reconnectFrequency = 5;
    boolean reconnectWithNetworkChanged;

    public void a(String url) {
        connectUrl = url;
    }

    public void c(int milliseconds) {
        connectTimeout = milliseconds;
    }

    public void a(int seconds) {
        connectionLostTimeout = seconds;
    }

    public void b(int seconds) {
        reconnectFrequency = seconds;
    }

    public void a(boolean reconnect) {
        reconnectWithNetworkChanged = reconnect;
    }
}
