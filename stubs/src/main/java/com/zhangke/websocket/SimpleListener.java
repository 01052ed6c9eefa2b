// Stand-in for the zhangke WebSocket client 2.x (com.zhangke.websocket, 0xZhangKe/WebSocketDemo;
// not served by any registry): a socket listener whose callbacks all do nothing until overridden,
// and which the manager calls on the main thread. In onMessage, T is the parsed form the library
// can attach; here it is always null.
package com.zhangke.websocket;

import com.zhangke.websocket.response.ErrorResponse;

import java.nio.ByteBuffer;

public abstract class SimpleListener {

    public void onConnected() {
    }

    public void onConnectFailed(Throwable cause) {
    }

    public void onDisconnect() {
    }

    public void onSendDataError(ErrorResponse errorResponse) {
    }

    public <T> void onMessage(String message, T data) {
    }

    public <T> void onMessage(ByteBuffer bytes, T data) {
    }
}
