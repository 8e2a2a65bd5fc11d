/*
 * Same as the A activity: when created, it sets AppContext.isLiveing to true if it was false, and
 * logs whether the push wake-up revived the app or found it running. onNewIntent only calls super.
 */
package com.tornetra.animal_elimination.jpush;

import android.content.Intent;
import android.os.Bundle;

import cn.jpush.android.service.DActivity;

import com.tornetra.animal_elimination.AppContext;
import com.tornetra.animal_elimination.common.AppCommon;

/**
 *    desc   : 极光唤醒应用保活Activity
 */

public class JPushBKeepLiveActivity extends DActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!AppContext.isLiveing) {
            AppContext.isLiveing = true;
            AppCommon.log("被极光拉活");
        } else {
            AppCommon.log("app活着被极光拉起");
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }
}
