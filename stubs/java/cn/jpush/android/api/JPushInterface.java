// Stand-in for JPush's JPushInterface: init gives the device a registration id, kept in SharedPreferences.
package cn.jpush.android.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.UUID;

public class JPushInterface {
    private static boolean debugMode;

    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    public static void init(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("jpush", Context.MODE_PRIVATE);
        String id = prefs.getString("registration_id", null);
        if (id == null) {
            // Made locally at random, unlike JPush, whose registration id comes from its server.
            id = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("registration_id", id).apply();
        }
        if (debugMode) Log.d("JPush", "registration id " + id);
    }
}
