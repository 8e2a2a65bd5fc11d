// Stand-in for Xiaomi push's PushMessageReceiver: turns what a push brings into the app's callbacks. The intent's
// "kind" extra picks one: pass_through / arrived / clicked ("message_id", "content", "topic", "alias",
// "user_account"), or command ("command", string list "arguments", long "result_code"; "register" also goes to
// onReceiveRegisterResult).
package com.xiaomi.mipush.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class PushMessageReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String kind = intent.getStringExtra("kind");
        if (kind == null) return;
        if (kind.equals("command")) {
            MiPushCommandMessage command = new MiPushCommandMessage(intent.getStringExtra("command"),
                    intent.getStringArrayListExtra("arguments"), intent.getLongExtra("result_code", -1));
            if ("register".equals(command.getCommand())) onReceiveRegisterResult(context, command);
            onCommandResult(context, command);
            return;
        }
        MiPushMessage message = new MiPushMessage(intent.getStringExtra("message_id"), intent.getStringExtra("content"),
                intent.getStringExtra("topic"), intent.getStringExtra("alias"), intent.getStringExtra("user_account"));
        switch (kind) {
            case "pass_through": onReceivePassThroughMessage(context, message); break;
            case "arrived": onNotificationMessageArrived(context, message); break;
            case "clicked": onNotificationMessageClicked(context, message); break;
        }
    }

    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
    }

    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
    }

    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
    }

    public void onCommandResult(Context context, MiPushCommandMessage message) {
    }

    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
    }
}
