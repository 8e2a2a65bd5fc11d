// Stand-in for Xiaomi push's MiPushClient: registerPush gives the device a reg id (kept in SharedPreferences) and
// reports it to the app's PushMessageReceiver as the "register" command result.
package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Collections;
import java.util.UUID;

public class MiPushClient {
    public static void registerPush(Context context, String appId, String appKey) {
        SharedPreferences prefs = context.getSharedPreferences("mipush", Context.MODE_PRIVATE);
        String regId = prefs.getString("regid", null);
        if (regId == null) {
            // The reg id is a random UUID made on the device, unlike Xiaomi push, whose reg id
            // comes from its servers.
            regId = UUID.randomUUID().toString();
            prefs.edit().putString("regid", regId).apply();
        }
        context.sendBroadcast(new Intent("com.xiaomi.mipush.RECEIVE_MESSAGE").setPackage(context.getPackageName())
                .putExtra("kind", "command").putExtra("command", "register").putExtra("result_code", 0L)
                .putStringArrayListExtra("arguments", new ArrayList<>(Collections.singletonList(regId))));
    }
}
