package com.tornetra.animal_elimination.push

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.google.gson.Gson
import com.tornetra.animal_elimination.AppContext
import com.tornetra.animal_elimination.http.bean.PushUpdateRequest
import com.tornetra.animal_elimination.push.bean.PushIdBean
import com.tornetra.animal_elimination.push.bean.PushMessageInfo
import com.tornetra.animal_elimination.ui.activity.TransferActivity
import com.tornetra.animal_elimination.utils.AppPrefs
import io.reactivex.functions.Consumer

/** Push ids (kept and sent to the server) and pass-through push messages (shown as notifications). */
object PushUtil {
    /** Keeps the id for the request header and sends it to the server once per new id of the channel. */
    @JvmStatic
    fun savePushId(type: Int, id: String?) {
        if (id.isNullOrEmpty()) return
        AppContext.instance.setPushId(PushIdBean(type, id))
        val key = "push_id_$type"
        val old = AppPrefs.getString(key)
        if (id == old) return
        com.tornetra.animal_elimination.http.HttpClient.postForJson("/callshow-account/api/push/update", PushUpdateRequest(type, id, old),
            Consumer { AppPrefs.putString(key, id) }, Consumer { LogUtil.log("push/update failed: $it") })
    }

    /** A pass-through message (PushMessageInfo JSON): shown as a notification whose tap opens the app with it as "pushMsg". */
    @JvmStatic
    fun handlePushMessage(context: Context, payload: ByteArray, messageId: String?, taskId: String?) {
        val message = runCatching { Gson().fromJson(String(payload), PushMessageInfo::class.java) }.getOrNull() ?: return
        val scene = if (AppContext.instance.isForeground) 1 else 2
        val intent = Intent(context, TransferActivity::class.java).putExtra("pushMsg", message).putExtra("clickPushSence", scene)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
        val tap = PendingIntent.getActivity(context, (messageId ?: taskId).hashCode(), intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
        val notification = NotificationCompat.Builder(context, "1000").setSmallIcon(context.applicationInfo.icon)
            .setContentTitle(message.title).setContentText(message.content).setContentIntent(tap).setAutoCancel(true).build()
        NotificationManagerCompat.from(context).notify(messageId, 0, notification)
    }
}
