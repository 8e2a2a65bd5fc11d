// Stand-in for the xmiles ad SDK's GDT apk-check callback: samuel when no install dialog was needed, samantha when it closed.
package com.xmiles.sceneadsdk.gdtcore.apk;

public interface samuel {
    void samuel(GdtApkType.Type type);

    void samantha(GdtApkType.Type type);
}
