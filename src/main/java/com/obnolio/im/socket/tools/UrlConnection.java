/*
 * Makes one blocking HTTP request and parses the response body as a JSON object. A null params map
 * gives a plain GET, while any non-null map, even an empty one, gives a form-encoded POST whose
 * body is written before the status is read. A non-200 status or any exception, including timeouts
 * and unparsable JSON, ends in null, and the connection is disconnected in every case.
 */
package com.obnolio.im.socket.tools;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Function: 请求 http 接口, 返回 json
 */
public class UrlConnection {
    /**
     * Applied separately to connecting and to reading, 15 seconds each.
     */
    private static final int TIMEOUT = 15 * 1000;

    /**
     * GET without params, form POST with them. Returns null when the request or the JSON fails.
     */
    public static JSONObject request(String url, Map<String, String> params) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            if (params != null) {
                StringBuilder body = new StringBuilder();
                for (Map.Entry<String, String> param : params.entrySet()) {
                    if (body.length() > 0) {
                        body.append('&');
                    }
                    // Each key and value is URL-encoded as UTF-8, so {a: "x y"} becomes a=x+y; a
                    // null key or value throws inside encode, and the request returns null.
                    body.append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=')
                            .append(URLEncoder.encode(param.getValue(), "UTF-8"));
                }
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                OutputStream out = connection.getOutputStream();
                out.write(body.toString().getBytes("UTF-8"));
                out.close();
            }
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream data = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int count;
            while ((count = in.read(buffer)) > 0) {
                data.write(buffer, 0, count);
            }
            in.close();
            // A top-level JSON array or bare value also makes the constructor throw, giving null.
            return new JSONObject(data.toString("UTF-8"));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
