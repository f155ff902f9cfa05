/*
 * Drives the settings screen's city row through its dialog. An empty name and an unknown name are
 * refused with toasts. A name in another language resolves to the most populous match and is kept
 * over a later IP location result. A small town's latitude is stored. A city picked while the last
 * forecast is still pending gets its own forecast on an open launcher. The steps share one
 * settings activity, and LocalServer.slowNext delays the next reply from a host to set up each
 * race.
 */
package com.dorvetia.weather;

import android.app.Activity;
import android.app.Dialog;
import android.widget.EditText;
import android.widget.TextView;

import com.dorvetia.pro.activities.HomeActivity;
import com.dorvetia.stub.LocalServer;
import com.dorvetia.stub.Start;
import com.dorvetia.ui.SettingsScreenTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import pro.dorvetia.player.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(qualifiers = "w960dp-h540dp-land-television")
public class CityJobTest {
    /**
     * Types the name into the latest dialog, presses OK and calls Start.run so the lookup's toast
     * or row update has happened before the caller asserts.
     */
    private static void save(String city) throws Exception {
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.edit_city)).setText(city);
        d.findViewById(R.id.btn_city_ok).performClick();
        Start.run(1500);
    }

    /**
     * Index 1 of the settings list is the city row; its txt_setting text holds the city shown.
     */
    private static String row(Activity settings) {
        return ((TextView) SettingsScreenTest.row(settings, 1).findViewById(R.id.txt_setting)).getText().toString();
    }

    @Test
    public void theCityRowGeocodesAChosenCityThatIpLocationNoLongerReplaces() throws Exception {
        Activity settings = SettingsScreenTest.open();
        Start.run(1500);
        assertEquals("City: Zagreb", row(settings));
        SettingsScreenTest.row(settings, 1).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        assertEquals("City for weather forecast", ((TextView) d.findViewById(R.id.txt_city_title)).getText());

        save("");
        assertEquals("Enter a city name", ShadowToast.getTextOfLatestToast());
        // An empty name is refused without closing the dialog, so the next save types into it
        // again.
        assertTrue(d.isShowing());

        save("Atlantis");
        assertEquals("City not found: Atlantis", ShadowToast.getTextOfLatestToast());

        // a known name, in another language: the most populous match, kept from an IP lookup still running
        LocalServer.slowNext("ipwho.is", 1000);
        new Thread(new WeatherWidget.LocateTask(settings.getApplicationContext())).start();
        SettingsScreenTest.row(settings, 1).performClick();
        save("Wien");
        assertEquals("City: Vienna", row(settings));
        // A launcher built after the save shows Vienna's forecast, so the choice is stored and not
        // only shown in the row.
        Activity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        Start.run(1500);
        assertEquals("Vienna  2\u00B0C  \u00B7  Snow", ((TextView) home.findViewById(R.id.txt_weather)).getText().toString());

        // under 100000 people Nominatim is asked first
        LocalServer.slowNext("api.open-meteo.com", 2500);
        SettingsScreenTest.row(settings, 1).performClick();
        save("Hallstatt");
        assertEquals("City: Hallstatt", row(settings));
        // The geocoded latitude is stored as text under city_lat in the dorvetia_weather
        // preferences.
        assertEquals("47.5622", settings.getSharedPreferences("dorvetia_weather", 0).getString("city_lat", ""));

        // a city chosen while the last one's forecast still loads gets its own forecast
        SettingsScreenTest.row(settings, 1).performClick();
        save("Split");
        // The launcher built earlier now shows Split, so the pending Hallstatt forecast did not
        // overwrite it.
        Start.run(500);
        assertEquals("Split  13\u00B0C  \u00B7  Clear", ((TextView) home.findViewById(R.id.txt_weather)).getText().toString());
    }
}
