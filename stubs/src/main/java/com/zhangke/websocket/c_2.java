// Stand-in for the zhangke WebSocket client 2.x (com.zhangke.websocket, 0xZhangKe/WebSocketDemo;
// not served by any registry). c_2 is SimpleListener by its mangled name:
// a socket listener whose callbacks all do nothing until overridden, and which the manager calls on
// the main thread: a() onConnected, a(Throwable) onConnectFailed, b() onDisconnect,
// a(c.b_2) onSendDataError, a(String, T) and a(ByteBuffer, T) onMessage (T is the parsed form the
// library can attach; here it is always null).
package com.zhangke.websocket;

import com.zhangke.websocket.c.b_2;

import java.nio.ByteBuffer;

public abstract class c_2 {

    public void a() {
    }

    public void a(Throwable cause) {
    }

    public void b() {
    }

    public void a(b_2 errorResponse) {
    }

    public <T> void a(String message, T data) {
    }

    public <T> void a(ByteBuffer bytes, T data) {
    }
}
