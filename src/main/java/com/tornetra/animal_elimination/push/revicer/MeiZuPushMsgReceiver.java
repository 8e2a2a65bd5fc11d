/*
 * Handles Meizu push callbacks. A registration result stores the push id as channel 4 when it has
 * changed. A notification click is tracked with the analytics helper and then launches
 * TransferActivity. The click path parses the notification's self-defined content string into
 * PushMessageInfo, and makes a second attempt for payloads whose responseParams field is itself a
 * JSON string. The remaining callbacks are empty, only log, or defer to the superclass.
 */
package com.tornetra.animal_elimination.push.revicer;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.meizu.cloud.pushsdk.MzPushMessageReceiver;
import com.meizu.cloud.pushsdk.handler.MzPushMessage;
import com.meizu.cloud.pushsdk.platform.message.PushSwitchStatus;
import com.meizu.cloud.pushsdk.platform.message.RegisterStatus;
import com.meizu.cloud.pushsdk.platform.message.SubAliasStatus;
import com.meizu.cloud.pushsdk.platform.message.SubTagsStatus;
import com.meizu.cloud.pushsdk.platform.message.UnRegisterStatus;
import com.sensorsdata.analytics.android.sdk.aop.push.PushAutoTrackHelper;
import com.tornetra.animal_elimination.AppContext;
import com.tornetra.animal_elimination.push.bean.PushIdBean;
import com.tornetra.animal_elimination.push.bean.PushMessageInfo;
import com.tornetra.animal_elimination.ui.activity.TransferActivity;

import com.tornetra.animal_elimination.push.LogUtil;
import com.tornetra.animal_elimination.push.PushUtil;

public class MeiZuPushMsgReceiver extends MzPushMessageReceiver {
    private static final String TAG = "com.tornetra.animal_elimination.push";

    @Override
    public void onRegister(Context context, String pushId) {
        // Only logged here; the id is stored in onRegisterStatus instead.
        LogUtil.log("*** onRegister = " + pushId);
    }

    @Override
    public void onMessage(Context context, String s) {

    }

    @Override
    public void onPushStatus(Context context, PushSwitchStatus pushSwitchStatus) {
        LogUtil.log("*** onRegisterStatus：" + pushSwitchStatus.getPushId());
    }

    @Override
    public void onRegisterStatus(Context context, RegisterStatus registerStatus) {
        LogUtil.log("*** onRegisterStatus：" + registerStatus.getPushId());
        // An unchanged id returns early, so AppContext and the saved id are not rewritten.
        if (TextUtils.equals(registerStatus.getPushId(), AppContext.instance.getPushId())) {
            return;
        }
        // push channel 4: Meizu
        AppContext.instance.setPushId(new PushIdBean(4, registerStatus.getPushId()));
        PushUtil.savePushId(4, registerStatus.getPushId());
    }

    @Override
    public void onUnRegister(Context context, boolean b) {

    }

    @Override
    public void onUnRegisterStatus(Context context, UnRegisterStatus unRegisterStatus) {

    }

    @Override
    public void onSubTagsStatus(Context context, SubTagsStatus subTagsStatus) {

    }

    @Override
    public void onSubAliasStatus(Context context, SubAliasStatus subAliasStatus) {

    }

    @Override
    public void onNotifyMessageArrived(Context context, String s) {
        super.onNotifyMessageArrived(context, s);
    }

    @Override
    public void onNotificationArrived(Context context, MzPushMessage mzPushMessage) {

    }

    /**
     * 点击通知回调
     *
     * @param context   上下文
     * @param mzPushMessage 通知消息
     */
    @Override
    public void onNotificationClicked(Context context, MzPushMessage mzPushMessage) {
        if(context != null && mzPushMessage != null) {
            // Tracking runs only when both the context and the message are present; the last
            // argument is passed as null.
            PushAutoTrackHelper.trackMeizuAppOpenNotification(mzPushMessage.getSelfDefineContentString(),
                    mzPushMessage.getTitle(),mzPushMessage.getContent(),null);

        }

        Intent intent = new Intent();
        PushMessageInfo miPushMsg = null;
        // Without self-defined content nothing is launched, so a click on such a notification is
        // only tracked above.
        if (mzPushMessage != null && !TextUtils.isEmpty(mzPushMessage.getSelfDefineContentString())) {
            try {
                // Direct mapping works when responseParams is a JSON object. When it arrives as a
                // quoted string, Gson throws and control moves to the fallback below.
                miPushMsg = new Gson().fromJson(mzPushMessage.getSelfDefineContentString(), PushMessageInfo.class);
                intent.putExtra("pushMsg", miPushMsg);
            } catch (Exception e) {
                // responseParams may arrive as a JSON string; parse it separately
                try {
                    // Fallback: responseParams is read out as a string and removed, the rest of
                    // the object is mapped, and then the string is parsed into ResponseParamsBean
                    // and set on the result. For example,
                    // {"title":"t","responseParams":"{\"k\":1}"} yields an info object with title
                    // t whose responseParams is parsed from {"k":1}.
                    JsonObject jsonObject = new JsonParser().parse(mzPushMessage.getSelfDefineContentString()).getAsJsonObject();
                    String responseParamsString = jsonObject.get("responseParams").getAsString();
                    jsonObject.remove("responseParams");
                    miPushMsg = new Gson().fromJson(jsonObject, PushMessageInfo.class);
                    miPushMsg.setResponseParams(new Gson().fromJson(responseParamsString, PushMessageInfo.ResponseParamsBean.class));
                    intent.putExtra("pushMsg", miPushMsg);
                } catch (Exception e1) {
                    // If the fallback fails as well, the intent carries no pushMsg extra, but the
                    // activity is still started below.
                    e1.printStackTrace();
                }
                e.printStackTrace();
                LogUtil.log(TAG,"Exception: " + e.getMessage());
            }
            LogUtil.log("-- mzPushMessage.getSelfDefineContentString()：" + mzPushMessage.getSelfDefineContentString());
            intent.setClass(context, TransferActivity.class);
            // Cleared before the launch, in the same way the other push channels clear it on a
            // click.
            AppContext.instance.isHandlerMessagePush(false);
            boolean isForeground = AppContext.instance.isForeground();
            // Scene 1 means the app was in the foreground at click time, and 2 means it was not.
            int source = !isForeground ? 2 : 1;
            intent.putExtra("clickPushSence",source);
            // NEW_TASK allows the start from a receiver context, and CLEAR_TOP reuses an existing
            // TransferActivity in the task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(intent);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
    }

}
