// Stand-in for the xmiles ad SDK's FunctionEntrance: opens the agreement / privacy pages whose addresses the app
// gives as <meta-data> "xmiles_agreement_url" / "xmiles_policy_url" in its manifest.
package com.xmiles.sceneadsdk.support.functions;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.xmiles.sceneadsdk.adcore.web.CommonWebViewActivity;

public class FunctionEntrance {
    public static void launchAgreementPage(Context context) {
        launch(context, "xmiles_agreement_url");
    }

    public static void launchPolicyPage(Context context) {
        launch(context, "xmiles_policy_url");
    }

    private static void launch(Context context, String key) {
        if (context == null) return;
        try {
            Bundle meta = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            Intent intent = new Intent(context, CommonWebViewActivity.class);
            intent.putExtra("htmlUrl", meta == null ? null : meta.getString(key));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
