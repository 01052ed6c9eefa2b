// Stand-in for the JPush Android SDK's JCommonService (cn.jpush.android.service; not served by any
// registry). The app's jpush/RedPacketService extends it so the push SDK could keep its connection
// in the app's process. No push connection is rebuilt here: the service runs and binds nothing.
package cn.jpush.android.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class JCommonService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
