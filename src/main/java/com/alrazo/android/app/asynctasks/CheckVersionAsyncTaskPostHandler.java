package com.alrazo.android.app.asynctasks;

import org.json.JSONObject;

/**
 * Callbacks of CheckVersionAsyncTask; both get back the version and date the task was built with.
 */
public interface CheckVersionAsyncTaskPostHandler {
    void OnCheckVersionAsyncTaskPostExecute(JSONObject result, String currentVersion, String currentDate);

    void OnCheckVersionAsyncTaskFail(String currentVersion, String currentDate);
}
