package com.dalvidor.ringtoneforiphone11.utils;

import android.app.Activity;

/**
 * STAND-IN for the interstitial ad service: no ad network is served here, so this shows no ad
 * and goes straight on to the callback.
 */
public class loadintertialads {
    private static loadintertialads instance;

    public static loadintertialads getInstance() {
        if (instance == null)
            instance = new loadintertialads();
        return instance;
    }

    public void displayInterstitial(Activity activity, MyCallback callback) {
        callback.callbackCall();
    }

    public interface MyCallback {
        void callbackCall();
    }
}
