// Stand-in for OPPO push's PushService: turns what a push brings into the app's callbacks. The start intent's
// "type" extra picks one: app (an app message, samuel(Context, ua)) or data (a pass-through message,
// samuel(Context, ug)), each with its "content".
package com.coloros.mcssdk;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import unnamed.ua;
import unnamed.ug;

public class PushService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String content = intent.getStringExtra("content");
            if ("app".equals(intent.getStringExtra("type"))) samuel(this, new ua(content));
            else if ("data".equals(intent.getStringExtra("type"))) samuel(this, new ug(content));
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    // The app's overrides do the work; by default a message needs nothing more.
    public void samuel(Context context, ua message) {
    }

    public void samuel(Context context, ug message) {
    }
}
