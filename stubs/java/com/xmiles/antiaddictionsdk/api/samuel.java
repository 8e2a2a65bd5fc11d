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

public class samuel {
    private static final samuel INSTANCE = new samuel();
    private Application app;

    public static samuel samuel() {
        return INSTANCE;
    }

    public void samuel(Application application) {
        app = application;
    }

    public void samuel(FragmentManager fragmentManager, evelyn callback) {
        if (app == null) {
            callback.samuel("防沉迷SDK未初始化");
        } else if (isAdult()) {
            callback.samuel(new AntiAddictionResult());
        } else {
            AntiAddictionDialog dialog = new AntiAddictionDialog();
            dialog.callback = callback;
            dialog.show(fragmentManager, "anti_addiction");
        }
    }

    boolean isAdult() {
        return app != null && prefs().getBoolean("adult", false);
    }

    void verify(String idNumber, evelyn callback) {
        Calendar adultDay = birthDate(idNumber.trim().toUpperCase(Locale.US));
        if (adultDay == null) {
            callback.samuel("身份证号码无效");
            return;
        }
        adultDay.add(Calendar.YEAR, 18);
        if (adultDay.after(Calendar.getInstance())) {
            callback.samantha();
        } else {
            prefs().edit().putBoolean("adult", true).apply();
            callback.samuel(new AntiAddictionResult());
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
