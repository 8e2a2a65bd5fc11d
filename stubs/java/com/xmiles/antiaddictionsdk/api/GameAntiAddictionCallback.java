// Stand-in for the anti-addiction SDK's game-version callback: onPassed(response) passed, onNotPassed(String) not
// passed; onAgreementClicked() / onPrivacyClicked() open the agreement / privacy page. guangzhou() and shanghai() are
// never called here, and what the SDK calls them for is not known.
package com.xmiles.antiaddictionsdk.api;

import com.xmiles.antiaddictionsdk.net.decode.GameAccountLoginResponse;

public interface GameAntiAddictionCallback {
    void guangzhou();

    void onPassed(GameAccountLoginResponse response);

    void onNotPassed(String message);

    void shanghai();

    void onAgreementClicked();

    void onPrivacyClicked();
}
