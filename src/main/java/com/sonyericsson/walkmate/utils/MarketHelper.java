/*
 * Keeps one shared MarketHelper whose market value init sets from the SIM's country and getMarket
 * reads later. Until init runs, the value stays 0. It also reports whether the default locale's
 * language is written right to left.
 */
package com.sonyericsson.walkmate.utils;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;

import com.sonyericsson.walkmate.activity.WalkmateTabActivity;

import java.util.Locale;

/**
 * Tells the market the application runs in and the writing direction of the language.
 */
public class MarketHelper {

    private static final MarketHelper INSTANCE = new MarketHelper();

    /**
     * 0 is the default market; 1 is mainland China, where the publish site is not served.
     */
    private int market = 0;

    public static MarketHelper getInstance() {
        return INSTANCE;
    }

    /**
     * Reads the market from the SIM when its state is ready.
     */
    public void init(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager)context
                .getSystemService(Context.TELEPHONY_SERVICE);
        // Resetting first means a later init with a SIM that is not ready, or whose country is not
        // cn, moves the market back to 0.
        market = 0;
        // Both checks must hold. With a SIM that is not ready the country is never compared, and
        // the country match ignores case.
        if (telephonyManager.getSimState() == WalkmateTabActivity.SIM_STATE_READY
                && "cn".equalsIgnoreCase(telephonyManager.getSimCountryIso())) {
            market = 1;
        }
    }

    public int getMarket() {
        return market;
    }

    /**
     * @return true when the default locale's language is written from right to left.
     */
    public boolean isReverseWriting() {
        // The locale is read on each call, so a language change counts without a new init.
        return TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL;
    }
}
