// Stand-in for the anti-addiction SDK's check callback: samuel(ahx) passed (adult, verified), samuel(String) error,
// samuel() cancelled, samantha() minor; jasmine() / evelyn() the user asked for the agreement / privacy page.
package com.xmiles.antiaddictionsdk.api;

import unnamed.ahx;

public interface evelyn {
    void samuel(ahx info);

    void samuel(String error);

    void samuel();

    void samantha();

    void jasmine();

    void evelyn();
}
