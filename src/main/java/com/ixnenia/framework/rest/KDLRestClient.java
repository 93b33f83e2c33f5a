/*
 * Sends form POST requests through one shared asynchronous HTTP client. The absolute URL is the
 * server address from the application with the relative path appended, and results arrive later in
 * the response handler.
 */
package com.ixnenia.framework.rest;

import android.util.Log;

import com.ixnenia.framework.KDLApplication;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

public class KDLRestClient {

    private static AsyncHttpClient client = new AsyncHttpClient();
    private static String TAG = KDLRestClient.class.getSimpleName();

    public static void post(String relativeUrl, RequestParams params, AsyncHttpResponseHandler responseHandler) {
        final String absoluteUrl = getAbsoluteUrl(relativeUrl);

        // Params are not logged: they carry the account token
        Log.v(TAG, absoluteUrl);

        client.post(absoluteUrl, params, responseHandler);
    }

    /**
     * Plain concatenation, with no separator added or removed: a server URL of "base" and a path
     * of "/find" give "base/find".
     */
    public static String getAbsoluteUrl(String relativeUrl) {
        return KDLApplication.getServerUrl() + relativeUrl;
    }

}
