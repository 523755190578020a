/*
 * Stand-in for the weather service that GetWeather calls,
 * https://api.example/ci3/index.php/weather/getweatherforglobal/<cityCode>: a small HTTPS server
 * on this machine (127.0.0.1:443). It holds no forecast of its own: for a city code it answers
 * 200 with the file <cityCode>.json of the folder it is given, and 404 for a code it has no file
 * for. Its certificate comes from the PKCS12 key store it is given.
 */
package weatherservice;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class WeatherService {
    private static final String PATH = "/ci3/index.php/weather/getweatherforglobal/";

    private final HttpsServer server;

    public WeatherService(File forecasts, File keyStore, char[] password) throws Exception {
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keyStore)) {
            keys.load(in, password);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, password);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keyManagers.getKeyManagers(), null, null);

        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.createContext(PATH, exchange -> {
            File forecast = new File(forecasts, exchange.getRequestURI().getPath().substring(PATH.length()) + ".json");
            if (forecast.isFile()) {
                byte[] body = Files.readAllBytes(forecast.toPath());
                exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
                exchange.sendResponseHeaders(200, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            } else {
                exchange.sendResponseHeaders(404, -1);
            }
            exchange.close();
        });
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }
}
