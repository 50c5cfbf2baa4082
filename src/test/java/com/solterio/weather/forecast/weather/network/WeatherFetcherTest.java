/*
 * Tests WeatherFetcher and LocationDetector through a WeatherListener that files each answer under
 * its response tag and each error under its message resource. awaitAnswers idles the main looper,
 * where Volley delivers responses, until results plus errors reach the expected count. The tests
 * cover forecasts for two places saved under their location keys and read back by coordinates,
 * error bodies and refused keys reaching onWeatherError, and requests that never get an answer.
 * For that last case, system properties point both clients at a ServerSocket that never accepts,
 * so connections queue but get no reply.
 */
package com.solterio.weather.forecast.weather.network;

import android.content.Context;
import android.os.Looper;

import com.solterio.weather.forecast.weather.database.ApplicationModules;
import com.solterio.weather.forecast.weather.database.PreferenceHelper;
import com.solterio.weather.forecast.weather.models.weather.WeatherEntity;
import com.solterio.weather.forecast.weather.util.WeatherUtils;
import com.standin.server.StandInServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WeatherFetcherTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Keyed by response tag, so two answers with the same tag would overwrite each other;
     * LocationDetector's answer is read back under "".
     */
    private final Map<String, String> results = new HashMap<String, String>();
    private final List<Integer> errors = new ArrayList<Integer>();
    private final WeatherListener listener = new WeatherListener() {
        @Override
        public void onWeatherResult(WeatherRequestType requestType, String responseString, String responseTag) {
            results.put(responseTag, responseString);
        }

        @Override
        public void onWeatherError(WeatherRequestType requestType, int errorMessageResource, String message) {
            errors.add(errorMessageResource);
        }
    };

    @Before
    public void startServer() {
        StandInServer.start();
    }

    @After
    public void stopServer() {
        StandInServer.stop();
    }

    // Volley answers on the main looper.
    private void awaitAnswers(int count) throws InterruptedException {
        // Waits up to 400 rounds of 25 ms, about 10 s. Asserting equality rather than at least
        // also catches extra answers that arrived during the wait.
        for (int i = 0; i < 400 && results.size() + errors.size() < count; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        assertEquals(count, results.size() + errors.size());
    }

    @Test
    public void forecastsOfTwoPlacesAreParsedSavedAndReadBackByLocationKey() throws Exception {
        double[][] places = {{21.0285, 105.8542}, {51.5074, -0.1278}};
        for (double[] place : places) {
            WeatherFetcher fetcher = new WeatherFetcher(listener);
            // The tag is the address id for these coordinates; it is the key that saveWeatherData
            // uses and that getWeatherData must rebuild from the coordinates.
            fetcher.setResponseTag(WeatherUtils.buildAddressId(place[0], place[1]));
            fetcher.refreshWeatherData(place[0], place[1], 0);
        }
        awaitAnswers(2);
        for (Map.Entry<String, String> result : results.entrySet()) {
            ApplicationModules.getInstance().saveWeatherData(context, result.getKey(), WeatherUtils.parseWeather(result.getValue()));
        }
        WeatherEntity first = ApplicationModules.getInstance().getWeatherData(context, places[0][0], places[0][1]);
        WeatherEntity second = ApplicationModules.getInstance().getWeatherData(context, places[1][0], places[1][1]);
        // The two places must come back distinct, with offsets "7" and "0", different timezones
        // and different current temperatures, so neither place's data overwrote the other's.
        assertEquals("7", first.getOffset());
        assertEquals("0", second.getOffset());
        assertEquals(48, first.getHourly().getData().size());
        assertEquals(7, second.getDaily().getData().size());
        assertNotEquals(first.getCurrently().getTemperature(), second.getCurrently().getTemperature(), 0.01);
        assertNotEquals(first.getTimezone(), second.getTimezone());
    }

    @Test
    public void refusedOrMalformedAnswersReachOnWeatherError() throws Exception {
        // the relay passes on the forecast service's error body, which is no forecast
        new WeatherFetcher(listener).refreshWeatherData(95, 10, 0);
        // the IP lookup refuses a key it never issued
        PreferenceHelper.saveApiKeyFindLocation(context, "not-issued");
        new LocationDetector(listener).detectLocation(context);
        awaitAnswers(2);
        // Both failures report the same message resource, -101, although they come from different
        // services.
        assertEquals(Arrays.asList(-101, -101), errors);
    }

    @Test
    public void requestsNeverAnsweredEndInOneTimeoutAndLeaveTheirSendersFree() throws Exception {
        // Port 0 picks a free port and the socket binds to loopback only; try-with-resources
        // closes it, which ends the queued connections.
        try (ServerSocket silentRelay = new ServerSocket(0, 5, InetAddress.getLoopbackAddress())) {
            System.setProperty("weather.relay.url", "http://127.0.0.1:" + silentRelay.getLocalPort() + "/api.php");
            System.setProperty("weather.iplookup.url", "http://127.0.0.1:" + silentRelay.getLocalPort() + "/me");
            PreferenceHelper.saveApiKeyFindLocation(context, "issued");
            WeatherFetcher fetcher = new WeatherFetcher(listener);
            LocationDetector detector = new LocationDetector(listener);
            fetcher.fetchWeatherDataHourly(21.0285, 105.8542, 1500000000L);
            detector.detectLocation(context);
            // Ten seconds of looper time run the scheduled main-looper tasks. Both errors are
            // already reported by then, and the detector is no longer locating, so the clients'
            // own timeouts fire within that span.
            shadowOf(Looper.getMainLooper()).idleFor(10, TimeUnit.SECONDS);
            assertEquals(Arrays.asList(-101, -101), errors);
            assertFalse(detector.isLocating());
            // Volley gives up on its own after 2.5 s and a 5 s retry; a cancelled request reports nothing.
            for (int i = 0; i < 360; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(25);
            }
            assertEquals(Arrays.asList(-101, -101), errors);
            // a refused request would report at once
            fetcher.fetchWeatherDataHourly(21.0285, 105.8542, 1500003600L);
            assertEquals(2, errors.size());
        }
    }

    @Test
    public void locationDetectorFetchesTheKeyThenTheLookup() throws Exception {
        new LocationDetector(listener).detectLocation(context);
        awaitAnswers(1);
        // The detector first fetches and stores the lookup key, and then its lookup answer, a JSON
        // object with a two-letter country code, latitude and timezone, arrives under tag "".
        assertFalse(PreferenceHelper.getApiKeyFindLocation(context).isEmpty());
        JSONObject lookup = new JSONObject(results.get(""));
        assertTrue(lookup.getString("country_code").length() == 2);
        assertTrue(lookup.has("latitude") && lookup.has("timezone"));
    }
}
