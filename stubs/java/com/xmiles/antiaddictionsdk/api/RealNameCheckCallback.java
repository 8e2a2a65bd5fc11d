// Stand-in for the anti-addiction SDK's check callback: onPassed(AntiAddictionResult) passed (adult, verified), onError(String) error,
// onCancelled() cancelled, onMinor() minor; onAgreementClicked() / onPrivacyClicked() the user asked for the agreement /
// privacy page.
package com.xmiles.antiaddictionsdk.api;

import unnamed.AntiAddictionResult;

public interface RealNameCheckCallback {
    void onPassed(AntiAddictionResult info);

    void onError(String error);

    void onCancelled();

    void onMinor();

    void onAgreementClicked();

    void onPrivacyClicked();
}
