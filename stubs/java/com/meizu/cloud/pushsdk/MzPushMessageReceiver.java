// Stand-in for Meizu push's MzPushMessageReceiver: turns what a push brings into the app's callbacks. The intent's
// "method" extra picks one: register / push_status ("push_id"), unregister, sub_tags, sub_alias, message
// ("content"), notify_arrived ("content"), notification_arrived / notification_clicked ("title", "content",
// "self_define_content").
package com.meizu.cloud.pushsdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.meizu.cloud.pushsdk.handler.MzPushMessage;
import com.meizu.cloud.pushsdk.platform.message.PushSwitchStatus;
import com.meizu.cloud.pushsdk.platform.message.RegisterStatus;
import com.meizu.cloud.pushsdk.platform.message.SubAliasStatus;
import com.meizu.cloud.pushsdk.platform.message.SubTagsStatus;
import com.meizu.cloud.pushsdk.platform.message.UnRegisterStatus;

public abstract class MzPushMessageReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String method = intent.getStringExtra("method");
        if (method == null) return;
        String pushId = intent.getStringExtra("push_id");
        String content = intent.getStringExtra("content");
        switch (method) {
            case "register": onRegister(context, pushId); onRegisterStatus(context, new RegisterStatus(pushId)); break;
            case "push_status": onPushStatus(context, new PushSwitchStatus(pushId)); break;
            // Always passes success and an empty status, where Meizu reports the push service's
            // actual result.
            case "unregister": onUnRegister(context, true); onUnRegisterStatus(context, new UnRegisterStatus()); break;
            case "sub_tags": onSubTagsStatus(context, new SubTagsStatus()); break;
            case "sub_alias": onSubAliasStatus(context, new SubAliasStatus()); break;
            case "message": onMessage(context, content); break;
            case "notify_arrived": onNotifyMessageArrived(context, content); break;
            case "notification_arrived": onNotificationArrived(context, notification(intent)); break;
            case "notification_clicked": onNotificationClicked(context, notification(intent)); break;
        }
    }

    private static MzPushMessage notification(Intent intent) {
        return new MzPushMessage(intent.getStringExtra("title"), intent.getStringExtra("content"), intent.getStringExtra("self_define_content"));
    }

    public abstract void onRegister(Context context, String pushId);

    public abstract void onMessage(Context context, String message);

    public abstract void onUnRegister(Context context, boolean success);

    public abstract void onPushStatus(Context context, PushSwitchStatus status);

    public abstract void onRegisterStatus(Context context, RegisterStatus status);

    public abstract void onUnRegisterStatus(Context context, UnRegisterStatus status);

    public abstract void onSubTagsStatus(Context context, SubTagsStatus status);

    public abstract void onSubAliasStatus(Context context, SubAliasStatus status);

    public void onNotifyMessageArrived(Context context, String message) {
    }

    public void onNotificationArrived(Context context, MzPushMessage message) {
    }

    public void onNotificationClicked(Context context, MzPushMessage message) {
    }
}
