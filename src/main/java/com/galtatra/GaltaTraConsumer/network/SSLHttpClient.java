/*
 * Builds the HTTP client that HttpConnection creates for each request. Its constructor replaces
 * the https scheme on port 443 with TrustingSocketFactory, and its route planner decides where
 * each connection goes. The planner reads the system property each time a route is determined, so
 * a change takes effect on the next connection without a new client.
 */
package com.galtatra.GaltaTraConsumer.network;

import android.net.Uri;
import android.text.TextUtils;

import org.apache.http.HttpException;
import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.conn.routing.HttpRoute;
import org.apache.http.conn.routing.HttpRoutePlanner;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HttpContext;

import java.io.IOException;
import java.net.Socket;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

/**
 * The HTTP client of every request to the server. It accepts the server's own certificate, and when
 * the setting {@code server.url} (a Java system property) is set it sends each request to that
 * address instead of the scheme and host written in the request's URL.
 */
public class SSLHttpClient extends DefaultHttpClient {

    /**
     * Name of the system property the route planner reads; an unset or empty value keeps normal
     * routing.
     */
    public static final String SERVER_URL_SETTING = "server.url";

    public SSLHttpClient() {
        // Registering under the name https replaces the registry's default https scheme. If
        // building the factory throws, the stack trace is printed and the default scheme stays in
        // place.
        try {
            getConnectionManager().getSchemeRegistry().register(new Scheme("https", new TrustingSocketFactory(), 443));
        } catch (GeneralSecurityException e) {
            e.printStackTrace();
        }
    }

    /**
     * Accepts the certificate that the server presents, whoever signed it.
     */
    private static class TrustingSocketFactory extends SSLSocketFactory {

        private final SSLContext sslContext = SSLContext.getInstance("TLS");

        TrustingSocketFactory() throws GeneralSecurityException {
            super((KeyStore) null);
            sslContext.init(null, new TrustManager[]{new X509TrustManager() {
                @Override
                public void checkClientTrusted(X509Certificate[] chain, String authType) {
                }

                @Override
                public void checkServerTrusted(X509Certificate[] chain, String authType) {
                }

                @Override
                public X509Certificate[] getAcceptedIssuers() {
                    return new X509Certificate[0];
                }
            }}, null);
            setHostnameVerifier(ALLOW_ALL_HOSTNAME_VERIFIER);
        }

        @Override
        public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
            return sslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
        }

        @Override
        public Socket createSocket() throws IOException {
            return sslContext.getSocketFactory().createSocket();
        }
    }

    @Override
    protected HttpRoutePlanner createHttpRoutePlanner() {
        // The default planner is kept so that requests fall back to normal routing whenever the
        // setting is absent.
        final HttpRoutePlanner defaultPlanner = super.createHttpRoutePlanner();
        return new HttpRoutePlanner() {
            @Override
            public HttpRoute determineRoute(HttpHost target, HttpRequest request, HttpContext context)
                    throws HttpException {
                String serverUrl = System.getProperty(SERVER_URL_SETTING);
                if (TextUtils.isEmpty(serverUrl)) {
                    return defaultPlanner.determineRoute(target, request, context);
                }
                // Only scheme, host and port are taken from the setting; the request's own path
                // and query are still sent. A value with scheme https, host H and port 8443 sends
                // the connection to H on port 8443 over https as a direct route with no proxy.
                Uri server = Uri.parse(serverUrl);
                return new HttpRoute(new HttpHost(server.getHost(), server.getPort(), server.getScheme()));
            }
        };
    }
}
