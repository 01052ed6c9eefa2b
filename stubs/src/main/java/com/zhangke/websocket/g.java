// Stand-in for the zhangke WebSocket client 2.x (com.zhangke.websocket, 0xZhangKe/WebSocketDemo;
// not served by any registry). g is WebSocketHandler by its mangled
// name: a() getDefault, the one manager (made empty on first use if init has not run yet),
// a(i) init(setting), which gives that manager its setting and returns it, and a(Context)
// registerNetworkChangedReceiver, which lets the manager reconnect when the network comes back.
package com.zhangke.websocket;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public final class g {
    private static WebSocketManager manager;
    private static boolean receiverRegistered;

    private g() {
    }

    public static synchronized WebSocketManager a() {
        if (manager == null) {
            manager = new WebSocketManager(new i());
        }
        return manager;
    }

    public static synchronized WebSocketManager a(i setting) {
        a().setSetting(setting);
        return manager;
    }

    @SuppressWarnings("deprecation")
    public static synchronized void a(Context context) {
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
                        a().networkAvailable();
                    }
                } catch (SecurityException e) {
                    // Without ACCESS_NETWORK_STATE the network cannot be read; keep the timer retries.
                }
            }
        }, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }
}
