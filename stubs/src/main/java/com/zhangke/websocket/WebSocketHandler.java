// Stand-in for the zhangke WebSocket client 2.x (com.zhangke.websocket, 0xZhangKe/WebSocketDemo;
// not served by any registry): getDefault() is the one manager (made empty on first use if init
// has not run yet), init(setting) gives that manager its setting and returns it, and
// registerNetworkChangedReceiver(context) lets the manager reconnect when the network comes back.
package com.zhangke.websocket;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public final class WebSocketHandler {
    private static WebSocketManager manager;
    private static boolean receiverRegistered;

    private WebSocketHandler() {
    }

    public static synchronized WebSocketManager getDefault() {
        if (manager == null) {
            manager = new WebSocketManager(new WebSocketSetting());
        }
        return manager;
    }

    public static synchronized WebSocketManager init(WebSocketSetting setting) {
        getDefault().setSetting(setting);
        return manager;
    }

    @SuppressWarnings("deprecation")
    public static synchronized void registerNetworkChangedReceiver(Context context) {
        if (receiverRegistered) {
            return;
        }
        receiverRegistered = true;
        context.getApplicationContext().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                try {
                    ConnectivityManager connectivity =
                            (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                    NetworkInfo network = connectivity == null ? null : connectivity.getActiveNetworkInfo();
                    if (network != null && network.isConnected()) {
                        getDefault().networkAvailable();
                    }
                } catch (SecurityException e) {
                    // Without ACCESS_NETWORK_STATE the network cannot be read; keep the timer retries.
                }
            }
        }, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }
}
