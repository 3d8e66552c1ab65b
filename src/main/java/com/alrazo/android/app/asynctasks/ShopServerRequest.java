package com.alrazo.android.app.asynctasks;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * One GET of a shop server call, read as a JSON object.
 */
class ShopServerRequest {
    /**
     * Used for both the connect and the read timeout: 10 seconds to connect, and 10 seconds of
     * waiting on any single read.
     */
    private static final int TIMEOUT_MILLISECONDS = 10000;

    /** The answer's JSON, or null when there is no answer, a bad status or bad JSON. */
    static JSONObject getJson(String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT_MILLISECONDS);
            connection.setReadTimeout(TIMEOUT_MILLISECONDS);
            // Any status but 200 counts as no answer, including other 2xx codes.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    body.write(buffer, 0, n);
                }
                // The body is decoded as UTF-8 whatever the response declares. A body that is not
                // a JSON object throws and ends as null.
                return new JSONObject(new String(body.toByteArray(), StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            // Bad URLs, I/O errors, timeouts and JSON errors all end here as null.
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
