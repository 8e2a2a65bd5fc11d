// Stand-in for Meizu push's PushManager: register gives the device a push id (kept in SharedPreferences) and
// reports it to the app's MzPushMessageReceiver.
package com.meizu.cloud.pushsdk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

public class PushManager {
    public static void register(Context context, String appId, String appKey) {
        SharedPreferences prefs = context.getSharedPreferences("mzpush", Context.MODE_PRIVATE);
        String pushId = prefs.getString("pushid", null);
        if (pushId == null) {
            // Made locally, with appId and appKey ignored, whereas Meizu issues push ids from its
            // server.
            pushId = UUID.randomUUID().toString();
            prefs.edit().putString("pushid", pushId).apply();
        }
        context.sendBroadcast(new Intent("com.meizu.flyme.push.intent.MESSAGE").setPackage(context.getPackageName())
                .putExtra("method", "register").putExtra("push_id", pushId));
    }
}
