/*
 * Receives GeTui push SDK callbacks: a new client id is stored as push channel 1, pass-through
 * payloads go to PushUtil, and notification clicks are reported to Analytics. The message path and
 * the click path both end by sending a feedback message to GeTui, with a code that marks the event
 * as a receipt or a click. The other callbacks are left empty. State shared with the other
 * receivers lives in AppContext.instance, which holds the current push id and the message-push
 * handling flag.
 */
package com.tornetra.animal_elimination.push;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.PushManager;
import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTNotificationMessage;
import com.igexin.sdk.message.GTTransmitMessage;
import com.sensorsdata.analytics.android.sdk.aop.push.PushAutoTrackHelper;
import com.tornetra.animal_elimination.AppContext;
import com.tornetra.animal_elimination.common.Analytics;
import com.tornetra.animal_elimination.push.bean.PushIdBean;
import com.tornetra.animal_elimination.push.bean.PushMessageInfo;


public class GAcceptService extends GTIntentService {

    /**
     * Feedback codes passed to sendFeedbackMessage: 90011 tags a notification click and 90010 a
     * received pass-through message.
     */
    public static final int CLICK_FEEDBACK_CODE = 90011;
    public static final int RECEIVE_FEEDBACK_CODE = 90010;

    @Override
    public void onReceiveServicePid(Context context, int pid) {

    }

    @Override
    public void onReceiveClientId(Context context, String clientid) {
        LogUtil.log("GTIntentService", "onReceiveClientId -> clientid = " + clientid);
        // An unchanged id returns early, so AppContext and the saved id are not rewritten each
        // time the SDK reports the same client id again.
        if (TextUtils.equals(clientid, AppContext.instance.getPushId())) {
            return;
        }
        // push channel 1: GeTui
        AppContext.instance.setPushId(new PushIdBean(1, clientid));
        PushUtil.savePushId(1, clientid);
    }

    @Override
    public void onReceiveMessageData(Context context, GTTransmitMessage gtTransmitMessage) {
        PushAutoTrackHelper.onGeTuiReceiveMessageData(gtTransmitMessage);
        byte[] payload = gtTransmitMessage.getPayload();
        // The flag is cleared before the payload is handed on, so PushUtil works with the reset
        // state while it processes this message.
        AppContext.instance.isHandlerMessagePush(false);
        PushUtil.handlePushMessage(context, payload, gtTransmitMessage.getMessageId(), gtTransmitMessage.getTaskId());
        LogUtil.log("*** 收到一条个推推送：" + new String(payload));
        // Receipt feedback is sent only after PushUtil returns, keyed by the same task and message
        // ids used for handling.
        PushManager.getInstance().sendFeedbackMessage(context, gtTransmitMessage.getTaskId(), gtTransmitMessage.getMessageId(), RECEIVE_FEEDBACK_CODE);
    }

    @Override
    public void onReceiveOnlineState(Context context, boolean b) {

    }

    @Override
    public void onReceiveCommandResult(Context context, GTCmdMessage gtCmdMessage) {

    }

    @Override
    public void onNotificationMessageArrived(Context context, GTNotificationMessage gtNotificationMessage) {

    }

    @Override
    public void onNotificationMessageClicked(Context context, GTNotificationMessage gtNotificationMessage) {
        PushAutoTrackHelper.onGeTuiNotificationClicked(gtNotificationMessage);
        // These defaults stay null or 0 when the notification has no content or its JSON maps to
        // null, so Analytics still records a click, with empty fields.
        PushMessageInfo pushMessageInfo = null;
        String title = null;
        String progress = null;
        String content = null;
        int source = 0;
        if (gtNotificationMessage != null && !TextUtils.isEmpty(gtNotificationMessage.getContent())) {
            pushMessageInfo = new Gson().fromJson(gtNotificationMessage.getContent(), PushMessageInfo.class);
            if (pushMessageInfo != null) {
                // The label field of the parsed message is what gets reported to Analytics as
                // progress.
                progress = pushMessageInfo.getLabel();
                title = pushMessageInfo.getTitle();
                content = pushMessageInfo.getContent();
                source = pushMessageInfo.getPushSource();
            }
            LogUtil.log("*** 个推推送点击统计 = " + gtNotificationMessage.getContent());
        }
        Analytics.trackPushClick(title, content, progress, source);
        PushManager.getInstance().sendFeedbackMessage(context, gtNotificationMessage.getTaskId(), gtNotificationMessage.getMessageId(), CLICK_FEEDBACK_CODE);

    }
}
