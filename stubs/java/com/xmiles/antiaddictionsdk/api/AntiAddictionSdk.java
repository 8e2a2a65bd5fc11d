// Stand-in for the anti-addiction SDK's entry: a real-name check by an 18-character Chinese ID number, adult or
// minor by its birth date alone; an adult passes and is remembered on the device.
package com.xmiles.antiaddictionsdk.api;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import androidx.fragment.app.FragmentManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import unnamed.AntiAddictionResult;

public class AntiAddictionSdk {
    private static final AntiAddictionSdk INSTANCE = new AntiAddictionSdk();
    private Application app;

    public static AntiAddictionSdk getInstance() {
        return INSTANCE;
    }

    public void init(Application application) {
        app = application;
    }

    public void checkRealName(FragmentManager fragmentManager, RealNameCheckCallback callback) {
        if (app == null) {
            callback.onError("防沉迷SDK未初始化");
        } else if (isAdult()) {
            callback.onPassed(new AntiAddictionResult());
        } else {
            AntiAddictionDialog dialog = new AntiAddictionDialog();
            dialog.callback = callback;
            dialog.show(fragmentManager, "anti_addiction");
        }
    }

    boolean isAdult() {
        return app != null && prefs().getBoolean("adult", false);
    }

    void verify(String idNumber, RealNameCheckCallback callback) {
        Calendar adultDay = birthDate(idNumber.trim().toUpperCase(Locale.US));
        if (adultDay == null) {
            callback.onError("身份证号码无效");
            return;
        }
        adultDay.add(Calendar.YEAR, 18);
        if (adultDay.after(Calendar.getInstance())) {
            callback.onMinor();
        } else {
            prefs().edit().putBoolean("adult", true).apply();
            callback.onPassed(new AntiAddictionResult());
        }
    }

    private static Calendar birthDate(String id) {
        if (!id.matches("\\d{17}[\\dX]")) return null;
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.US);
        format.setLenient(false);
        try {
            Calendar birth = Calendar.getInstance();
            birth.setTime(format.parse(id.substring(6, 14)));
            return birth.after(Calendar.getInstance()) ? null : birth;
        } catch (ParseException e) {
            return null;
        }
    }

    private SharedPreferences prefs() {
        return app.getSharedPreferences("anti_addiction_sdk", Context.MODE_PRIVATE);
    }
}
