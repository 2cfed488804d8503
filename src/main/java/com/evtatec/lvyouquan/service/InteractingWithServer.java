/*
 * Sends a JSON body by HTTP POST and reads the whole response back as text in one blocking call,
 * so it cannot run on the Android main thread.
 */
package com.evtatec.lvyouquan.service;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 与服务器交互
 */
public class InteractingWithServer {
    /**
     * POSTs the JSON body and returns the response text, or null when the request fails.
     */
    public static String readDataFromHttpPost(String url, String body, String charset) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            // Allows up to 15 s to connect and 30 s between reads; exceeding either throws, which
            // ends in a null result.
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json; charset=" + charset);
            try (OutputStream out = conn.getOutputStream()) {
                out.write(body.getBytes(charset));
            }
            // For status 400 and above, the error stream is read instead, so an error page comes
            // back as text just like a success and callers cannot tell them apart from the result
            // alone.
            InputStream in = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream();
            ByteArrayOutputStream result = new ByteArrayOutputStream();
            try (InputStream stream = in) {
                byte[] buffer = new byte[4096];
                for (int n; (n = stream.read(buffer)) != -1; ) {
                    result.write(buffer, 0, n);
                }
            }
            // Decoded with the same charset as the request body; an unknown charset name already
            // fails at getBytes above and gives null.
            return result.toString(charset);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
