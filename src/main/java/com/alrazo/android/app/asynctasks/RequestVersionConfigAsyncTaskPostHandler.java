package com.alrazo.android.app.asynctasks;

import org.json.JSONObject;

/**
 * Callbacks of RequestVersionConfigAsyncTask, each given back the version and date the task was
 * constructed with.
 */
public interface RequestVersionConfigAsyncTaskPostHandler {
    void OnRequestVersionConfigAsyncTaskPostExecute(JSONObject result, String version, String date);

    void OnRequestVersionConfigAsyncTaskFail(String version, String date);
}
