// Stand-in for GeTui's GTIntentService: turns what a push brings into the app's callbacks. The intent's "event"
// extra picks one: pid (int "pid"), clientid ("clientid"), transmit ("taskid", "messageid", byte[] "payload"),
// online (boolean "online"), cmd (int "action"), arrived / clicked ("taskid", "messageid", "title", "content").
package com.igexin.sdk;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTNotificationMessage;
import com.igexin.sdk.message.GTTransmitMessage;

public abstract class GTIntentService extends IntentService {

    public GTIntentService() {
        super("GTIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null || intent.getStringExtra("event") == null) return;
        String taskId = intent.getStringExtra("taskid");
        String messageId = intent.getStringExtra("messageid");
        switch (intent.getStringExtra("event")) {
            case "pid": onReceiveServicePid(this, intent.getIntExtra("pid", 0)); break;
            case "clientid": onReceiveClientId(this, intent.getStringExtra("clientid")); break;
            case "transmit": onReceiveMessageData(this, new GTTransmitMessage(taskId, messageId, intent.getByteArrayExtra("payload"))); break;
            case "online": onReceiveOnlineState(this, intent.getBooleanExtra("online", false)); break;
            case "cmd": onReceiveCommandResult(this, new GTCmdMessage(intent.getIntExtra("action", 0))); break;
            case "arrived": onNotificationMessageArrived(this, notification(intent, taskId, messageId)); break;
            case "clicked": onNotificationMessageClicked(this, notification(intent, taskId, messageId)); break;
        }
    }

    private static GTNotificationMessage notification(Intent intent, String taskId, String messageId) {
        return new GTNotificationMessage(taskId, messageId, intent.getStringExtra("title"), intent.getStringExtra("content"));
    }

    public abstract void onReceiveServicePid(Context context, int pid);

    public abstract void onReceiveClientId(Context context, String clientid);

    public abstract void onReceiveMessageData(Context context, GTTransmitMessage message);

    public abstract void onReceiveOnlineState(Context context, boolean online);

    public abstract void onReceiveCommandResult(Context context, GTCmdMessage message);

    public abstract void onNotificationMessageArrived(Context context, GTNotificationMessage message);

    public abstract void onNotificationMessageClicked(Context context, GTNotificationMessage message);
}
