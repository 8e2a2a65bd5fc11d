// Stand-in for JPush's DActivity: the invisible activity other apps start to wake this one; it closes itself.
package cn.jpush.android.service;

import android.app.Activity;
import android.os.Bundle;

public class DActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
