// Stand-in for Umeng share's ShareAction: sends the text, link and image as an ACTION_SEND intent to the
// platform's app and reports onResult once it is sent, or onError when the app is missing or cannot take it.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

public class ShareAction {
    private final Activity activity;
    private SHARE_MEDIA platform;
    private UMShareListener listener;
    private String text = "";
    private UMImage image;
    private UMWeb web;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction withText(String text) {
        this.text = text;
        return this;
    }

    public ShareAction withMedia(UMImage image) {
        this.image = image;
        return this;
    }

    public ShareAction withMedia(UMWeb web) {
        this.web = web;
        return this;
    }

    public ShareAction setCallback(UMShareListener listener) {
        this.listener = listener;
        return this;
    }

    public void share() {
        if (listener != null) listener.onStart(platform);
        StringBuilder body = new StringBuilder(text);
        if (web != null) body.append(web.getTitle()).append('\n').append(web.getDescription()).append('\n').append(web.getUrl());
        Intent intent = new Intent(Intent.ACTION_SEND).setPackage(platform.getPackageName()).setType("text/plain");
        Uri uri = image == null ? null : image.getUri();
        if (uri != null && uri.getScheme() != null && uri.getScheme().startsWith("http")) {
            body.append(body.length() > 0 ? "\n" : "").append(uri);
        } else if (uri != null) {
            intent.setType("image/*").putExtra(Intent.EXTRA_STREAM, uri).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        intent.putExtra(Intent.EXTRA_TEXT, body.toString()).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            if (!UMShareAPI.isInstalled(activity, platform)) throw new IllegalStateException(platform + " is not installed");
            activity.startActivity(intent);
        } catch (RuntimeException e) {
            if (listener != null) listener.onError(platform, e);
            return;
        }
        // Success is reported as soon as the share screen starts, where Umeng waits for the
        // platform's reply, so onCancel never fires here.
        if (listener != null) listener.onResult(platform);
    }
}
