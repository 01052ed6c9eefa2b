// Stand-in for the zhangke WebSocket client 2.x (com.zhangke.websocket, 0xZhangKe/WebSocketDemo;
// not served by any registry): the WebSocketManager that g.a()
// returns (callers never name the type). It hands on to OkHttp's WebSocket: a() start connects to
// the setting's URL, a(String) send, a(c_2) addListener, b(c_2) removeListener. Listeners hear
// every event on the main thread. After a failed connect or a lost connection it tries again
// after the setting's reconnect frequency in seconds; a send while not connected is reported to
// the listeners as a send-data error.
package com.zhangke.websocket;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.zhangke.websocket.c.b_2;

import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okio.ByteString;

public final class WebSocketManager {
    private final Handler mainThread = new Handler(Looper.getMainLooper());
    private final CopyOnWriteArrayList<c_2> listeners = new CopyOnWriteArrayList<>();
    private final Runnable reconnect = this::connect;
    private i setting;
    private OkHttpClient client;
    private WebSocket socket;
    private boolean connected;
    private boolean started;

    WebSocketManager(i setting) {
        this.setting = setting;
    }

    synchronized void setSetting(i newSetting) {
        setting = newSetting;
        client = null;
        if (socket != null) {
            socket.cancel();
            socket = null;
            connected = false;
        }
    }

    /** start(): connects, and keeps reconnecting after failures. */
    public void a() {
        synchronized (this) {
            started = true;
        }
        connect();
    }

    /** send(text). */
    public void a(String text) {
        boolean sent;
        synchronized (this) {
            sent = connected && socket != null && socket.send(text);
        }
        if (!sent) {
            final b_2 error = new b_2(text, "not connected");
            post(() -> {
                for (c_2 listener : listeners) {
                    listener.a(error);
                }
            });
        }
    }

    /** addListener(listener); a listener already added is not added twice. */
    public void a(c_2 listener) {
        listeners.addIfAbsent(listener);
    }

    /** removeListener(listener). */
    public void b(c_2 listener) {
        listeners.remove(listener);
    }

    synchronized void networkAvailable() {
        if (started && socket == null && setting.reconnectWithNetworkChanged) {
            mainThread.removeCallbacks(reconnect);
            connect();
        }
    }

    private synchronized void connect() {
        if (!started || socket != null) {
            return;
        }
        if (TextUtils.isEmpty(setting.connectUrl)) {
            final Throwable cause = new IllegalStateException("no connect URL set");
            post(() -> {
                for (c_2 listener : listeners) {
                    listener.a(cause);
                }
            });
            return;
        }
        if (client == null) {
            client = new OkHttpClient.Builder()
                    .connectTimeout(setting.connectTimeout, TimeUnit.MILLISECONDS)
                    .pingInterval(setting.connectionLostTimeout, TimeUnit.SECONDS)
                    .build();
        }
        Request request;
        try {
            request = new Request.Builder().url(setting.connectUrl).build();
        } catch (IllegalArgumentException e) {
            post(() -> {
                for (c_2 listener : listeners) {
                    listener.a(e);
                }
            });
            return;
        }
        socket = client.newWebSocket(request, new Events());
    }

    private synchronized void dropped(WebSocket webSocket, final Throwable cause) {
        if (webSocket != socket) {
            return;
        }
        final boolean wasConnected = connected;
        socket = null;
        connected = false;
        post(() -> {
            for (c_2 listener : listeners) {
                if (wasConnected) {
                    listener.b();
                } else {
                    listener.a(cause);
                }
            }
        });
        if (started && setting.reconnectFrequency > 0) {
            mainThread.removeCallbacks(reconnect);
            mainThread.postDelayed(reconnect, setting.reconnectFrequency * 1000L);
        }
    }

    private void post(Runnable event) {
        mainThread.post(event);
    }

    private final class Events extends WebSocketListener {
        @Override
        public void onOpen(WebSocket webSocket, Response response) {
            synchronized (WebSocketManager.this) {
                if (webSocket != socket) {
                    return;
                }
                connected = true;
            }
            post(() -> {
                for (c_2 listener : listeners) {
                    listener.a();
                }
            });
        }

        @Override
        public void onMessage(WebSocket webSocket, final String text) {
            post(() -> {
                for (c_2 listener : listeners) {
                    listener.a(text, null);
                }
            });
        }

        @Override
        public void onMessage(WebSocket webSocket, final ByteString bytes) {
            post(() -> {
                for (c_2 listener : listeners) {
                    listener.a(bytes.asByteBuffer(), null);
                }
            });
        }

        @Override
        public void onClosing(WebSocket webSocket, int code, String reason) {
            webSocket.close(code, null);
        }

        @Override
        public void onClosed(WebSocket webSocket, int code, String reason) {
            dropped(webSocket, new IllegalStateException("closed: " + code + " " + reason));
        }

        @Override
        public void onFailure(WebSocket webSocket, Throwable t, Response response) {
            dropped(webSocket, t);
        }
    }
}
