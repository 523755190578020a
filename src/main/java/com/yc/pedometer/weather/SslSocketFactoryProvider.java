package com.yc.pedometer.weather;

import org.apache.http.conn.ssl.SSLSocketFactory;

/**
 * The socket factory of GetWeather's https scheme.
 */
public class SslSocketFactoryProvider {
    /** The platform's factory: it verifies the server's certificate and host name. */
    public static SSLSocketFactory getSocketFactory() {
        return SSLSocketFactory.getSocketFactory();
    }
}
