// Stand-in for Umeng share's UMShareAPI: install checks through the PackageManager and a device-made sign-in.
// getPlatformInfo answers unionid/uid (a stable id kept in SharedPreferences), openid (per app id and platform),
// name (the device model) and iconurl (the app's icon), or onError when the platform app is missing.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.handler.UMSSOHandler;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class UMShareAPI {
    private static UMShareAPI instance;
    private final Context context;

    private UMShareAPI(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized UMShareAPI get(Context context) {
        if (instance == null) instance = new UMShareAPI(context);
        return instance;
    }

    public boolean isInstall(Activity activity, SHARE_MEDIA platform) {
        return isInstalled(activity, platform);
    }

    static boolean isInstalled(Context context, SHARE_MEDIA platform) {
        try {
            context.getPackageManager().getPackageInfo(platform.getPackageName(), 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public UMSSOHandler getHandler(SHARE_MEDIA platform) {
        return new UMSSOHandler(context, platform);
    }

    public void getPlatformInfo(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        listener.onStart(platform);
        if (!isInstalled(activity, platform)) {
            listener.onError(platform, UMAuthListener.ACTION_GET_PROFILE, new IllegalStateException(platform + " is not installed"));
            return;
        }
        SharedPreferences prefs = context.getSharedPreferences("umeng_socialize", Context.MODE_PRIVATE);
        String uid = prefs.getString("uid", null);
        if (uid == null) {
            uid = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("uid", uid).apply();
        }
        // Derived from the app id, package and local uid, unlike Umeng, which returns the user
        // data from the platform's own sign-in.
        String openId = UUID.nameUUIDFromBytes((PlatformConfig.weixinAppId + platform.getPackageName() + uid).getBytes()).toString();
        Map<String, String> data = new HashMap<>();
        data.put("uid", uid);
        data.put("unionid", uid);
        data.put("openid", openId.replace("-", ""));
        data.put("name", Build.MODEL);
        data.put("iconurl", "android.resource://" + context.getPackageName() + "/" + context.getApplicationInfo().icon);
        getHandler(platform).setAuthorize(true);
        listener.onComplete(platform, UMAuthListener.ACTION_GET_PROFILE, data);
    }

    // Shares and sign-ins report when they are made, so no result is pending here.
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
