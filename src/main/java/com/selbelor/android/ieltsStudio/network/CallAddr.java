/*
 * Sends one form POST per task, then gives the listener the body, or "" on an I/O error, plus
 * whether the device is online at that moment. doInBackground runs the request off the main thread
 * and onPostExecute delivers its result on it.
 */
package com.selbelor.android.ieltsStudio.network;

import android.content.Context;
import android.os.AsyncTask;

import com.selbelor.android.ieltsStudio.listeners.OnWebServiceResult;
import com.selbelor.android.ieltsStudio.utils.CommonUtilities;

import java.io.IOException;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

// Posts a form to the web service off the main thread and hands the reply to the listener on the main thread.
public class CallAddr extends AsyncTask<Void, Void, String> {

    /**
     * One client for every task, so OkHttp's connection pool and threads are shared.
     */
    private static final OkHttpClient client = new OkHttpClient();

    private final Context context;
    private final String url;
    private final FormBody.Builder postParameters;
    private final CommonUtilities.SERVICE_TYPE serviceType;
    private final OnWebServiceResult listener;

    public CallAddr(Context context, String url, FormBody.Builder postParameters, CommonUtilities.SERVICE_TYPE serviceType, OnWebServiceResult listener) {
        this.context = context;
        this.url = url;
        this.postParameters = postParameters;
        this.serviceType = serviceType;
        this.listener = listener;
    }

    @Override
    protected String doInBackground(Void... voids) {
        Request request = new Request.Builder().url(url).post(postParameters.build()).build();
        // try-with-resources closes the response, freeing its connection, whether reading the body
        // succeeds or not.
        try (Response response = client.newCall(request).execute()) {
            // An HTTP error status still returns its body here, because OkHttp throws only on I/O
            // failures.
            return response.body().string();
        } catch (IOException e) {
            CommonUtilities._Log(CommonUtilities.logs.e, "CallAddr", url + ": " + e);
            return "";
        }
    }

    @Override
    protected void onPostExecute(String result) {
        // Online status is read now, after the request has ended, not when it was sent.
        listener.getWebResponse(result, serviceType, CommonUtilities._isNetworkAvailable(context));
    }
}
