/*
 * Stand-in of the host app's Application (the host app is not part of this project): it seeds
 * the device identity the modules read and installs every module of the add-on layer.
 */
package com.dorvetia.pro;

import android.app.Application;
import android.content.SharedPreferences;
import android.util.Log;

import com.dorvetia.account.LicenceGuard;
import com.dorvetia.guide.GuideDialog;
import com.dorvetia.licence.LicenceScreen;
import com.dorvetia.player.PlayerEngine;
import com.dorvetia.ui.LiveBadge;
import com.dorvetia.ui.LiveUi;
import com.dorvetia.updater.PanelInfo;
import com.dorvetia.weather.WeatherWidget;

import java.security.SecureRandom;

public class App extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        SharedPreferences prefs = getSharedPreferences("PREF", MODE_PRIVATE);
        if (!prefs.contains("mac_address")) {
            SecureRandom random = new SecureRandom();
            byte[] mac = new byte[6];
            random.nextBytes(mac);
            mac[0] = (byte) ((mac[0] & 0xFC) | 0x02); // locally administered, unicast
            StringBuilder text = new StringBuilder();
            for (byte b : mac) text.append(text.length() > 0 ? ":" : "").append(String.format("%02X", b));
            prefs.edit()
                    .putString("mac_address", text.toString())
                    .putString("device_key", String.format("%06d", random.nextInt(1_000_000)))
                    .apply();
        }
        LicenceGuard.install(this);
        GuideDialog.install(this);
        PanelInfo.install(this);
        LicenceScreen.install(this);
        PlayerEngine.install(this);
        LiveUi.install(this);
        LiveBadge.install(this);
        WeatherWidget.install(this);
        Log.i("DorveTiaHost", "installed LicenceGuard, GuideDialog, PanelInfo, LicenceScreen, PlayerEngine,"
                + " LiveUi, LiveBadge, WeatherWidget");
    }
}
