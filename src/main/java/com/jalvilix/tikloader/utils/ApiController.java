/*
 * Sends GET and POST requests through one shared asynchronous HTTP client, prefixing each path
 * with MyApplication.BASE_URL. Both request methods reset the shared client to one retry, a 5000
 * ms timeout and followed redirects before each call. A user agent set by getClientCustomUserAgent
 * is not reset and stays on the same instance for later requests.
 */
package com.jalvilix.tikloader.utils;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;
import com.jalvilix.tikloader.MyApplication;

public class ApiController {

    /**
     * Ports 80 and 443 are used for plain and TLS traffic, and the field is public, so a change
     * made through it applies to every request.
     */
    public static AsyncHttpClient client = new AsyncHttpClient(80, 443);

    private static AsyncHttpClient getClient() {
        client.setMaxRetriesAndTimeout(1, 5000);
        client.setEnableRedirects(true, true, true);
        return client;
    }

    public static AsyncHttpClient getClientCustomUserAgent() {
        client.setMaxRetriesAndTimeout(1, 5000);
        client.setEnableRedirects(true, true, true);
        client.setUserAgent("PostmanRuntime/7.15.0");
        return client;
    }

    public static RequestHandle get(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
        // Only spaces are encoded: "a b" becomes "a%20b", and all other characters pass through
        // unchanged.
        url = url.replaceAll(" ", "%20");
        if (params == null)
            params = new RequestParams();

        return getClient().get(MyApplication.BASE_URL + url, params, responseHandler);
    }

    public static RequestHandle post(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
        url = url.replaceAll(" ", "%20");

        if (params == null)
            params = new RequestParams();
        // Every POST gets an extra "oklol" field from MyApplication.get(), written into the
        // caller's params object itself when one is passed.
        params.put("oklol", MyApplication.get());
        return getClient().post(MyApplication.BASE_URL + url, params, responseHandler);
    }
}
