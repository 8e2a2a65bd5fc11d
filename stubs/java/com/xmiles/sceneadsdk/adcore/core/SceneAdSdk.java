// Stand-in for the xmiles ad SDK's SceneAdSdk: init, the SDK user (uuid, user number), account cancellation, ad events.
package com.xmiles.sceneadsdk.adcore.core;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.xmiles.sceneadsdk.base.beans.wx.IWxCallback;
import com.xmiles.sceneadsdk.base.common.statistics.IThirdPartyStatistics;

import org.json.JSONObject;

import java.util.Random;
import java.util.UUID;

public class SceneAdSdk {
    public interface InitCallback {
        void onInitFinished();
    }

    private static final String KEY_LOGOUT = "user_logout";
    private static Application app;
    private static SceneAdParams params;
    private static boolean inited;
    private static String activityChannel;
    private static IWxCallback wxCallback;
    private static IThirdPartyStatistics statistics;
    private static final LockScreen lockScreen = new LockScreen();

    public static void preInit(Application application, SceneAdParams sceneAdParams) {
        app = application;
        params = sceneAdParams;
    }

    // Registers the device as an SDK user once (a uuid and a user number kept on the device) and reports it.
    public static void init(Application application, SceneAdParams sceneAdParams) {
        preInit(application, sceneAdParams);
        SharedPreferences sp = prefs();
        if (!sp.contains("uuid")) {
            sp.edit().putString("uuid", UUID.randomUUID().toString())
                    .putInt("user_number", 1 + new Random().nextInt(Integer.MAX_VALUE - 1)).apply();
        }
        inited = true;
        if (params.sceneListener != null) params.sceneListener.onUserLogin(0, sp.getString("uuid", null));
        if (params.callback != null) params.callback.onInitFinished();
    }

    public static boolean hasSdkInit() {
        return inited;
    }

    public static int getMustangUserNum() {
        return prefs().getInt("user_number", 0);
    }

    public static MdidInfo getMdidInfo() {
        return new MdidInfo("");
    }

    public static LockScreen lockScreen() {
        return lockScreen;
    }

    public static void updateActivityChannel(String channel) {
        activityChannel = channel;
    }

    public static void setWebAuthorizeListener(IWxCallback callback) {
        wxCallback = callback;
    }

    // Ads of the stand-in are made on load, so there is nothing to fetch ahead.
    public static void preLoadAd() {
    }

    public static boolean checkUserLogoutOffline() {
        return app != null && prefs().getBoolean(KEY_LOGOUT, false);
    }

    public static void checkUserLogout(Activity activity) {
        if (!checkUserLogoutOffline()) return;
        new AlertDialog.Builder(activity).setTitle("账号已注销").setMessage("该账号已注销，无法继续使用。")
                .setCancelable(false)
                .setPositiveButton("退出", (d, w) -> activity.finishAffinity())
                .show();
    }

    public static void openLogoutPage(Activity activity) {
        new AlertDialog.Builder(activity).setTitle("注销账号").setMessage("注销后账号的全部数据将被清除且无法恢复，确定注销吗？")
                .setNegativeButton("取消", null)
                .setPositiveButton("确认注销", (d, w) -> logout(activity))
                .show();
    }

    private static void logout(Activity activity) {
        try {
            if (params.beforeLogoutHint != null) params.beforeLogoutHint.newInstance().run();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        prefs().edit().putBoolean(KEY_LOGOUT, true).apply();
        activity.finishAffinity();
    }

    static JSONObject requestHeader() {
        return params == null || params.headerProvider == null ? null : params.headerProvider.getRequestHeader();
    }

    static void track(Context context, String eventName, JSONObject event) {
        if (params == null || params.statistics == null) return;
        try {
            if (statistics == null) statistics = params.statistics.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        statistics.execUpload(context.getApplicationContext(), eventName, event);
    }

    private static SharedPreferences prefs() {
        return app.getSharedPreferences("scene_ad_sdk", Context.MODE_PRIVATE);
    }
}
