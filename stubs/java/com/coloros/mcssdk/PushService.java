// Stand-in for OPPO push's PushService: turns what a push brings into the app's callbacks. The start intent's
// "type" extra picks one: app (an app message, processMessage(Context, AppMessage)) or data (a pass-through message,
// processMessage(Context, SptDataMessage)), each with its "content".
package com.coloros.mcssdk;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.coloros.mcssdk.mode.AppMessage;
import com.coloros.mcssdk.mode.SptDataMessage;

public class PushService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String content = intent.getStringExtra("content");
            if ("app".equals(intent.getStringExtra("type"))) processMessage(this, new AppMessage(content));
            else if ("data".equals(intent.getStringExtra("type"))) processMessage(this, new SptDataMessage(content));
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    // The app's overrides do the work; by default a message needs nothing more.
    public void processMessage(Context context, AppMessage message) {
    }

    public void processMessage(Context context, SptDataMessage message) {
    }
}
