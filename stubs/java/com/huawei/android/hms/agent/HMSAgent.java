// Stand-in for Huawei HMS agent: connect succeeds when HMS Core (com.huawei.hwid) is installed; Push.getToken
// gives the device a token (kept in SharedPreferences) and broadcasts it to the app's PushReceiver.
package com.huawei.android.hms.agent;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import com.huawei.android.hms.agent.common.handler.ConnectHandler;
import com.huawei.android.hms.agent.push.handler.GetTokenHandler;
import com.huawei.hms.support.api.push.PushReceiver;

import java.util.UUID;

public class HMSAgent {
    public static final int CONNECT_FAILED = -1;
    private static Context appContext;

    public static void connect(Activity activity, ConnectHandler handler) {
        try {
            activity.getPackageManager().getPackageInfo("com.huawei.hwid", 0);
            appContext = activity.getApplicationContext();
            handler.onConnect(0);
        } catch (PackageManager.NameNotFoundException e) {
            handler.onConnect(CONNECT_FAILED);
        }
    }

    public static class Push {
        public static void getToken(GetTokenHandler handler) {
            if (appContext == null) {
                handler.onResult(CONNECT_FAILED);
                return;
            }
            SharedPreferences prefs = appContext.getSharedPreferences("hms_push", Context.MODE_PRIVATE);
            String token = prefs.getString("token", null);
            if (token == null) {
                // Made locally at random, whereas a real HMS push token is issued by Huawei's push
                // service.
                token = UUID.randomUUID().toString().replace("-", "");
                prefs.edit().putString("token", token).apply();
            }
            appContext.sendBroadcast(new Intent(PushReceiver.ACTION_TOKEN).setPackage(appContext.getPackageName()).putExtra("token", token));
            handler.onResult(0);
        }
    }
}
