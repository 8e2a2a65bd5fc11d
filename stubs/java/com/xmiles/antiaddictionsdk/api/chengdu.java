// Stand-in for the anti-addiction SDK's game-version callback: guangzhou(response) passed, guangzhou(String) not
// passed; beijing() / chengdu() open the agreement / privacy page.
package com.xmiles.antiaddictionsdk.api;

import com.xmiles.antiaddictionsdk.net.decode.GameAccountLoginResponse;

public interface chengdu {
    void guangzhou();

    void guangzhou(GameAccountLoginResponse response);

    void guangzhou(String message);

    void shanghai();

    void beijing();

    void chengdu();
}
