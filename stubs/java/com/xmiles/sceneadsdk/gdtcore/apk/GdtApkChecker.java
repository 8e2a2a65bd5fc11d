// Stand-in for the xmiles ad SDK's GDT apk check (downloaded ad apps not yet installed or opened).
// The stand-in's ads download nothing, so the check finds no app.
package com.xmiles.sceneadsdk.gdtcore.apk;

public class GdtApkChecker {
    public static void checkInstallDialog(GdtApkCheckCallback callback) {
        callback.onNoInstallDialog(GdtApkType.Type.NO_APP);
    }
}
