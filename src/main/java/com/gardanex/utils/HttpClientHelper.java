/*
 * Sends one JSON POST over HttpURLConnection and reads the whole reply into a string. Each call
 * opens, writes, reads and releases its own connection, so the class keeps no state between
 * requests.
 */
package com.gardanex.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Posts requests to the handwriting service.
 */
public class HttpClientHelper {
    /**
     * POSTs the JSON body as UTF-8 and returns the response body. An error status throws
     * IOException.
     */
    public static String postData(String url, String body) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            // The body is written and its stream closed before the reply is read, so the service
            // has the full request before any response is awaited.
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream response = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                // Copies in 4096-byte chunks until read returns -1 at end of stream; a 10,000-byte
                // reply takes three reads of 4096, 4096 and 1808 bytes.
                for (int n; (n = in.read(buffer)) != -1; ) {
                    response.write(buffer, 0, n);
                }
                return response.toString("UTF-8");
            }
        } finally {
            // Runs after a return or a thrown IOException alike, so each call releases its
            // connection.
            connection.disconnect();
        }
    }
}
