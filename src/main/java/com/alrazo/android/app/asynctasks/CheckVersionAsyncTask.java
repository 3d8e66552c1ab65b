/*
 * Fetches the config-version JSON off the main thread and hands it to the handler on the main
 * thread. The version and date given at construction are not part of the request. They are only
 * carried back to the handler, on success and on failure alike.
 */
package com.alrazo.android.app.asynctasks;

import android.os.AsyncTask;

import com.alrazo.android.app.MyApplication;
import com.alrazo.android.app.common.Consts;

import org.json.JSONObject;

/**
 * Asks the shop server for the current config version and date.
 */
public class CheckVersionAsyncTask extends AsyncTask<Void, Void, JSONObject> {
    private final String currentVersion;
    private final String currentDate;
    private final CheckVersionAsyncTaskPostHandler handler;

    public CheckVersionAsyncTask(String currentVersion, String currentDate, CheckVersionAsyncTaskPostHandler handler) {
        this.currentVersion = currentVersion;
        this.currentDate = currentDate;
        this.handler = handler;
    }

    @Override
    protected JSONObject doInBackground(Void... voids) {
        return ShopServerRequest.getJson(Consts.URL_CONFIG_VERSION(MyApplication.getInstance()));
    }

    @Override
    protected void onPostExecute(JSONObject result) {
        if (result == null) {
            // Null stands for any failed fetch: no connection, a status other than 200, or a body
            // that is not a JSON object.
            handler.OnCheckVersionAsyncTaskFail(currentVersion, currentDate);
        } else {
            handler.OnCheckVersionAsyncTaskPostExecute(result, currentVersion, currentDate);
        }
    }
}
