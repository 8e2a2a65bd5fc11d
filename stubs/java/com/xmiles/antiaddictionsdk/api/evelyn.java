// Stand-in for the anti-addiction SDK's check callback: samuel(AntiAddictionResult) passed (adult, verified), samuel(String) error,
// samuel() cancelled, samantha() minor; jasmine() / evelyn() the user asked for the agreement / privacy page.
package com.xmiles.antiaddictionsdk.api;

import unnamed.AntiAddictionResult;

public interface evelyn {
    void samuel(AntiAddictionResult info);

    void samuel(String error);

    void samuel();

    void samantha();

    void jasmine();

    void evelyn();
}
