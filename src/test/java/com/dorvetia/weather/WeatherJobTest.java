/*
 * Checks the launcher's weather line and icon for the IP-located city. A second launcher shows the
 * same line from the cache while the forecast host is down. Changing language_code in the PREF
 * preferences makes a new launcher fetch again and show translated text. The @After hook brings
 * the forecast host back up even when a step fails.
 */
package com.dorvetia.weather;

import android.app.Activity;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvetia.pro.activities.HomeActivity;
import com.dorvetia.stub.Behind;
import com.dorvetia.stub.LocalServer;
import com.dorvetia.stub.Start;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import pro.dorvetia.player.R;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WeatherJobTest {
    @After
    public void servicesUp() {
        LocalServer.setDown("api.open-meteo.com", false);
    }

    @Test
    public void theLauncherShowsTheWeatherOfTheIpCityCachedPerLanguage() throws Exception {
        Activity home = Behind.launcher();
        Start.run(2000);
        TextView weather = home.findViewById(R.id.txt_weather);
        assertEquals("Zagreb  4\u00B0C  \u00B7  Cloudy", weather.getText().toString());
        ImageView icon = home.findViewById(R.id.image_weather);
        // The icon is matched by the drawable resource it was created from, weather_cloud for this
        // cloudy forecast.
        assertEquals(R.drawable.weather_cloud, shadowOf(icon.getDrawable()).getCreatedFromResId());

        // cached: shown again without the forecast service
        LocalServer.setDown("api.open-meteo.com", true);
        Activity again = Robolectric.buildActivity(HomeActivity.class).setup().get();
        Start.run(1000);
        assertEquals("Zagreb  4\u00B0C  \u00B7  Cloudy", ((TextView) again.findViewById(R.id.txt_weather)).getText().toString());

        // a new language fetches again
        LocalServer.setDown("api.open-meteo.com", false);
        // commit writes synchronously, so the new language is in place before the next launcher
        // reads it.
        home.getSharedPreferences("PREF", 0).edit().putString("language_code", "de").commit();
        Activity german = Robolectric.buildActivity(HomeActivity.class).setup().get();
        Start.run(2000);
        assertEquals("Zagreb  4\u00B0C  \u00B7  Bew\u00f6lkt", ((TextView) german.findViewById(R.id.txt_weather)).getText().toString());
    }
}
