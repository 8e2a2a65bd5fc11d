// Stand-in for the xmiles ad SDK's GDT apk-check callback: onNoInstallDialog when no install dialog was needed, onInstallDialogClosed when it closed.
package com.xmiles.sceneadsdk.gdtcore.apk;

public interface GdtApkCheckCallback {
    void onNoInstallDialog(GdtApkType.Type type);

    void onInstallDialogClosed(GdtApkType.Type type);
}
