/*
 * Calls private static helpers of WeatherWidget through reflection. iconName and describe map a
 * forecast weather code to an icon name and a text. field pulls one value out of a JSON body
 * passed as a string.
 */
package com.dorvetia.weather;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class WeatherRulesTest {
    /**
     * Finds the method by its exact parameter types, opens it with setAccessible and invokes it
     * with a null receiver, which works only for static methods.
     */
    private static Object call(String name, Class<?>[] types, Object... args) throws Exception {
        Method m = WeatherWidget.class.getDeclaredMethod(name, types);
        m.setAccessible(true);
        return m.invoke(null, args);
    }

    private static String icon(int code) throws Exception {
        return (String) call("iconName", new Class<?>[] {int.class}, code);
    }

    private static String describe(int code) throws Exception {
        return (String) call("describe", new Class<?>[] {Context.class, int.class}, RuntimeEnvironment.getApplication(), code);
    }

    @Test
    public void weatherCodeGroupsPickIconAndDescription() throws Exception {
        // The codes checked sit at the edges of their groups: 48 is fog, 57 and 82 are rain, 86 is
        // snow and 99 is storm. An unlisted code such as 4 falls back to weather_cloud.
        assertEquals("weather_sun", icon(0));
        assertEquals("weather_partly", icon(2));
        assertEquals("weather_fog", icon(48));
        assertEquals("weather_rain", icon(57));
        assertEquals("weather_rain", icon(82));
        assertEquals("weather_snow", icon(86));
        assertEquals("weather_storm", icon(99));
        assertEquals("weather_cloud", icon(4));
        assertEquals("Drizzle", describe(55));
        assertEquals("Rain", describe(61));
        assertEquals("Showers", describe(80));
        assertEquals("Snow showers", describe(85));
        // A code with no description is shown as its number.
        assertEquals("Code 4", describe(4));
    }

    @Test
    public void jsonFieldsAreReadAsStringsOrNumbers() throws Exception {
        Class<?>[] types = {String.class, String.class};
        // The body mixes a quoted string, a bare number with spaces around it and a quoted value
        // containing a comma. So field must return a number as text and keep the comma inside
        // quotes.
        String body = "{\"city\": \"Zagreb\", \"latitude\": 45.81 ,\"loc\":\"45.8,15.9\"}";
        assertEquals("Zagreb", call("field", types, body, "city"));
        assertEquals("45.81", call("field", types, body, "latitude"));
        assertEquals("45.8,15.9", call("field", types, body, "loc"));
        // A key absent from the body gives null.
        assertNull(call("field", types, body, "longitude"));
    }
}
