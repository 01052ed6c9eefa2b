// Stand-in for the zhangke WebSocket client 2.x (com.zhangke.websocket, 0xZhangKe/WebSocketDemo;
// not served by any registry): where and how the manager connects. setConnectTimeout takes
// milliseconds, setConnectionLostTimeout seconds (the ping interval; a connection that misses its
// pong is lost), setReconnectFrequency the seconds to wait before each reconnect (0 = none).
package com.zhangke.websocket;

public class WebSocketSetting {
    String connectUrl;
    int connectTimeout = 10_000;
    int connectionLostTimeout = 60;
    int reconnectFrequency = 5;
    boolean reconnectWithNetworkChanged;

    public void setConnectUrl(String url) {
        connectUrl = url;
    }

    public void setConnectTimeout(int milliseconds) {
        connectTimeout = milliseconds;
    }

    public void setConnectionLostTimeout(int seconds) {
        connectionLostTimeout = seconds;
    }

    public void setReconnectFrequency(int seconds) {
        reconnectFrequency = seconds;
    }

    public void setReconnectWithNetworkChanged(boolean reconnect) {
        reconnectWithNetworkChanged = reconnect;
    }
}
