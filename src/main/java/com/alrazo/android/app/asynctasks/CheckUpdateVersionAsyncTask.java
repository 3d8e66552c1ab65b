/*
 * Fetches the shop server's app-version JSON off the main thread, then reports on the main thread:
 * the JSON goes to the handler's success callback, and a null result goes to its failure callback.
 */
package com.alrazo.android.app.asynctasks;

import android.os.AsyncTask;

import com.alrazo.android.app.MyApplication;
import com.alrazo.android.app.common.Consts;

import org.json.JSONObject;

/**
 * Asks the shop server for the latest app version of each device type.
 */
public class CheckUpdateVersionAsyncTask extends AsyncTask<Void, Void, JSONObject> {
    private final CheckUpdateVersionAsyncTaskPostHandler handler;

    public CheckUpdateVersionAsyncTask(CheckUpdateVersionAsyncTaskPostHandler handler) {
        this.handler = handler;
    }

    @Override
    protected JSONObject doInBackground(Void... voids) {
        // The address is built from the saved "url" setting or the default server, read through
        // the application instance, so MyApplication.onCreate must have run first.
        return ShopServerRequest.getJson(Consts.URL_APP_VERSION(MyApplication.getInstance()));
    }

    @Override
    protected void onPostExecute(JSONObject result) {
        if (result == null) {
            handler.OnCheckUpdateVersionAsyncTaskFail();
        } else {
            handler.OnCheckUpdateVersionAsyncTaskPostExecute(result);
        }
    }
}
