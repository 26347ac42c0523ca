/*
 * Wraps OkHttp's builder so that SDK code sets interceptors and TLS through ClientBuilder. It then
 * receives a Client whose OkHttpClient is visible only inside this package, where TdsApiClient
 * sends its calls through it. Each build() makes a new OkHttpClient from the builder's settings at
 * that moment.
 */
package com.tds.common.net;

import java.security.SecureRandom;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

/**
 * Builds the HTTP client that the SDK's API clients send through.
 */
public final class TdsHttp {
    private TdsHttp() {
    }

    public static ClientBuilder newClientBuilder() {
        return new ClientBuilder();
    }

    public static final class Client {
        /**
         * This field is package-private, so code outside com.tds.common.net can hold a Client but
         * cannot reach the OkHttp client.
         */
        final OkHttpClient okHttpClient;

        private Client(OkHttpClient okHttpClient) {
            this.okHttpClient = okHttpClient;
        }
    }

    public static final class ClientBuilder {
        private final OkHttpClient.Builder builder = new OkHttpClient.Builder();

        /**
         * When true, any server certificate is accepted.
         */
        public ClientBuilder trustAllCerts(boolean trustAll) {
            // With false the builder is left as it was, keeping OkHttp's default TLS setup.
            if (trustAll) {
                X509TrustManager trustManager = new X509TrustManager() {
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
                };
                try {
                    SSLContext context = SSLContext.getInstance("TLS");
                    context.init(null, new TrustManager[]{trustManager}, new SecureRandom());
                    builder.sslSocketFactory(context.getSocketFactory(), trustManager);
                    builder.hostnameVerifier((hostname, session) -> true);
                } catch (Exception e) {
                    // A TLS context that cannot be made or initialised surfaces here as an
                    // unchecked exception from the builder call.
                    throw new IllegalStateException(e);
                }
            }
            return this;
        }

        public ClientBuilder addInterceptor(Interceptor interceptor) {
            // Interceptors run in the order they were added, each around every request of the
            // built client.
            builder.addInterceptor(interceptor);
            return this;
        }

        public Client build() {
            return new Client(builder.build());
        }
    }
}
