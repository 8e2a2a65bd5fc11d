/*
 * Handles Huawei push callbacks. A new token is stored as push channel 3, and pass-through
 * messages are only decoded and logged. A notification open or button click becomes a launch of
 * TransferActivity. On a click the notification is cancelled by id, the first element of the
 * pushMsg JSON array is parsed into PushMessageInfo, and the activity receives that object plus a
 * scene flag that tells whether the app was in the foreground. The superclass onEvent runs after
 * this handling for every event.
 */
package com.tornetra.animal_elimination.push.revicer;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.huawei.hms.support.api.push.PushReceiver;
import com.tornetra.animal_elimination.AppContext;
import com.tornetra.animal_elimination.push.bean.PushIdBean;
import com.tornetra.animal_elimination.push.bean.PushMessageInfo;
import com.tornetra.animal_elimination.ui.activity.TransferActivity;

import org.json.JSONArray;
import org.json.JSONException;

import com.tornetra.animal_elimination.push.LogUtil;
import com.tornetra.animal_elimination.push.PushUtil;

public class HuaweiPushRevicer extends PushReceiver {
    public static final String TAG = "HuaweiPushRevicer";

    public static final String ACTION_UPDATE_TOKEN = "action.updateToken";
    public static final String ACTION_UPDATE_UI = "action.updateUI";


    @Override
    public void onToken(Context context, String token, Bundle extras) {
       LogUtil.log("*** 华为推送token = "  + token);
       // A token equal to the stored push id means nothing changed, so neither AppContext nor the
       // saved id is rewritten.
       if (TextUtils.equals(token, AppContext.instance.getPushId())) {
           return;
       }
       // push channel 3: Huawei
       AppContext.instance.setPushId(new PushIdBean(3,token));
       PushUtil.savePushId(3,token);
    }

    @Override
    public void onPushState(Context context, boolean b) {

    }

    @Override
    public boolean onPushMsg(Context context, byte[] msg, Bundle bundle) {
        try {
            // The decoded text is only logged; no handling of the message happens on this path.
            String content = new String(msg, "UTF-8");
            Log.w(TAG, "-------Receive a Push pass-by message： " + content);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public void onEvent(Context context, Event event, Bundle extras) {
        if (Event.NOTIFICATION_OPENED.equals(event) || Event.NOTIFICATION_CLICK_BTN.equals(event)) {
            // 0 is the default when the extra is absent, and in that case no cancel is attempted.
            int notifyId = extras.getInt("pushNotifyId", 0);
            if (0 != notifyId) {
                NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                if (manager != null) {
                    manager.cancel(notifyId);
                }
            }
            // The pushMsg extra is parsed below as a JSON array, and only its element 0 is used.
            String title = extras.getString("pushMsg");

            JSONArray jsonArray = null;
            try {
                // If the string is not a JSON array, or the array is empty, a JSONException is
                // thrown and caught below, so no activity is started.
                jsonArray = new JSONArray(title);
                if (jsonArray.get(0) != null) {
                    Intent intent = new Intent();
                    PushMessageInfo pushMessageInfo = null;
                    try {
                        // A parse failure is caught here, so the activity still starts, just
                        // without the pushMsg extra.
                        pushMessageInfo = new Gson().fromJson(jsonArray.get(0).toString(), PushMessageInfo.class);
                        intent.putExtra("pushMsg", pushMessageInfo);
                    } catch (Exception e) {
                        e.printStackTrace();
                        LogUtil.log(TAG,"Exception: " + e.getMessage());
                    }

                    LogUtil.log("-- " + jsonArray.get(0));

                    intent.setClass(context, TransferActivity.class);
                    boolean isForeground = AppContext.instance.isForeground();
                    // Scene 1 means the app was in the foreground when the notification was
                    // clicked, and 2 means it was not.
                    int source = !isForeground ? 2 : 1;
                    AppContext.instance.isHandlerMessagePush(false);
                    intent.putExtra("clickPushSence", source);
                    // NEW_TASK is needed to start an activity from a receiver context. CLEAR_TOP
                    // reuses an existing TransferActivity in the task instead of stacking another
                    // one on top.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    context.startActivity(intent);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Runs after the custom handling for every event, including events the branch above
        // ignores.
        super.onEvent(context, event, extras);
    }
}
