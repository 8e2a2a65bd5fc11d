// Stand-in for Huawei push's PushReceiver: turns what a push brings into the app's callbacks, by action:
// ACTION_TOKEN (extra "token"), ACTION_MESSAGE (byte[] "msg"), ACTION_EVENT ("event" = an Event name, with the
// event's extras such as "pushNotifyId" and "pushMsg"), ACTION_STATE (boolean "pushState").
package com.huawei.hms.support.api.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class PushReceiver extends BroadcastReceiver {
    public static final String ACTION_TOKEN = "com.huawei.android.push.intent.REGISTRATION";
    public static final String ACTION_MESSAGE = "com.huawei.android.push.intent.RECEIVE";
    public static final String ACTION_EVENT = "com.huawei.android.push.intent.CLICK";
    public static final String ACTION_STATE = "com.huawei.intent.action.PUSH_STATE";

    /**
     * Only two events are defined here; Huawei's real enum has more, such as PLUGINRSP.
     */
    public enum Event {
        NOTIFICATION_OPENED, NOTIFICATION_CLICK_BTN
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle extras = intent.getExtras() == null ? new Bundle() : intent.getExtras();
        String action = String.valueOf(intent.getAction());
        switch (action) {
            case ACTION_TOKEN: onToken(context, extras.getString("token"), extras); break;
            case ACTION_MESSAGE: onPushMsg(context, extras.getByteArray("msg"), extras); break;
            case ACTION_EVENT: onEvent(context, Event.valueOf(extras.getString("event")), extras); break;
            case ACTION_STATE: onPushState(context, extras.getBoolean("pushState")); break;
        }
    }

    public void onToken(Context context, String token, Bundle extras) {
    }

    public boolean onPushMsg(Context context, byte[] msg, Bundle extras) {
        return false;
    }

    public void onEvent(Context context, Event event, Bundle extras) {
    }

    public void onPushState(Context context, boolean pushState) {
    }
}
