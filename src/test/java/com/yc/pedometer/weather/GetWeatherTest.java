/*
 * Runs GetWeather against a local HTTPS WeatherService that serves forecast files from a folder,
 * then checks what reaches the settings preferences and what WriteCommandToBLE logs. Once per run,
 * the JDK's keytool makes a key pair for api.example and imports its certificate into a trust
 * store, which the javax.net.ssl properties name. Before each test a new service starts on a fresh
 * forecast folder, and after each test it is stopped. fetch joins the GetWeather thread before any
 * preference is read.
 */
package com.yc.pedometer.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import com.yc.peddemo.utils.GlobalVariable;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import weatherservice.WeatherService;

/** GetWeather against the weather service stand-in, reached as api.example through the test hosts file. */
@RunWith(RobolectricTestRunner.class)
public class GetWeatherTest {
    /**
     * One password serves the key store, the trust store and the service's key manager.
     */
    private static final String PASSWORD = "changeit";

    /**
     * A single temporary root for the whole class, removed after the last test. Each test adds a
     * new folder inside it.
     */
    @ClassRule
    public static TemporaryFolder folder = new TemporaryFolder();
    private static String keyStore;
    private WeatherService service;
    private final Context context = RuntimeEnvironment.getApplication();

    private static void keytool(String... args) throws Exception {
        String[] command = new String[args.length + 1];
        command[0] = System.getProperty("java.home") + "/bin/keytool";
        System.arraycopy(args, 0, command, 1, args.length);
        // keytool comes from the running JDK. Any non-zero exit fails the test, with keytool's own
        // output shown through inheritIO.
        assertEquals(0, new ProcessBuilder(command).inheritIO().start().waitFor());
    }

    /** One key for the run: the TLS layer keeps the trust store it first reads. */
    private static void makeKey() throws Exception {
        keyStore = new File(folder.getRoot(), "api.example.p12").getPath();
        String cert = new File(folder.getRoot(), "api.example.pem").getPath();
        String trustStore = new File(folder.getRoot(), "trust.p12").getPath();
        // The SAN entry names api.example, so hostname checks on that name match the served
        // certificate. The key is valid for two days.
        keytool("-genkeypair", "-alias", "api.example", "-keyalg", "RSA", "-validity", "2", "-dname", "CN=api.example",
                "-ext", "SAN=dns:api.example", "-storetype", "PKCS12", "-keystore", keyStore, "-storepass", PASSWORD);
        keytool("-exportcert", "-rfc", "-alias", "api.example", "-keystore", keyStore, "-storepass", PASSWORD, "-file", cert);
        // -noprompt trusts the certificate without asking. The trust store holds only this
        // certificate.
        keytool("-importcert", "-noprompt", "-alias", "api.example", "-file", cert, "-storetype", "PKCS12",
                "-keystore", trustStore, "-storepass", PASSWORD);
        System.setProperty("javax.net.ssl.trustStore", trustStore);
        System.setProperty("javax.net.ssl.trustStorePassword", PASSWORD);
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
    }

    @Before
    public void startService() throws Exception {
        if (keyStore == null) {
            makeKey();
        }
        File forecasts = folder.newFolder();
        // The file name is the city code. Today's weather code and temperature come from now,
        // today's max and min from the first daily_forecast entry, tomorrow's from the second, and
        // pm25 and aqi from aqi.city.
        Files.write(new File(forecasts, "101010100.json").toPath(), ("{\"list\":[{"
                + "\"aqi\":{\"city\":{\"aqi\":\"42\",\"pm25\":\"18\"}},"
                + "\"now\":{\"cond\":{\"code\":\"101\",\"txt\":\"Cloudy\"},\"tmp\":\"12\"},"
                + "\"daily_forecast\":[{\"tmp\":{\"max\":\"15\",\"min\":\"6\"}},"
                + "{\"tmp\":{\"max\":\"14\",\"min\":\"5\"},\"cond\":{\"code_d\":\"305\",\"txt_d\":\"Rain\"}}]}]}")
                .getBytes(StandardCharsets.UTF_8));
        service = new WeatherService(forecasts, new File(keyStore), PASSWORD.toCharArray());
        service.start();
    }

    @After
    public void stopService() {
        // Stopping after each test frees the address for the next @Before to bind.
        service.stop();
    }

    private SharedPreferences fetch(String cityCode) throws InterruptedException {
        GetWeather weather = new GetWeather(cityCode, context);
        weather.start();
        // join blocks until the thread's run returns, so its preference writes come before the
        // reads.
        weather.join();
        return context.getSharedPreferences(GlobalVariable.SettingSP, Context.MODE_PRIVATE);
    }

    private static boolean sentToBand() {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("WriteCommandToBLE")) {
            // The exact line sendKeyWeatherForecast builds from the stored strings, in its order:
            // today's code, now, max, min, pm25 and aqi, then tomorrow's code, max and min.
            if (item.msg.equals("sendKeyWeatherForecast today=101 now=12 max=15 min=6 pm25=18 aqi=42 tomorrow=305 max=14 min=5")) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void forecastIsStoredAndSentToTheBand() throws Exception {
        SharedPreferences settings = fetch("101010100");
        assertEquals("101", settings.getString("todayWeather", null));
        assertEquals("12", settings.getString("todayCurrentTmp", null));
        assertEquals("15", settings.getString("todayTmpMax", null));
        assertEquals("6", settings.getString("todayTmpMin", null));
        assertEquals("18", settings.getString("todayPM25", null));
        assertEquals("42", settings.getString("todayAqi", null));
        assertEquals("305", settings.getString("tommorrowWeather", null));
        assertEquals("14", settings.getString("tommorrowTmpMax", null));
        assertEquals("5", settings.getString("tommorrowTmpMin", null));
        assertTrue(sentToBand());
    }

    @Test
    public void unknownCityStoresNothing() throws Exception {
        // No 999.json exists, so the service answers 404. The test expects no preference at all
        // and no forecast line in the log.
        SharedPreferences settings = fetch("999");
        assertTrue(settings.getAll().isEmpty());
        assertFalse(sentToBand());
    }
}
