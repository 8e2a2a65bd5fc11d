// Stand-in for the anti-addiction SDK's check callback: onPassed(ahx) passed (adult, verified), onError(String) error,
// onCancelled() cancelled, onMinor() minor; onAgreementClicked() / onPrivacyClicked() the user asked for the agreement /
// privacy page.
package com.xmiles.antiaddictionsdk.api;

import unnamed.ahx;

public interface RealNameCheckCallback {
    void onPassed(ahx info);

    void onError(String error);

    void onCancelled();

    void onMinor();

    void onAgreementClicked();

    void onPrivacyClicked();
}
