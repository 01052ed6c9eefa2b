// Stand-in for the zhangke WebSocket client 2.x (com.zhangke.websocket, 0xZhangKe/WebSocketDemo;
// not served by any registry): the WebSocketManager that WebSocketHandler.getDefault() returns
// (callers never name the type). It hands on to OkHttp's WebSocket: start() connects to the
// setting's URL. Listeners hear every event on the main thread. After a failed connect or a lost
// connection it tries again after the setting's reconnect frequency in seconds; a send while not
// connected is reported to the listeners as a send-data error.
package com.zhangke.websocket;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.zhangke.websocket.response.ErrorResponse;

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
    private final CopyOnWriteArrayList<SimpleListener> listeners = new CopyOnWriteArrayList<>();
    private final Runnable reconnect = this::connect;
    private WebSocketSetting setting;
    private OkHttpClient client;
    private WebSocket socket;
    private boolean connected;
    private boolean started;

    WebSocketManager(WebSocketSetting setting) {
        this.setting = setting;
    }

    synchronized void setSetting(WebSocketSetting newSetting) {
        setting = newSetting;
        client = null;
        if (socket != null) {
            socket.cancel();
            socket = null;
            connected = false;
        }
    }

    /** Connects, and keeps reconnecting after failures. */
    public void start() {
        synchronized (this) {
            started = true;
        }
        connect();
    }

    public void send(String text) {
        boolean sent;
        synchronized (this) {
            sent = connected && socket != null && socket.send(text);
        }
        if (!sent) {
            final ErrorResponse error = new ErrorResponse(text, "not connected");
            post(() -> {
                for (SimpleListener listener : listeners) {
                    listener.onSendDataError(error);
                }
            });
        }
    }

    /** A listener already added is not added twice. */
    public void addListener(SimpleListener listener) {
        listeners.addIfAbsent(listener);
    }

    public void removeListener(SimpleListener listener) {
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
                for (SimpleListener listener : listeners) {
                    listener.onConnectFailed(cause);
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
                for (SimpleListener listener : listeners) {
                    listener.onConnectFailed(e);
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
            for (SimpleListener listener : listeners) {
                if (wasConnected) {
                    listener.onDisconnect();
                } else {
                    listener.onConnectFailed(cause);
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
                for (SimpleListener listener : listeners) {
                    listener.onConnected();
                }
            });
        }

        @Override
        public void onMessage(WebSocket webSocket, final String text) {
            post(() -> {
                for (SimpleListener listener : listeners) {
                    listener.onMessage(text, null);
                }
            });
        }

        @Override
        public void onMessage(WebSocket webSocket, final ByteString bytes) {
            post(() -> {
                for (SimpleListener listener : listeners) {
                    listener.onMessage(bytes.asByteBuffer(), null);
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
