// Stand-in for the xmiles ad SDK's GdtApkType: what the GDT downloaded-apk check found.
package com.xmiles.sceneadsdk.gdtcore.apk;

public class GdtApkType {
    public enum Type {
        NO_APP
    }
}
