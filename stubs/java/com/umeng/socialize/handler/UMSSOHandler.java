// Stand-in for Umeng share's UMSSOHandler: a platform's authorization, kept in SharedPreferences.
package com.umeng.socialize.handler;

import android.content.Context;
import android.content.SharedPreferences;

import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

public class UMSSOHandler {
    private final SharedPreferences prefs;
    private final SHARE_MEDIA platform;

    public UMSSOHandler(Context context, SHARE_MEDIA platform) {
        this.prefs = context.getSharedPreferences("umeng_socialize", Context.MODE_PRIVATE);
        this.platform = platform;
    }

    public boolean isAuthorize() {
        return prefs.getBoolean("auth_" + platform.getPackageName(), false);
    }

    public void setAuthorize(boolean authorized) {
        prefs.edit().putBoolean("auth_" + platform.getPackageName(), authorized).apply();
    }

    public void deleteAuth(UMAuthListener listener) {
        listener.onStart(platform);
        setAuthorize(false);
        listener.onComplete(platform, UMAuthListener.ACTION_DELETE, null);
    }
}
