// Stand-in for GeTui's PushManager: initialize gives the device a client id (kept in SharedPreferences) and hands
// it to the app's GTIntentService named in the manifest; sendFeedbackMessage records the action per task and message.
package com.igexin.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;

import java.util.UUID;

public class PushManager {
    private static final PushManager INSTANCE = new PushManager();

    public static PushManager getInstance() {
        return INSTANCE;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("getui", Context.MODE_PRIVATE);
    }

    public void initialize(Context context) {
        String clientId = prefs(context).getString("clientid", null);
        if (clientId == null) {
            // Made locally at random, whereas a real GeTui client id is assigned by GeTui's
            // servers.
            clientId = UUID.randomUUID().toString().replace("-", "");
            prefs(context).edit().putString("clientid", clientId).apply();
        }
        ServiceInfo[] services;
        try {
            services = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SERVICES).services;
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
        if (services != null) for (ServiceInfo s : services) {
            try {
                if (!GTIntentService.class.isAssignableFrom(Class.forName(s.name, false, context.getClassLoader()))) continue;
            } catch (ClassNotFoundException e) {
                continue;
            }
            context.startService(new Intent().setClassName(context, s.name).putExtra("event", "clientid").putExtra("clientid", clientId));
        }
    }

    public boolean sendFeedbackMessage(Context context, String taskId, String messageId, int actionId) {
        // Only stored on the device and always true, whereas GeTui sends this feedback to its
        // servers.
        prefs(context).edit().putInt("feedback_" + taskId + "_" + messageId, actionId).apply();
        return true;
    }
}
