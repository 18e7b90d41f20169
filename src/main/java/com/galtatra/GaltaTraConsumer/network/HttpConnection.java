/*
 * Runs one JSON POST per call on a new background thread and reports progress to the caller's
 * Handler through the four codes below. The caller's LoginModel is shared with that thread: its
 * cookie is read to build the Cookie header, and it is overwritten when the answer sets a new
 * cookie, so later requests send the newest one.
 */
package com.galtatra.GaltaTraConsumer.network;

import android.os.Handler;

import com.galtatra.GaltaTraConsumer.models.LoginModel;
import com.galtatra.GaltaTraConsumer.utils.Utils;

import java.io.IOException;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;

/**
 * Posts JSON to the server on a worker thread and reports to the handler: 0 when the request
 * starts, 1 when the server can't be reached, 2 with the body of a 2xx answer, 3 with the body of
 * any other answer.
 */
public class HttpConnection {

    /**
     * START is sent on the calling thread before the worker starts, so it is queued ahead of the
     * code that finishes the request.
     */
    public static final int START = 0;
    public static final int FAILURE = 1;
    public static final int SUCCESS = 2;
    public static final int ERROR_ANSWER = 3;

    private final Handler handler;

    public HttpConnection(Handler handler) {
        this.handler = handler;
    }

    /**
     * Sends the session cookie of the login model, and stores a cookie that the answer sets into it.
     */
    public void post(final String url, final Map<String, String> headers, final String body,
                     final int timeoutSeconds, final LoginModel loginModel) {
        handler.sendEmptyMessage(START);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    DefaultHttpClient httpClient = new SSLHttpClient();
                    // Seconds become milliseconds for both the connect timeout and the read
                    // timeout; 30 gives 30000 ms each.
                    HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), timeoutSeconds * 1000);
                    HttpConnectionParams.setSoTimeout(httpClient.getParams(), timeoutSeconds * 1000);
                    HttpPost httpPost = new HttpPost(url);
                    httpPost.setHeader("Accept", "application/json");
                    httpPost.setHeader("Content-type", "application/json");
                    // Caller headers are set after the defaults, and setHeader replaces a header
                    // of the same name, so a caller can override Accept or Content-type.
                    if (headers != null) {
                        for (Map.Entry<String, String> header : headers.entrySet()) {
                            httpPost.setHeader(header.getKey(), header.getValue());
                        }
                    }
                    // No cookie is sent until a cookie name is known, for example before the first
                    // answer that sets one.
                    if (loginModel != null && loginModel.getCookieName() != null) {
                        httpPost.setHeader("Cookie", loginModel.getCookieName() + "=" + loginModel.getCookieValue());
                    }
                    httpPost.setEntity(new StringEntity(body, "UTF-8"));
                    HttpResponse response = httpClient.execute(httpPost);
                    // The cookie is stored before the body is read, so it is kept even when a
                    // later step throws.
                    storeCookie(response.getFirstHeader("Set-Cookie"), loginModel);
                    String answer = Utils.readBuffer(response.getEntity());
                    int status = response.getStatusLine().getStatusCode();
                    // Status 200 or 204 divides to 2 and yields SUCCESS. Status 304 or 404 gives 3
                    // or 4 and yields ERROR_ANSWER. The body is attached in both cases.
                    handler.sendMessage(handler.obtainMessage(status / 100 == 2 ? SUCCESS : ERROR_ANSWER, answer));
                } catch (IOException e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(FAILURE);
                }
            }
        }).start();
    }

    private void storeCookie(Header setCookie, LoginModel loginModel) {
        if (setCookie == null || loginModel == null) {
            return;
        }
        // Only the first name=value pair counts: 'SID=ab12; Path=/' gives name SID and value ab12.
        // A pair with no '=', or one that starts with '=', leaves the model unchanged.
        String pair = setCookie.getValue().split(";")[0];
        int equals = pair.indexOf('=');
        if (equals > 0) {
            loginModel.setCookieName(pair.substring(0, equals).trim());
            loginModel.setCookieValue(pair.substring(equals + 1).trim());
        }
    }
}
