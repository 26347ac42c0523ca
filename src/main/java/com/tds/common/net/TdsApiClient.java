/*
 * Turns a path, query params and headers into an OkHttp request against one base URL, and wraps
 * the blocking call in a cold Observable. Nothing is sent until subscribe, and each subscribe
 * sends the request again. GET and POST share execute: buildUrl merges the queries, headers are
 * copied, and then the body string or a failure reaches the subscriber. Builder normalizes the
 * base URL and supplies a default TdsHttp client.
 */
package com.tds.common.net;

import com.tds.common.net.exception.ServerException;
import com.tds.common.reactor.Observable;

import java.io.IOException;
import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONObject;

/**
 * Sends requests to one server. Each call answers the body of a 2xx answer, or fails with a
 * ServerException for any other status.
 */
public class TdsApiClient {
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    private final String baseUrl;
    private final TdsHttp.Client client;

    private TdsApiClient(String baseUrl, TdsHttp.Client client) {
        this.baseUrl = baseUrl;
        this.client = client;
    }

    public Observable<String> getAsync(String path, Map<String, String> params, Map<String, String> headers) {
        return execute(path, params, headers, null);
    }

    public Observable<String> postAsync(String path, Map<String, String> params, Map<String, String> headers, JSONObject body) {
        // A null body object is sent as {}, so a POST always carries a body and never falls
        // through to GET.
        return execute(path, params, headers, RequestBody.create(JSON, body == null ? "{}" : body.toString()));
    }

    private Observable<String> execute(String path, Map<String, String> params, Map<String, String> headers, RequestBody body) {
        return Observable.create(subscriber -> {
            try {
                // An unparsable URL throws IOException here, and the catch below turns it into
                // onError, so subscribe does not throw for it.
                Request.Builder request = new Request.Builder().url(buildUrl(path, params));
                if (headers != null) {
                    for (Map.Entry<String, String> header : headers.entrySet()) {
                        // Null values are skipped, and header() replaces rather than adds, so each
                        // name keeps one value.
                        if (header.getValue() != null) {
                            request.header(header.getKey(), header.getValue());
                        }
                    }
                }
                request.method(body == null ? "GET" : "POST", body);
                // execute() blocks on whichever thread runs this work, so callers off the main
                // thread need subscribeOn. The response is closed even when ServerException is
                // thrown.
                try (Response response = client.okHttpClient.newCall(request.build()).execute()) {
                    ResponseBody responseBody = response.body();
                    // The body is read before the status check so that a failure carries the
                    // server's text; a missing body reads as the empty string.
                    String text = responseBody == null ? "" : responseBody.string();
                    if (!response.isSuccessful()) {
                        throw new ServerException(response.code(), response.message(), text);
                    }
                    subscriber.onNext(text);
                    subscriber.onCompleted();
                }
            } catch (Exception e) {
                subscriber.onError(e);
            }
        });
    }

    /**
     * The path's own query and the params are encoded into one query string.
     */
    HttpUrl buildUrl(String path, Map<String, String> params) throws IOException {
        HttpUrl url = HttpUrl.parse(baseUrl + path);
        if (url == null) {
            throw new IOException("invalid url " + baseUrl + path);
        }
        // The query is cleared and rebuilt: the path's values come back decoded and are encoded
        // again, the same way as the params. Duplicates stay, so path ?x=1 with params {x=2}
        // builds ?x=1&x=2.
        HttpUrl.Builder builder = url.newBuilder().query(null);
        for (String name : url.queryParameterNames()) {
            for (String value : url.queryParameterValues(name)) {
                builder.addQueryParameter(name, value);
            }
        }
        if (params != null) {
            for (Map.Entry<String, String> param : params.entrySet()) {
                builder.addQueryParameter(param.getKey(), param.getValue());
            }
        }
        return builder.build();
    }

    public static class Builder {
        private String baseUrl;
        private TdsHttp.Client client;

        /**
         * A base URL without a scheme is taken as https.
         */
        public Builder baseUrl(String baseUrl) {
            this.baseUrl = baseUrl.contains("://") ? baseUrl : "https://" + baseUrl;
            while (this.baseUrl.endsWith("/")) {
                this.baseUrl = this.baseUrl.substring(0, this.baseUrl.length() - 1);
            }
            return this;
        }

        public Builder tdsClient(TdsHttp.Client client) {
            this.client = client;
            return this;
        }

        public TdsApiClient build() {
            // Without tdsClient, each build makes its own default client with no interceptors.
            return new TdsApiClient(baseUrl, client == null ? TdsHttp.newClientBuilder().build() : client);
        }
    }
}
