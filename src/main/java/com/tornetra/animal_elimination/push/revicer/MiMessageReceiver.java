/*
 * Handles Xiaomi push callbacks. Pass-through messages go to PushUtil with an empty task id. A
 * notification click launches TransferActivity with the parsed PushMessageInfo and a foreground
 * scene flag. A successful register result stores the registration id as push channel 2 when it
 * differs from the stored one. The m-prefixed fields keep the last content, topic, alias, account,
 * registration id and accept-time window seen by this receiver instance, and several callbacks
 * update them.
 */
package com.tornetra.animal_elimination.push.revicer;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;
import com.tornetra.animal_elimination.AppContext;
import com.tornetra.animal_elimination.push.bean.PushIdBean;
import com.tornetra.animal_elimination.push.bean.PushMessageInfo;
import com.tornetra.animal_elimination.ui.activity.TransferActivity;

import java.util.List;

import com.tornetra.animal_elimination.push.LogUtil;
import com.tornetra.animal_elimination.push.PushUtil;

public class MiMessageReceiver extends PushMessageReceiver {
    private static final String TAG = "com.tornetra.animal_elimination.mipush";

    private String mRegId;
    private long mResultCode = -1;
    private String mReason;
    private String mCommand;
    private String mMessage;
    private String mTopic;
    private String mAlias;
    private String mStartTime;
    private String mEndTime;
    private String mUserAccount;


    @Override
    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
        mMessage = message.getContent();
        // Only one of topic, alias or account is recorded: the first non-empty one, checked in
        // that order.
        if (!TextUtils.isEmpty(message.getTopic())) {
            mTopic = message.getTopic();
        } else if (!TextUtils.isEmpty(message.getAlias())) {
            mAlias = message.getAlias();
        } else if (!TextUtils.isEmpty(message.getUserAccount())) {
            mUserAccount = message.getUserAccount();
        }
        // The content is turned into bytes with the platform default charset. Xiaomi supplies no
        // task id here, so an empty string is passed.
        PushUtil.handlePushMessage(context, mMessage.getBytes(), message.getMessageId(), "");
    }

    @Override
    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
        LogUtil.log("*** XiaoMi  onNotificationMessageClicked = " + message.toString());
        PushMessageInfo pushMessageInfo = null;
        Intent intent = new Intent();
        // Empty content means no launch at all. A parse failure still launches the activity, just
        // without the pushMsg extra.
        if (!TextUtils.isEmpty(message.getContent())) {
            try {
                pushMessageInfo = new Gson().fromJson(message.getContent(), PushMessageInfo.class);
                intent.putExtra("pushMsg", pushMessageInfo);
                LogUtil.log("-- miPushMsg "+ pushMessageInfo);
            } catch (Exception e) {
                e.printStackTrace();
                LogUtil.log(TAG, "Exception: " + e.getMessage());
            }
            // Cleared before the launch, in the same way the other push channels clear it on a
            // click.
            AppContext.instance.isHandlerMessagePush(false);
            intent.setClass(context, TransferActivity.class);
            boolean isForeground = AppContext.instance.isForeground();
            // Scene 1 means the app was in the foreground at click time, and 2 means it was not.
            int source = !isForeground ? 2 : 1;
            intent.putExtra("clickPushSence", source);
            // NEW_TASK allows the start from a receiver context, and CLEAR_TOP reuses an existing
            // TransferActivity in the task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(intent);
        }
    }

    @Override
    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
        // Arrival only updates the cached fields; nothing is forwarded or started here.
        mMessage = message.getContent();
        if (!TextUtils.isEmpty(message.getTopic())) {
            mTopic = message.getTopic();
        } else if (!TextUtils.isEmpty(message.getAlias())) {
            mAlias = message.getAlias();
        } else if (!TextUtils.isEmpty(message.getUserAccount())) {
            mUserAccount = message.getUserAccount();
        }
    }

    @Override
    public void onCommandResult(Context context, MiPushCommandMessage message) {
        String command = message.getCommand();
        List<String> arguments = message.getCommandArguments();
        // The argument list may be null or shorter than expected, so each argument is read only
        // when the list is long enough; a missing argument becomes null.
        String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
        String cmdArg2 = ((arguments != null && arguments.size() > 1) ? arguments.get(1) : null);
        // Each command's arguments are recorded only when the result code is 0; other codes leave
        // the fields unchanged. For accept-time, the two arguments are the start and end of the
        // window.
        if ("register".equals(command)) {
            if (message.getResultCode() == 0L) {
                mRegId = cmdArg1;
            }
        } else if ("set-alias".equals(command)) {
            if (message.getResultCode() == 0L) {
                mAlias = cmdArg1;
            }
        } else if ("unset-alias".equals(command)) {
            if (message.getResultCode() == 0L) {
                mAlias = cmdArg1;
            }
        } else if ("subscribe-topic".equals(command)) {
            if (message.getResultCode() == 0L) {
                mTopic = cmdArg1;
            }
        } else if ("unsubscibe-topic".equals(command)) {
            if (message.getResultCode() == 0L) {
                mTopic = cmdArg1;
            }
        } else if ("accept-time".equals(command)) {
            if (message.getResultCode() == 0L) {
                mStartTime = cmdArg1;
                mEndTime = cmdArg2;
            }
        }

    }

    @Override
    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
        // Unlike onCommandResult, which only caches the id, this callback persists the
        // registration id through AppContext and PushUtil.
        String command = message.getCommand();
        List<String> arguments = message.getCommandArguments();
        String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
        if ("register".equals(command)) {
            if (message.getResultCode() == 0L) {
                mRegId = cmdArg1;
                LogUtil.log("RegId: " + mRegId);
                // An unchanged id returns early, so AppContext and the saved id are not rewritten.
                if (TextUtils.equals(mRegId, AppContext.instance.getPushId())) {
                    return;
                }
                // push channel 2: Xiaomi
                AppContext.instance.setPushId(new PushIdBean(2, mRegId));
                PushUtil.savePushId(2, mRegId);
            }
        }
    }

}
