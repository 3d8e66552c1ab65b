package com.alrazo.android.app.asynctasks;

import org.json.JSONObject;

/**
 * Callbacks of CheckUpdateVersionAsyncTask, called on the main thread once its fetch ends.
 */
public interface CheckUpdateVersionAsyncTaskPostHandler {
    void OnCheckUpdateVersionAsyncTaskPostExecute(JSONObject result);

    void OnCheckUpdateVersionAsyncTaskFail();
}
