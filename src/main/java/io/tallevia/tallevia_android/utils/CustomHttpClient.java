/*
 * Wraps one OkHttp client, built in the constructor, for requests to a single base URL. httpCall
 * adds the stored Authorization header and the given Content-Type, then queues the request on
 * OkHttp's dispatcher, whose background threads run the callback. dispose shuts that dispatcher's
 * executor down, and after that no new queued calls run.
 */
package io.tallevia.tallevia_android.utils;

import java.io.IOException;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * HTTP client for the TalleVia media server, which serves a self-signed certificate: it trusts
 * any certificate and sends the given Authorization header with every call.
 */
public class CustomHttpClient {
    private final OkHttpClient client;
    private final String baseUrl;
    private final String authorization;

    public CustomHttpClient(String baseUrl, String authorization) {
        this.baseUrl = baseUrl;
        this.authorization = authorization;
        X509TrustManager trustAll = trustAll();
        try {
            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, new TrustManager[]{trustAll}, new SecureRandom());
            client = new OkHttpClient.Builder()
                    .sslSocketFactory(sslContext.getSocketFactory(), trustAll)
                    .hostnameVerifier((hostname, session) -> true)
                    .build();
        } catch (Exception e) {
            // Checked exceptions from building the client are rethrown unchecked, so construction
            // fails outright instead of leaving client unset.
            throw new IllegalStateException(e);
        }
    }

    public static X509TrustManager trustAll() {
        return new X509TrustManager() {
            @Override public void checkClientTrusted(X509Certificate[] chain, String authType) { }
            @Override public void checkServerTrusted(X509Certificate[] chain, String authType) { }
            @Override public X509Certificate[] getAcceptedIssuers() { return new X509Certificate[0]; }
        };
    }

    /**
     * The path is joined to baseUrl by plain concatenation, so exactly one of the two should carry
     * the slash. OkHttp rejects a body on GET and requires one on POST, throwing
     * IllegalArgumentException while the request is built. Transport failures reach
     * callback.onFailure, not the declared IOException.
     */
    public void httpCall(String url, String method, String contentType, RequestBody body, Callback callback) throws IOException {
        Request request = new Request.Builder()
                .url(baseUrl + url)
                .header("Authorization", authorization)
                .header("Content-Type", contentType)
                .method(method, body)
                .build();
        client.newCall(request).enqueue(callback);
    }

    public void dispose() {
        client.dispatcher().executorService().shutdown();
    }
}
