/*
 * Fetches the full config JSON off the main thread and passes it to the handler on the main
 * thread, together with the version and date the task was built with.
 */
package com.alrazo.android.app.asynctasks;

import android.os.AsyncTask;

import com.alrazo.android.app.MyApplication;
import com.alrazo.android.app.common.Consts;

import org.json.JSONObject;

/**
 * Fetches the shop server's config (regions and language resources) of the given version.
 */
public class RequestVersionConfigAsyncTask extends AsyncTask<Void, Void, JSONObject> {
    private final String version;
    private final String date;
    private final RequestVersionConfigAsyncTaskPostHandler handler;

    public RequestVersionConfigAsyncTask(String version, String date, RequestVersionConfigAsyncTaskPostHandler handler) {
        this.version = version;
        this.date = date;
        this.handler = handler;
    }

    @Override
    protected JSONObject doInBackground(Void... voids) {
        // The URL carries neither the version nor the date; both only travel on to the handler.
        return ShopServerRequest.getJson(Consts.URL_CONFIG(MyApplication.getInstance()));
    }

    @Override
    protected void onPostExecute(JSONObject result) {
        if (result == null) {
            // Null means the fetch failed in some way, and the failure callback still receives the
            // version and date.
            handler.OnRequestVersionConfigAsyncTaskFail(version, date);
        } else {
            handler.OnRequestVersionConfigAsyncTaskPostExecute(result, version, date);
        }
    }
}
