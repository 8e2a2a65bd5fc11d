// Stand-in for Huawei HMS agent's GetTokenHandler: the result of a token request (0 = requested; the token itself
// arrives at the app's PushReceiver).
package com.huawei.android.hms.agent.push.handler;

public interface GetTokenHandler {
    void onResult(int rst);
}
